/*
 * Parses a MOA-SP VerifyASICSignatureResponse element into a flat list of ASICCMSSignatureResult
 * objects. Each CMS result is paired with the signed file names of its enclosing
 * ASiCSignatureResult. For example, one ASiCSignatureResult with 2 signedFiles and 3
 * CMSSignatureResult children yields 3 entries that share the same 2-name list.
 */
package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The result of a MOA-SP <code>VerifyASICSignatureRequest</code>: one
 * {@link ASICCMSSignatureResult} per CMS signature of the container, with the files it signs.
 */
public class VerifyASICSignatureResponse {

  List<ASICCMSSignatureResult> asicCMSSignatureResults = new ArrayList<ASICCMSSignatureResult>();

  protected VerifyASICSignatureResponse(Element response) throws VerifyASICSignatureClientException {
    if (response == null) throw new NullPointerException("Element must not be null.");
    // XPathAPI resolves the moa prefix through the namespace declarations on this helper element.
    Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");

    try {
      Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyASICSignatureResponse", nsNode);
      // When no response element is found anywhere under the given element, the list simply stays
      // empty and nothing is thrown.
      if (responseNode != null) {
        NodeList asicResults = XPathAPI.selectNodeList(responseNode, "moa:ASiCSignatureResult", nsNode);
        for (int i = 0; i < asicResults.getLength(); i++) {
          // A new list is made for each ASiC result, so file names never leak across containers.
          List<String> signedFiles = new ArrayList<String>();
          NodeList files = XPathAPI.selectNodeList(asicResults.item(i), "moa:signedFiles", nsNode);
          for (int j = 0; j < files.getLength(); j++) {
            signedFiles.add(files.item(j).getTextContent().trim());
          }
          NodeList cmsResults = XPathAPI.selectNodeList(asicResults.item(i), "moa:CMSSignatureResult", nsNode);
          for (int j = 0; j < cmsResults.getLength(); j++) {
            asicCMSSignatureResults.add(new ASICCMSSignatureResult((Element) cmsResults.item(j), signedFiles));
          }
        }
      }
    } catch (Exception e) {
      // Any failure, whether in XPath evaluation or in building a result, is wrapped here.
      throw new VerifyASICSignatureClientException(e);
    }
  }

  /**
   * Returns the internal list itself, not a copy.
   */
  public List<ASICCMSSignatureResult> getASICCMSSignatureResults() {
    return asicCMSSignatureResults;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
