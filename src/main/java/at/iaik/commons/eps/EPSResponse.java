/*
 * Decodes and verifies a bank handler payment confirmation entirely inside the constructor. Both
 * Base64 inputs are decoded to UTF-8 XML text and parsed. XPath then takes the status code from
 * the confirmation, and the remittance identifier and digest from the token. Two checks follow,
 * both ignoring case: the SHA-1 digest of the decoded confirmation text must equal the token's
 * digest, and an HMAC-SHA1 over the identifier followed by the digest, keyed with hmackey, must
 * equal hmacHex. The constructor either completes both checks or throws EPSClientException, with
 * runtime errors wrapped as well, so a constructed object carries a status and identifier that
 * passed them.
 */
package at.iaik.commons.eps;

import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.util.CryptUtilException;
import at.iaik.commons.util.EncodingUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * models a http-response from the bank handler.
 */
public class EPSResponse {
    /**
     * logger.
     */
    private static Logger log = Logger.getLogger(EPSResponse.class);
    /**
     * payment confirmation xml element.
     */
    private Element paymentConfirmation;
    /**
     * payment confirmation token xml element.
     */
    private Element paymentConfirmationToken;
    /**
     * hmac in hex.
     */
    private String hmacHex;
    /**
     * payment transaction status.
     */
    private EPSStatus epsStatus;
    /**
     * remittance identifier.
     */
    private String remittanceIdentifier;
    /**
     * digest of payment confirmation.
     */
    private String digest;

    /**
     * main constructor for eps response.
     * 
     * @param paymentconfirmation
     *          base64 encoded payment confirmation
     * @param paymentconfirmationtoken
     *          base64 encoded payment confirmation token
     * @param hmacHex
     *          hmac value in hex format
     * @param hmackey
     *          eps hmac key
     * @throws EPSClientException
     *           if an error occurs
     */
    public EPSResponse(String paymentconfirmation, String paymentconfirmationtoken, String hmacHex, String hmackey) throws EPSClientException {
        // set inputvalues
        paymentConfirmation = null;
        paymentConfirmationToken = null;
        this.hmacHex = null;
        epsStatus = null;
        remittanceIdentifier = null;
        digest = null;

        // parse
        try {
            // write some useful debug information
            log.debug("parsing eps response");
            EncodingUtil.logEncoding("UTF-8", "UTF8");
            
            // decode string
            paymentconfirmation = new String(Util.Base64Decode(paymentconfirmation.getBytes()),"UTF-8");
            // Both parameters are reassigned to their decoded XML text. The decoded confirmation
            // string is used twice below: once for parsing and once as the input to the digest
            // check.
            paymentconfirmationtoken = new String(Util.Base64Decode(paymentconfirmationtoken.getBytes()),"UTF-8");
            // Stored exactly as received. It is compared case-insensitively against the computed
            // HMAC at the end.
            this.hmacHex = hmacHex;

            if (log.isDebugEnabled()) {
                log.debug("Paymentconfirmationtoken: " + paymentconfirmationtoken);
                log.debug("HMAC-HEX: " + hmacHex);
            }

            // get factory:
            DocumentBuilderFactory factory = XMLUtil.getDocumentBuilderFactory();

            // set namespace aware mode
            factory.setNamespaceAware(true);

            // the received data is untrusted, so no DTDs or external entities
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            // generate document builder
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            // parse xml
            Document paymentConfirmationDocument = builder.parse(new ByteArrayInputStream(paymentconfirmation.getBytes("UTF-8"))); 
            // One builder parses both documents, using the namespace awareness and DOCTYPE ban set
            // on the factory above. A DOCTYPE in either input makes parse throw SAXException,
            // which is wrapped as EPSClientException.
            Document paymentConfirmationTokenDocument = builder.parse(new ByteArrayInputStream(paymentconfirmationtoken.getBytes("UTF-8")));
                        
            // get classic DOM elements
            this.paymentConfirmation = paymentConfirmationDocument.getDocumentElement();
            this.paymentConfirmationToken = paymentConfirmationTokenDocument.getDocumentElement();

            // This element is never attached to the document. It only carries the xmlns
            // declarations that XPathAPI uses to resolve the ns2 and cio prefixes in the
            // expressions below.
            Element nsNode = paymentConfirmationDocument.createElement("NsNodeElement");
            nsNode.setAttribute("xmlns:ns2", "http://www.stuzza.at/namespaces/eps/payment/20031001");
            nsNode.setAttribute("xmlns:cio", "http://labs.cio.gv.at/namespaces/dummy");

            // get status code node
            Node statusCodeNode = null;
            try {
                // descendant-or-self plus text() returns the first text child of the first
                // matching StatusCode anywhere in the confirmation. A StatusCode element with no
                // text yields null and hits the check below.
                statusCodeNode = XPathAPI.selectSingleNode(this.paymentConfirmation, "descendant-or-self::ns2:StatusCode/text()", nsNode);
            } catch (Exception ex) {
                throw new EPSClientException(ex);
            }

            if (statusCodeNode == null) {
                throw new EPSClientException("no status code found in PaymentConfirmationDetails");
            }

            // get remittance identifier node
            Node remittanceIdentiferNode = XPathAPI.selectSingleNode(this.paymentConfirmationToken, "descendant-or-self::cio:RemittanceIdentifier/text()", nsNode);

            // The identifier and the digest both come from the token document, not from the
            // confirmation itself. The confirmation is only tied to them through the digest
            // comparison.
            if (remittanceIdentiferNode == null) {
                throw new EPSClientException("no remittance identifier found in PaymentConfirmationToken");
            }

            // get digest node
            Node digestNode = XPathAPI.selectSingleNode(this.paymentConfirmationToken, "descendant-or-self::cio:Digest/text()", nsNode);

            if (digestNode == null) {
                throw new EPSClientException("no digest found in PaymentConfirmationToken");
            }

            // set EPSStatus
            this.epsStatus = EPSStatus.getEPSStatus(statusCodeNode.getNodeValue());

            // set RemittanceIdentifier
            this.remittanceIdentifier = remittanceIdentiferNode.getNodeValue();

            // set Digest
            this.digest = digestNode.getNodeValue();

            log.debug("epsStatus = " + this.epsStatus);
            log.debug("remittanceIdentifier = " + this.remittanceIdentifier);

            // check HMAC-Value
            String hmacInput = this.remittanceIdentifier + this.digest;

            String calcHMAC;
            try {
                // The HMAC input is the identifier immediately followed by the digest text, with
                // no separator. For example, "R1" and "ab12" give "R1ab12".
                calcHMAC = ConvertUtil.bin2Hex(CryptUtil.calcHMACSHA1(hmacInput.getBytes("UTF-8"), hmackey.getBytes("UTF-8")));
            } catch (CryptUtilException e) {
                throw new EPSClientException(e);
            }

            // This local variable shadows the digest field. The JCA name "SHA" selects SHA-1. The
            // hash is taken over the decoded confirmation text re-encoded as UTF-8, the same text
            // that was parsed above.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] digestResult = digest.digest(paymentconfirmation.getBytes("UTF-8"));
            String digestValue = Util.toString(digestResult, "");

            log.debug("Input Digest: " + this.digest.toLowerCase());
            log.debug("Calc. Digest: " + digestValue.toLowerCase());
            log.debug("Input HMAC: " + this.hmacHex.toLowerCase());
            log.debug("Calc. HMAC: " + calcHMAC.toLowerCase());

            // The digest is checked before the HMAC. Either mismatch throws, so no partially
            // checked object is ever returned.
            if (!digestValue.equalsIgnoreCase(this.digest)) {
                throw new EPSClientException("digest of PaymentConfirmation does not match");
            }

            if (!calcHMAC.equalsIgnoreCase(this.hmacHex)) {
                throw new EPSClientException("hmac of received data could not be verified");
            }
        } catch (RuntimeException e) {
            // Also covers NullPointerException from null inputs or a null hmackey, so callers see
            // only EPSClientException for these failures.
            throw new EPSClientException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new EPSClientException(e);
        } catch (TransformerException e) {
            throw new EPSClientException(e);
        } catch (ParserConfigurationException e) {
            throw new EPSClientException(e);
        } catch (SAXException e) {
            throw new EPSClientException(e);
        } catch (IOException e) {
            throw new EPSClientException(e);
        }
    }

    /**
     * returns the status of the transaction represented by a response.
     * 
     * @return status code
     */
    public EPSStatus getEpsStatus() {
        // Never null for a constructed object, because unknown status codes map to UNDEFINED
        // rather than null.
        return epsStatus;
    }

    /**
     * remittance identifier. Identification of the payment transaction.
     * 
     * @return remittance identifier
     */
    public String getRemittanceIdentifier() {
        // Text of the first RemittanceIdentifier element found in the token document.
        return remittanceIdentifier;
    }
}
