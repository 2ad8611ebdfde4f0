/*
 * Stand-in for asit.moa.client.sign.CreateSignatureClient of the MOA client library (not served by any registry):
 * builds and sends a MOA-SS CreateXMLSignatureRequest and returns the signed document.
 */
package asit.moa.client.sign;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;
import iaik.ixsil.algorithms.Transform;

public class CreateSignatureClient extends AbstractClient {

  public static final String MOA = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  public static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  private String keyIdentifier;
  private SingleSignatureInfo[] infos;

  public CreateSignatureClient() throws ClientException {
    super();
  }

  public void setKeyIdentifier(String keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  public void setSingleSignatureInfos(SingleSignatureInfo[] infos) {
    this.infos = infos;
  }

  private Element moa(Element parent, String name) {
    return (Element) parent.appendChild(doc_.createElementNS(MOA, "moa:" + name));
  }

  public Element getRequest() throws ClientException {
    if (keyIdentifier == null || infos == null) {
      throw new ClientException("Key identifier and signature infos must be set.");
    }
    Element request = doc_.createElementNS(MOA, "moa:CreateXMLSignatureRequest");
    request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dsig", DSIG);
    moa(request, "KeyIdentifier").setTextContent(keyIdentifier);
    for (SingleSignatureInfo info : infos) {
      Element single = moa(request, "SingleSignatureInfo");
      single.setAttribute("SecurityLayerConformity", String.valueOf(info.isSecurityLayerConform()));
      for (SignReference reference : info.getReferences()) {
        Element dataObjectInfo = moa(single, "DataObjectInfo");
        dataObjectInfo.setAttribute("Structure", reference.getStructure() == 1 ? "enveloping" : "detached");
        moa(dataObjectInfo, "DataObject").setAttribute("Reference", reference.getReference());
        Element transformsInfo = moa(moa(dataObjectInfo, "CreateTransformsInfoProfile"), "CreateTransformsInfo");
        if (reference.getTransformations() != null) {
          Element transforms = (Element) transformsInfo.appendChild(doc_.createElementNS(DSIG, "dsig:Transforms"));
          for (Transform transform : reference.getTransformations()) {
            Element element = (Element) transforms.appendChild(doc_.createElementNS(DSIG, "dsig:Transform"));
            element.setAttribute("Algorithm", transform.getAlgorithmURI());
            if (transform.getParameter() != null) {
              element.appendChild(doc_.importNode(transform.getParameter(), true));
            }
          }
        }
        if (reference.getMetaInfo() != null) {
          moa(moa(transformsInfo, "FinalDataMetaInfo"), "MimeType").setTextContent(reference.getMetaInfo().getMimeType());
        }
      }
      Element signatureInfo = moa(single, "CreateSignatureInfo");
      moa(moa(signatureInfo, "CreateSignatureEnvironment"), "XMLContent")
          .appendChild(doc_.importNode(info.getDocumentToEmbed(), true));
      Element location = moa(moa(signatureInfo, "CreateSignatureEnvironmentProfile"), "CreateSignatureLocation");
      for (Map.Entry<String, String> namespace : info.getDocumentToEmbedNamespaces().entrySet()) {
        location.setAttributeNS("http://www.w3.org/2000/xmlns/", namespace.getKey(), namespace.getValue());
      }
      location.setAttribute("Index", String.valueOf(info.getIndex()));
      location.setTextContent(info.getLocation());
    }
    return request;
  }

  /** @return the signed document (the root element of the first signature environment). */
  public Element sendSignatureRequest() throws ClientException, RequestException {
    Element response = sendRequest(defaultAddress_);
    Node environment = response.getElementsByTagNameNS(MOA, "SignatureEnvironment").item(0);
    if (environment == null) {
      throw new ClientException("No signature environment in the response.");
    }
    for (Node child = environment.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        return (Element) child;
      }
    }
    throw new ClientException("Empty signature environment in the response.");
  }
}
