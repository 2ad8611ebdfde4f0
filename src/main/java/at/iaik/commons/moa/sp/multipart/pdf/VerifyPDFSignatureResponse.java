/*
 * Turns a MOA verification reply into a list of PDFSignatureResult objects, one for each
 * moa:SignatureResult child element. The constructor does the parsing with XPath, resolving the
 * moa and dsig prefixes through a throwaway namespace node, and wraps any failure in
 * VerifyPDFSignatureClientException.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyPDFSignatureResponse {
  
  private final Logger log = Logger.getLogger(getClass());

  List<PDFSignatureResult> pdfSignatureResults = new ArrayList<PDFSignatureResult>();
  
  /**
   * A null element raises an unwrapped NullPointerException. If no VerifyPDFSignatureResponse is
   * found, the list stays empty without error.
   */
  protected VerifyPDFSignatureResponse(Element response) throws VerifyPDFSignatureClientException {
    if (response == null) throw new NullPointerException("Element must not be null.");
    // XPathAPI resolves prefixes against the namespace declarations on this node, which is never
    // attached to any tree.
    Document dummyDocument = XMLUtil.createEmptyDocument(true);
    Element nsNode = dummyDocument.createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
    nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");

    try {
      // The leading // makes the path absolute, so it searches the whole document that owns
      // response, such as a SOAP envelope, and takes the first match.
      Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyPDFSignatureResponse", nsNode);
      if(responseNode != null) {
        // This relative path matches only direct children of the response element.
        NodeList pdfSignatureResultNodes = XPathAPI.selectNodeList(responseNode,"moa:SignatureResult", nsNode);
        for(int i=0; i<pdfSignatureResultNodes.getLength(); i++) {
          Node pdfSignatureResultNode =  pdfSignatureResultNodes.item(i);
          if(pdfSignatureResultNode.getNodeType() == Node.ELEMENT_NODE){
            PDFSignatureResult result = new PDFSignatureResult((Element)pdfSignatureResultNode);
            pdfSignatureResults.add(result);
          }
        }
      }
    } catch (Exception e) {
      throw new VerifyPDFSignatureClientException(e);
    }
  }

  public List<PDFSignatureResult> getPdfSignatureResults() {
    return pdfSignatureResults;
  }

  public void setPdfSignatureResults(List<PDFSignatureResult> pdfSignatureResults) {
    this.pdfSignatureResults = pdfSignatureResults;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
