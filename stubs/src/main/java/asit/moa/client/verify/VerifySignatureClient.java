/*
 * Stand-in for asit.moa.client.verify.VerifySignatureClient of the MOA client library (not served by any registry):
 * builds and sends a MOA-SP VerifyXMLSignatureRequest.
 */
package asit.moa.client.verify;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

public class VerifySignatureClient extends AbstractClient {

  public static final String MOA = "http://reference.e-government.gv.at/namespace/moa/20020822#";

  private Element content;
  private byte[] base64Content;
  private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
  private String signatureLocation;
  private boolean returnHashInputData;
  private Date date;
  private boolean extendedValidation;
  private String trustProfileID;

  public VerifySignatureClient() throws ClientException {
    super();
  }

  public void setContent(Element content) {
    this.content = content;
    this.base64Content = null;
  }

  public void setContent(byte[] content) {
    this.base64Content = content;
    this.content = null;
  }

  public void addAdditionalNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
  }

  public void setSignatureLocation(String signatureLocation) {
    this.signatureLocation = signatureLocation;
  }

  public void setReturnHashInputData(boolean returnHashInputData) {
    this.returnHashInputData = returnHashInputData;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setExtendedValidation(boolean extendedValidation) {
    this.extendedValidation = extendedValidation;
  }

  public void setTrustProfileID(String trustProfileID) {
    this.trustProfileID = trustProfileID;
  }

  private Element moa(String name) {
    return doc_.createElementNS(MOA, "moa:" + name);
  }

  public Element getRequest() throws ClientException {
    if ((content == null && base64Content == null) || signatureLocation == null || trustProfileID == null) {
      throw new ClientException("Content, signature location and trust profile must be set.");
    }
    Element request = moa("VerifyXMLSignatureRequest");
    if (date != null) {
      request.appendChild(moa("DateTime")).setTextContent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date));
    }
    Element info = (Element) request.appendChild(moa("VerifySignatureInfo"));
    Element environment = (Element) info.appendChild(moa("VerifySignatureEnvironment"));
    if (content != null) {
      environment.appendChild(moa("XMLContent")).appendChild(doc_.importNode(content, true));
    } else {
      environment.appendChild(moa("Base64Content")).setTextContent(Base64.getEncoder().encodeToString(base64Content));
    }
    Element location = (Element) info.appendChild(moa("VerifySignatureLocation"));
    for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
      location.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + namespace.getKey(), namespace.getValue());
    }
    location.setTextContent(signatureLocation);
    if (returnHashInputData) {
      request.appendChild(moa("ReturnHashInputData"));
    }
    if (extendedValidation) {
      request.appendChild(moa("ExtendedValidation")).setTextContent("true");
    }
    request.appendChild(moa("TrustProfileID")).setTextContent(trustProfileID);
    return request;
  }

  public VerifyResult sendVerifyRequest() throws ClientException {
    return new VerifyResult(sendRequest(defaultAddress_));
  }
}
