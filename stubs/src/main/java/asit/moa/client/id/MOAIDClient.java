/*
 * Stand-in for asit.moa.client.id.MOAIDClient of the MOA client library (not served by any
 * registry): resolves a SAML artifact at MOA-ID (GetAuthenticationData) and builds the principal
 * from the returned SAML 1.0 assertion: its name identifier, the person's attributes and the
 * values of the attribute "Role" as roles.
 */
package asit.moa.client.id;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import asit.common.Utils;
import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

public class MOAIDClient extends AbstractClient {

  public static final String SAMLP = "urn:oasis:names:tc:SAML:1.0:protocol";
  public static final String SAML = "urn:oasis:names:tc:SAML:1.0:assertion";

  private String artifact;

  public MOAIDClient() throws ClientException {
    super();
  }

  public void setSAMLArtifact(String artifact) {
    this.artifact = artifact;
  }

  public Element getRequest() throws ClientException {
    Element request = doc_.createElementNS(SAMLP, "samlp:Request");
    request.setAttribute("RequestID", Utils.generateAppDeliveryID());
    request.setAttribute("MajorVersion", "1");
    request.setAttribute("MinorVersion", "0");
    request.setAttribute("IssueInstant", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()));
    Element assertionArtifact = doc_.createElementNS(SAMLP, "samlp:AssertionArtifact");
    assertionArtifact.setTextContent(artifact);
    request.appendChild(assertionArtifact);
    return request;
  }

  /** @return the principal of the login, <code>null</code> if the response holds no assertion. */
  public MOAIDPrincipal getAuthenticationData() throws ClientException {
    Element response = sendRequest(defaultAddress_);
    Element status = first(response, SAMLP, "StatusCode");
    String code = status != null ? status.getAttribute("Value") : null;
    if (code == null || !code.endsWith("Success")) {
      Element message = first(response, SAMLP, "StatusMessage");
      throw new ClientException((message != null ? message.getTextContent() : "MOA-ID login failed") + " (" + code + ")");
    }
    Element assertion = first(response, SAML, "Assertion");
    if (assertion == null) {
      return null;
    }
    List<String> roles = new ArrayList<String>();
    MOAIDPrincipal principal = new MOAIDPrincipal(null, null, roles);
    principal.setStatusCode(code);
    principal.setSamlAssertion(assertion);
    principal.setAuthority(assertion.getAttribute("Issuer"));
    principal.setLoginTime(new Date());
    Element nameIdentifier = first(assertion, SAML, "NameIdentifier");
    if (nameIdentifier != null) {
      principal.setNameIdentifier(nameIdentifier.getTextContent());
      principal.setNameQualifier(nameIdentifier.getAttribute("NameQualifier"));
    }
    NodeList attributes = assertion.getElementsByTagNameNS(SAML, "Attribute");
    for (int i = 0; i < attributes.getLength(); i++) {
      Element attribute = (Element) attributes.item(i);
      String name = attribute.getAttribute("AttributeName");
      NodeList values = attribute.getElementsByTagNameNS(SAML, "AttributeValue");
      for (int j = 0; j < values.getLength(); j++) {
        String value = values.item(j).getTextContent();
        if ("Role".equals(name)) {
          roles.add(value);
        } else if ("GivenName".equals(name)) {
          principal.setGivenName(value);
        } else if ("FamilyName".equals(name)) {
          principal.setFamilyName(value);
        } else if ("DateOfBirth".equals(name)) {
          principal.setDateOfBirth(value);
        }
      }
    }
    principal.setRoles(roles.toArray(new String[roles.size()]));
    return principal;
  }

  private static Element first(Node node, String namespace, String localName) {
    NodeList list = node instanceof Element ? ((Element) node).getElementsByTagNameNS(namespace, localName) : null;
    return list != null && list.getLength() > 0 ? (Element) list.item(0) : null;
  }
}
