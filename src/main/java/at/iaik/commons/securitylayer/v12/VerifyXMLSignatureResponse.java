/*
 * Turns a Security Layer 1.2 VerifyXMLSignatureResponse DOM element into an object that holds the
 * signer's key info, two references check results and a list of manifest check results. The public
 * parse methods check for null and for the namespace, then hand the node to a private method. That
 * method selects each expected child by XPath: it requires exactly one SignerInfo, one
 * SignatureCheck and one SignatureManifestCheck, and collects any number of XMLDSIGManifestCheck
 * elements. SignerInfo is unmarshalled as an XML-DSig KeyInfo, and the check elements are parsed
 * by ReferencesCheckResult and ManifestRefsCheckResult. The setters also let callers fill a
 * response by hand.
 */
package at.iaik.commons.securitylayer.v12;

import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.xml.crypto.XSecProvider;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyXMLSignatureResponse {

    private static final String ELEMENT_SIGNER_INFO = "SignerInfo";
    private static final String ELEMENT_SIGNATURE_CHECK = "SignatureCheck";
    private static final String ELEMENT_SIGNATURE_MANIFEST_CHECK = "SignatureManifestCheck";
    private static final String ELEMENT_XMLDSIG_MANIFEST_CHECK = "XMLDSIGManifestCheck";
    private static final String ELEMENT_CERTIFICATE_CHECK = "CertificateCheck";

    /**
     * Null until it is set by hand or filled by parsing; parsing always sets it or throws.
     */
    private KeyInfo signerInfo;
    private ReferencesCheckResult signatureCheck;
    private ReferencesCheckResult signatureManifestCheck;
    /**
     * Starts as an empty list, and parsing appends to it. The field holds whatever list the setter
     * last stored.
     */
    private List<ManifestRefsCheckResult> xmlDSIGManifestChecks;

    public VerifyXMLSignatureResponse() {
        this.signerInfo = null;
        this.signatureCheck = null;
        this.signatureManifestCheck = null;
        this.xmlDSIGManifestChecks = new ArrayList<ManifestRefsCheckResult>(0);
    }

    public KeyInfo getSignerInfo() {
        return signerInfo;
    }

    public void setSignerInfo(KeyInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    public ReferencesCheckResult getSignatureCheck() {
        return signatureCheck;
    }

    public void setSignatureCheck(ReferencesCheckResult signatureCheck) {
        this.signatureCheck = signatureCheck;
    }

    public ReferencesCheckResult getSignatureManifestCheck() {
        return signatureManifestCheck;
    }

    public void setSignatureManifestCheck(ReferencesCheckResult signatureManifestCheck) {
        this.signatureManifestCheck = signatureManifestCheck;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object.
     */
    public List<ManifestRefsCheckResult> getXmlDSIGManifestChecks() {
        return xmlDSIGManifestChecks;
    }

    public void setXmlDSIGManifestChecks(List<ManifestRefsCheckResult> xmlDSIGManifestChecks) {
        this.xmlDSIGManifestChecks = xmlDSIGManifestChecks;
    }

    /**
     * Parses a VerifyXMLSignatureResponse document into a VerifyXMLSignatureResponse object.
     * 
     * @return VerifyXMLSignatureResponse object
     * @throws SecurityLayerException
     */
    public static VerifyXMLSignatureResponse parse(Document doc) throws SecurityLayerException {

        // A null argument fails with an unchecked exception, not SecurityLayerException.
        if (doc == null) {
            throw new NullPointerException("Document must not be null.");
        }

        // Only the root element is parsed, so the document's root must be the response element.
        return parse(doc.getDocumentElement());
    }

    /**
     * Parses a VerifyXMLSignatureResponse element into a VerifyXMLSignatureResponse object.
     * 
     * @return VerifyXMLSignatureResponse object
     * @throws SecurityLayerException
     */
    public static VerifyXMLSignatureResponse parse(Node node) throws SecurityLayerException {

        if (node == null) {
            throw new NullPointerException("Node must not be null.");
        }

        // The namespace must match exactly, and the prefix does not matter. A node without a
        // namespace returns null here and is rejected too.
        if (!"http://www.buergerkarte.at/namespaces/securitylayer/1.2#".equals(node.getNamespaceURI())) {
            throw new SecurityLayerException("Namespace \"http://www.buergerkarte.at/namespaces/securitylayer/1.2#\" expected.");
        }

        return parseVerifyXMLSignatureResponse(node);
    }

    private static VerifyXMLSignatureResponse parseVerifyXMLSignatureResponse(Node node) throws SecurityLayerException {

        VerifyXMLSignatureResponse verifyXMLSignatureResponse = new VerifyXMLSignatureResponse();

        // Child elements are looked up with the prefix "sl12", bound to the 1.2 namespace on a
        // namespace node of its own, so the response may have any prefix or none (a default
        // namespace): "sl12:SignerInfo", "sl12:SignatureCheck" and so on.
        Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
        nsNode.setAttribute("xmlns:" + Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX,
            Constants.SECURITY_LAYER_12_NAMESPACE_URI);
        String prefix = Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX + ":";

        try {

            NodeList nodeList = null;

            // signer info
            nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_SIGNER_INFO, nsNode);

            // Both a missing element and a duplicate are rejected.
            if (nodeList.getLength() != 1) {
                throw new SecurityLayerException("There has to be one single node \"" + prefix + ELEMENT_SIGNER_INFO +
                                "\".");
            }

            // The element itself is unmarshalled as a KeyInfo, so its children must be KeyInfo
            // content.
            verifyXMLSignatureResponse.setSignerInfo(parseKeyInfo(nodeList.item(0)));

            // SignatureCheck
            nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_SIGNATURE_CHECK, nsNode);

            if (nodeList.getLength() != 1) {
                throw new SecurityLayerException("There has to be one single node \"" + prefix +
                                ELEMENT_SIGNATURE_CHECK + "\".");
            }

            verifyXMLSignatureResponse.setSignatureCheck(ReferencesCheckResult.parse(nodeList.item(0)));

            // SignatureManifestCheck
            nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_SIGNATURE_MANIFEST_CHECK, nsNode);

            if (nodeList.getLength() != 1) {
                throw new SecurityLayerException("There has to be one single node \"" + prefix +
                                ELEMENT_SIGNATURE_MANIFEST_CHECK + "\".");
            }

            verifyXMLSignatureResponse.setSignatureManifestCheck(ReferencesCheckResult.parse(nodeList.item(0)));

            // XMLDSIGManifestCheck
            nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_XMLDSIG_MANIFEST_CHECK, nsNode);

            // Zero elements are allowed and leave the list empty. Results are appended in document
            // order.
            for (int i = 0; i < nodeList.getLength(); i++) {
                verifyXMLSignatureResponse.xmlDSIGManifestChecks.add(ManifestRefsCheckResult.parse(nodeList.item(i)));
            }

        } catch (TransformerException ex) {
            // XPath evaluation errors are wrapped, so callers see only SecurityLayerException.
            throw new SecurityLayerException(ex);
        }

        return verifyXMLSignatureResponse;
    }

    private static KeyInfo parseKeyInfo(Node node) throws SecurityLayerException {

        // A new factory and provider instance are created on each call, with the DOM mechanism
        // needed to unmarshal a DOMStructure.
        KeyInfoFactory factory = iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory.getInstance("DOM", new XSecProvider());

        try {
            // Malformed KeyInfo content raises MarshalException, which is wrapped like the XPath
            // errors.
            return factory.unmarshalKeyInfo(new DOMStructure(node));
        } catch (MarshalException ex) {
            throw new SecurityLayerException(ex);
        }
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append("signerInfo = ").append(signerInfo);
        buffer.append(", signatureCheck = ").append(signatureCheck);
        buffer.append(", signatureManifestCheck = ").append(signatureManifestCheck);
        buffer.append(", xmlDSIGManifestChecks = ").append(MiscUtil.toString(xmlDSIGManifestChecks));

        return buffer.toString();
    }
}
