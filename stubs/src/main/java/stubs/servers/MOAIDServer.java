/*
 * Stand-in for a MOA-ID server (a sign-in service, not rebuilt): answers GetAuthenticationData, a
 * samlp:Request carrying an AssertionArtifact, with a SAML 1.0 samlp:Response whose assertion
 * holds the person registered for that artifact; each artifact is good for one request. An
 * unknown artifact gets the status samlp:Requester with a message.
 */
package stubs.servers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class MOAIDServer extends StandInServer {

  public static final String PATH = "/moa-id-auth/GetAuthenticationData";

  private static final String SAMLP = "urn:oasis:names:tc:SAML:1.0:protocol";
  private static final String SAML = "urn:oasis:names:tc:SAML:1.0:assertion";

  private final Map<String, String> assertions = new ConcurrentHashMap<String, String>();

  public MOAIDServer(int port) throws IOException {
    super(port, PATH);
  }

  /** @return the address of GetAuthenticationData. */
  public String getURL() {
    return getBaseURL() + PATH;
  }

  /** Registers the person a login with this artifact stands for. */
  public void register(String artifact, String nameIdentifier, String givenName, String familyName,
      String dateOfBirth, String... roles) {
    StringBuilder attributes = new StringBuilder();
    attribute(attributes, "GivenName", givenName);
    attribute(attributes, "FamilyName", familyName);
    attribute(attributes, "DateOfBirth", dateOfBirth);
    for (String role : roles) {
      attribute(attributes, "Role", role);
    }
    assertions.put(artifact, "<saml:Assertion xmlns:saml=\"" + SAML + "\" MajorVersion=\"1\" MinorVersion=\"0\""
        + " AssertionID=\"ID" + UUID.randomUUID() + "\" Issuer=\"" + getBaseURL() + "\" IssueInstant=\"" + now()
        + "\"><saml:AttributeStatement><saml:Subject><saml:NameIdentifier NameQualifier=\"urn:publicid:gv.at:cdid+ZU\">"
        + escape(nameIdentifier) + "</saml:NameIdentifier></saml:Subject>" + attributes
        + "</saml:AttributeStatement></saml:Assertion>");
  }

  private static void attribute(StringBuilder out, String name, String value) {
    out.append("<saml:Attribute AttributeName=\"").append(name)
        .append("\" AttributeNamespace=\"http://reference.e-government.gv.at/namespace/moa/20020822#\">")
        .append("<saml:AttributeValue>").append(escape(value)).append("</saml:AttributeValue></saml:Attribute>");
  }

  private static String now() {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
  }

  protected void serve(HttpExchange exchange) throws Exception {
    Element request = soapBody(exchange);
    String artifact = text(request, SAMLP, "AssertionArtifact");
    String assertion = artifact != null ? assertions.remove(artifact) : null;
    String status = assertion != null ? "<samlp:Status><samlp:StatusCode Value=\"samlp:Success\"/></samlp:Status>"
        : "<samlp:Status><samlp:StatusCode Value=\"samlp:Requester\"/><samlp:StatusMessage>Unknown artifact \""
            + escape(artifact) + "\".</samlp:StatusMessage></samlp:Status>";
    soapResponse(exchange, "<samlp:Response xmlns:samlp=\"" + SAMLP + "\" MajorVersion=\"1\" MinorVersion=\"0\""
        + " ResponseID=\"ID" + UUID.randomUUID() + "\" InResponseTo=\"" + escape(request.getAttribute("RequestID"))
        + "\" IssueInstant=\"" + now() + "\">" + status + (assertion != null ? assertion : "") + "</samlp:Response>");
  }
}
