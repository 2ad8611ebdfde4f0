/*
 * Reads a DOM signature-verification response into a value object holding the signer's certificate
 * identity, public-authority and qualified-certificate flags, trust-list details, check codes and
 * form-check results. The element-taking constructor first calls the no-argument constructor to
 * reset every field to its "not found" default. It then runs namespace-aware XPath queries against
 * the first VerifyCMSSignatureResponse element and stores each value only when its node exists.
 * Public getters expose the results, and the protected setters let classes in the same package
 * fill an instance built by the empty constructor. Any exception raised while querying or parsing
 * is wrapped in VerifyCMSSignatureClientException, and the source element is kept only when
 * parsing succeeds.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.util.XMLUtil;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class representing a VerifyCMSSignatureResponse.
 * 
 * <p>
 * Can be parsed by a supplied element.
 * </p>
 */
public final class VerifyCMSSignatureResponse {

    /**
     * Date when verification was performed.
     */
    private Date dateOfVerification;

    /**
     * Stays null after parsing, because neither constructor reads a date from the response; a
     * value appears only through setDateOfVerification.
     */
    public Date getDateOfVerification() {
        return this.dateOfVerification;
    }

    protected void setDateOfVerification(Date dateOfVerification) {
        this.dateOfVerification = dateOfVerification;
    }

    /**
     * Constructor. Creates a new empty <code>VerifyCMSSignatureResponse</code>
     * object.
     */
    protected VerifyCMSSignatureResponse() {
        // The parsing constructor relies on these defaults: null objects and false flags mean the
        // element was absent. The value -1 for both check codes marks that no Code text was found,
        // which keeps it apart from any parsed value such as 0.
        dateOfVerification = null;
        verifyCMSSignatureResponse = null;
        subjectName = null;
        issuerName = null;
        subjectSerialNumber = null;
        subjectCertificate = null;
        publicAuthority = false;
        qualifiedCertificate = false;
        publicAuthorityCode = null;
        signatureCheckCode = -1;
        certificateCheckCode = -1;
        secureSignatureCreationDevice = null;
        issuerCountryCode = null;

        // The form-check result is the one field created non-null, so getCAdESFormCheckResult
        // returns an object even when the response has no FormCheckResult entries. The parser adds
        // to this instance rather than replacing it.
        CAdESFormCheckResult = new CAdESFormCheckResult();
    }

    /**
     * Gets the IssuerCountryCode from QualifiedCertificate node in the
     * VerifyCMSSignatureResponse.
     * 
     * @return the value of the IssuerCountryCode of the
     *         VerifyCMSSignatureResponse
     */
    private String issuerCountryCode;

    /**
     * Null unless the X509Data holds an IssuerCountryCode text node; the parsing constructor
     * assigns the field directly instead of going through the setter.
     */
    public String getIssuerCountryCode() {
        return this.issuerCountryCode;
    }

    protected void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    /**
     * Gets the SecureSignatureCreationDevice from QualifiedCertificate node in
     * the VerifyCMSSignatureResponse.
     * 
     * @return the value of the SecureSignatureCreationDevice of the
     *         VerifyCMSSignatureResponse
     */
    private String secureSignatureCreationDevice;

    /**
     * Holds the Source attribute value of SecureSignatureCreationDevice, not the element text. It
     * is null when that attribute is missing, even if the element exists.
     */
    public String getSecureSignatureCreationDevice() {
        return this.secureSignatureCreationDevice;
    }

    protected void setSecureSignatureCreationDevice(String secureSignatureCreationDevice) {
        this.secureSignatureCreationDevice = secureSignatureCreationDevice;

    }

    /**
     * settings for certificateCheckCode
     * 
     * @param certificateCheckCode
     */
    protected void setCertificateCheckCode(int certificateCheckCode) {
        this.certificateCheckCode = certificateCheckCode;
    }

    /**
     * settings for signatureCheckCode
     * 
     * @param signatureCheckCode
     */
    protected void setSignatureCheckCode(int signatureCheckCode) {
        this.signatureCheckCode = signatureCheckCode;
    }

    /**
     * this code determines the result as described in the specification
     * 
     * @return certificateCheckCode
     */

    private int certificateCheckCode;

    /**
     * -1 means no CertificateCheck/Code text was found; otherwise this is the integer parsed from
     * that text.
     */
    public int getCertificateCheckCode() {
        return this.certificateCheckCode;
    }

    /**
     * this code determines if signature is trustworthy or not
     * 
     * @return signatureCheckCode
     */
    private int signatureCheckCode;

    /**
     * Follows the same convention as the certificate code: -1 when SignatureCheck/Code is absent,
     * otherwise the parsed integer, e.g. text "0" gives 0.
     */
    public int getSignatureCheckCode() {
        return this.signatureCheckCode;
    }

    /**
     * Gets the original VerifyCMSSignatureResponse in DOM.
     * 
     * @return the original VerifyCMSSignatureResponse in DOM
     */
    private Element verifyCMSSignatureResponse;

    /**
     * Returns the element passed to the parsing constructor. That element may be an ancestor of
     * the response or any node in the same document, since the response is located by a
     * document-wide search.
     */
    public Element getVerifyCMSSignatureResponse() {
        return this.verifyCMSSignatureResponse;
    }

    /**
     * Gets the subject DN.
     * 
     * @return Name of the X509SubjectName. Only set if a X509Certificate was
     *         found
     */
    public Name getSubjectName() {
        // The name is produced by parsing the X509SubjectName text as an RFC 2253 string.
        return this.subjectName;
    }

    protected void setSubjectName(Name subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Sets the issuer DN.
     * 
     */

    protected void setIssuerName(Name issuerName) {
        this.issuerName = issuerName;
    }

    /**
     * Sets the serial number.
     * 
     */
    protected void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
        this.subjectSerialNumber = subjectSerialNumber;
    }

    /**
     * Sets the public Authority.
     * 
     */
    protected void setPublicAuthority(boolean publicAuthority) {
        this.publicAuthority = publicAuthority;
    }

    /**
     * Gets the public authority code.
     * 
     * @return code String of the PublicAuthority code
     */
    public String getPublicAuthorityCode() {
        return this.publicAuthorityCode;
    }

    protected void setPublicAuthorityCode(String publicAuthorityCode) {
        this.publicAuthorityCode = publicAuthorityCode;
    }

    /**
     * Sets the qualified certificate.
     */
    protected void setQualifiedCertificate(boolean qualifiedCertificate) {
        this.qualifiedCertificate = qualifiedCertificate;
    }

    /**
     * Gets the publicAuthority field.
     * 
     * @return publicAuthority field
     */
    public boolean isPublicAuthority() {
        // True whenever a PublicAuthority element exists under X509Data, even if it has no Code;
        // in that case getPublicAuthorityCode returns null.
        return this.publicAuthority;
    }

    /**
     * Gets the qualified certificate field.
     *
     * @return true if the supplied certificate is qualified, false otherwise
     */
    public boolean isQualifiedCertificate() {
        // Set from the presence of the QualifiedCertificate element alone; its Source attribute is
        // kept separately and returned by getQualifiedSource.
        return this.qualifiedCertificate;
    }

    /**
     * Decoded from the Base64 X509Certificate text and then parsed, so a malformed certificate
     * makes the parsing constructor fail rather than leave this null.
     */
    public X509Certificate getSubjectCertificate() {
        return this.subjectCertificate;
    }

    protected void setSubjectCertificate(X509Certificate subjectCertificate) {
        this.subjectCertificate = subjectCertificate;
    }

    /**
     * Gets the issuer DN.
     * 
     * @return Name of the X509IssuerName. Only set if a X509Certificate was
     *         found
     */

    public Name getIssuerName() {
        return this.issuerName;
    }

    /**
     * Gets the subject serial number.
     * 
     * @return BigInteger of the X509SerialNumber. Only set if a X509Certificate
     *         was found
     */
    public BigInteger getSubjectSerialNumber() {
        return this.subjectSerialNumber;
    }

    /**
     * Sets the complete <code>VerifyCMSSignatureResponse</code> element.
     * 
     * @param verifyCMSSignatureResponse
     *            the <code>Element</code> containing the
     *            <code>VerifyCMSSignatureResponse</code> to set
     */
    protected void setVerifyCMSSignatureResponse(Element verifyCMSSignatureResponse) {
        this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
    }

    /**
     * Subject DN of the signers certificate.
     */
    private Name subjectName;

    /**
     * Issuer DN of the signers certificate.
     */
    private Name issuerName;

    /**
     * Serial number of the signers certificate.
     */
    private BigInteger subjectSerialNumber;

    /**
     * Signer Certificate.
     */
    private X509Certificate subjectCertificate;

    /**
     * Whether a <code>PublicAuthority</code> was supplied.
     */
    private boolean publicAuthority;

    /**
     * Whether a <code>QualifiedCertificate</code> was supplied.
     */
    private boolean qualifiedCertificate;

    /**
     * Source of the <code>QualifiedCertificate</code>, null if no source was
     * given.
     */
    private String qualifiedSource_ = null;

    /**
     * Null when QualifiedCertificate is absent or has no Source attribute.
     */
    public String getQualifiedSource() {
        return this.qualifiedSource_;
    }

    /**
     * Holds the publicAuthorityCode string.
     */
    private String publicAuthorityCode;

    /**
     * Shares its name with its type. In expressions the unqualified name refers to this field,
     * while after new or in a declaration it names the class.
     */
    private CAdESFormCheckResult CAdESFormCheckResult;
    private String tslIssuerCountryCode = null;
    private String serviceTypeStatus = null;
    private String serviceTypeIdentifier = null;
    private List<String> qualifiers = null;
    private List<String> additionalServiceInformation = null;

    /**
     * Gets the full set of CAdES Form Check Results.
     *
     * @return the CAdESFormCheckResult
     */
    public CAdESFormCheckResult getCAdESFormCheckResult() {
        return CAdESFormCheckResult;

    }

    /**
     * Sets the result of the CAdES Form check.
     *
     * @param CAdESFormCheckResult
     *            result of the CAdES Form check
     */
    public void setCAdESFormCheckResult(CAdESFormCheckResult CAdESFormCheckResult) {
        // Public, unlike the other setters, so any caller can replace the instance the parser
        // filled; passing null makes the getter return null.
        this.CAdESFormCheckResult = CAdESFormCheckResult;
    }

    /**
     * Converts a <code>Element</code> into
     * <code>VerifyCMSSignatureResponse</code>.
     * 
     * @param response
     *            the <code>Element</code> containing the
     *            <code>VerifyCMSSignatureResponse</code>
     * 
     * @throws VerifyCMSSignatureClientException
     *             if <code>response</code> does not contain a valid
     *             <code>VerifyCMSSignatureResponse</code> element
     */
    protected VerifyCMSSignatureResponse(Element response) throws VerifyCMSSignatureClientException {
        // Delegating first resets every field to its default, so an element that lacks some parts
        // still yields a consistent object.
        this();

        // ++ check if null was passed
        if (response == null) {
            // Thrown outside the try block, so a null element surfaces as a NullPointerException
            // and is not wrapped.
            throw new NullPointerException("Element must not be null.");
        }

        // ++ setup namespace-context
        Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
        nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
        nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
        try {
            // ++ select the Response node
            Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyCMSSignatureResponse", nsNode);

            // ++ in a first step: extract the X509Data
            if (responseNode != null) {
                // Only the first SignerInfo/X509Data match in document order is read, so a
                // response with several signers reports just that one.
                Node x509DataNode = XPathAPI.selectSingleNode(responseNode, "moa:SignerInfo/dsig:X509Data", nsNode);
                if (x509DataNode != null) {
                    Node subjectName = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509SubjectName/text()", nsNode);

                    if (subjectName != null) {
                        log.debug("Found X509 Subject DN: " + subjectName.getNodeValue());
                        // A malformed DN makes the parser throw, and the catch below converts that
                        // into VerifyCMSSignatureClientException.
                        RFC2253NameParser parser = new RFC2253NameParser(subjectName.getNodeValue());
                        setSubjectName(parser.parse());
                    }

                    Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509IssuerSerial", nsNode);

                    // Issuer name and serial are each read only when their own text node exists,
                    // so either one can be set without the other.
                    if (x509IssuerSerialNode != null) {
                        Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509IssuerName/text()",
                                nsNode);

                        if (issuerName != null) {
                            log.debug("Found X509 Issuer DN: " + issuerName.getNodeValue());
                            RFC2253NameParser parser = new RFC2253NameParser(issuerName.getNodeValue());
                            setIssuerName(parser.parse());
                        }

                        Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509SerialNumber/text()",
                                nsNode);

                        if (serial != null) {
                            log.debug("Found X509 Serial: " + serial.getNodeValue());
                            // The serial text is read as a base-10 integer, e.g. "4711" gives
                            // 4711. Any non-digit character or surrounding whitespace throws
                            // NumberFormatException, which is wrapped.
                            setSubjectSerialNumber(new BigInteger(serial.getNodeValue()));
                        }

                    }

                    Node cert = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509Certificate/text()", nsNode);

                    if (cert != null) {
                        log.debug("Found X509 Certficate:");
                        // The certificate text is turned into bytes with the platform default
                        // charset, Base64-decoded and parsed; if any stage throws, the whole parse
                        // fails.
                        setSubjectCertificate(new X509Certificate(Utils.base64Decode(cert.getNodeValue().getBytes())));
                    }

                    // The ./ prefix keeps this query and the ones after it relative to X509Data,
                    // so elements of the same name elsewhere in the response are ignored.
                    Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode, "./moa:PublicAuthority", nsNode);

                    if (publicAuthority != null) {
                        log.debug("Found Public Authority");
                        setPublicAuthority(true);

                        Node authorityCode = XPathAPI.selectSingleNode(publicAuthority, "./moa:Code/text()", nsNode);

                        if (authorityCode != null) {
                            log.debug("Found authority code: " + authorityCode.getNodeValue());
                            setPublicAuthorityCode(authorityCode.getNodeValue());
                        }
                    }

                    Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode, "./moa:QualifiedCertificate",
                            nsNode);

                    // qualified certificate only if element given
                    if (qualifiedCertificate != null) {
                        log.debug("Found Qualified Certificate");
                        setQualifiedCertificate(true);

                    }

                    // Queried independently of the element check above. The attribute path can
                    // only match when the element exists, so the source is never set without the
                    // qualified flag.
                    Node qualifiedCertificateSource = XPathAPI.selectSingleNode(x509DataNode,
                            "./moa:QualifiedCertificate/@Source", nsNode);

                    // Qualified certificate source only if source given
                    if (qualifiedCertificateSource != null) {
                        log.debug("Found Qualified Certificate source: " + qualifiedCertificateSource.getNodeValue());
                        qualifiedSource_ = qualifiedCertificateSource.getNodeValue();

                    }

                    // add SecureSignatureCreationDevice to
                    // VerifyCMSSignatureResponse
                    Node secureSignatureCreationDevice = XPathAPI.selectSingleNode(x509DataNode,
                            "./moa:SecureSignatureCreationDevice/@Source", nsNode);

                    // secureSignatureCreationDevice only if source given
                    if (secureSignatureCreationDevice != null) {
                        log.debug(
                                "Found SecureSignatureCreationDevice: " + secureSignatureCreationDevice.getNodeValue());
                        this.secureSignatureCreationDevice = secureSignatureCreationDevice.getNodeValue();
                    }

                    // add issuerCountryCode to VerifyCMSSignatureResponse
                    Node issuerCountryCode = XPathAPI.selectSingleNode(x509DataNode,
                            "./moa:IssuerCountryCode/text()", nsNode);

                    // issuerCountryCode only if code given
                    if (issuerCountryCode != null) {
                        log.debug("Found IssuerCountryCode: " + issuerCountryCode.getNodeValue());
                        this.issuerCountryCode = issuerCountryCode.getNodeValue();
                    }

                    // add TSLInformation tags to VerifyCMSSignatureResponse
                    String moa = "moa";
                    Node tslInformation = XPathAPI.selectSingleNode(x509DataNode,
                            "./" + moa + ":TSLInformation", nsNode);

                    // The TSLInformation node only gates this block. Each child value below is
                    // queried again from X509Data with its full path, and a missing child simply
                    // leaves its field null.
                    if (tslInformation != null) {

                        Node tslIssuerCountryCode = XPathAPI.selectSingleNode(x509DataNode,
                                "./" + moa + ":TSLInformation/" + moa + ":TSLIssuerCountryCode/text()", nsNode);

                        if (tslIssuerCountryCode != null) {
                            log.debug("Found TSLIssuerCountryCode: " + tslIssuerCountryCode.getNodeValue());
                            this.tslIssuerCountryCode = tslIssuerCountryCode.getNodeValue();
                        }

                        Node serviceTypeStatusNode = XPathAPI.selectSingleNode(x509DataNode,
                                "./" + moa + ":TSLInformation/" + moa + ":ServiceTypeStatus/text()", nsNode);

                        if (serviceTypeStatusNode != null) {
                            log.debug("Found ServiceTypeStatus: " + serviceTypeStatusNode.getNodeValue());
                            this.serviceTypeStatus = serviceTypeStatusNode.getNodeValue();
                        }

                        Node serviceTypeIdentifierNode = XPathAPI.selectSingleNode(x509DataNode,
                                "./" + moa + ":TSLInformation/" + moa + ":ServiceTypeIdentifier/text()", nsNode);

                        if (serviceTypeIdentifierNode != null) {
                            log.debug("Found ServiceTypeIdentifier: " + serviceTypeIdentifierNode.getNodeValue());
                            this.serviceTypeIdentifier = serviceTypeIdentifierNode.getNodeValue();
                        }

                        Node qualifiersNode = XPathAPI.selectSingleNode(x509DataNode,
                                "./" + moa + ":TSLInformation/" + moa + ":Qualifiers/node()", nsNode);

                        // Qualifiers/node() matches any child, including whitespace text, so the
                        // list is created as soon as the container has content. It then holds one
                        // entry per Qualifier that has text: two such elements give a two-element
                        // list, while a Qualifiers element with only whitespace gives an empty
                        // one.
                        if (qualifiersNode != null) {
                            NodeList qualifierNodes = XPathAPI.selectNodeList(x509DataNode, "./" + moa
                                    + ":TSLInformation/" + moa + ":Qualifiers/" + moa + ":Qualifier/text()", nsNode);
                            if (qualifierNodes != null) {
                                this.qualifiers = new ArrayList<String>();
                                for (int j = 0; j < qualifierNodes.getLength(); j++) {
                                    Node qualifierNode = qualifierNodes.item(j);
                                    this.qualifiers.add(qualifierNode.getNodeValue());
                                    // Runs once per item and prints the whole list built so far,
                                    // so n qualifiers produce n debug lines.
                                    log.debug("Found qualifiers: " + this.qualifiers);
                                }
                            }
                        }

                        Node additionalServiceInformationNode = XPathAPI.selectSingleNode(x509DataNode,
                                "./" + moa + ":TSLInformation/" + moa + ":AdditionalServiceInformations/node()", nsNode);

                        // This follows the same rules as qualifiers: null when absent or
                        // childless, and possibly empty.
                        if (additionalServiceInformationNode != null) {
                            NodeList informationNodes = XPathAPI.selectNodeList(x509DataNode,
                                    "./" + moa + ":TSLInformation/" + moa + ":AdditionalServiceInformations/" + moa
                                            + ":AdditionalServiceInformation/text()",
                                    nsNode);
                            if (informationNodes != null) {
                                // Entries keep document order, and an AdditionalServiceInformation
                                // element without text contributes nothing.
                                this.additionalServiceInformation = new ArrayList<String>();
                                for (int j = 0; j < informationNodes.getLength(); j++) {
                                    Node informationNode = informationNodes.item(j);
                                    this.additionalServiceInformation.add(informationNode.getNodeValue());
                                    log.debug("Found additionalServiceInformation: "
                                            + this.additionalServiceInformation);
                                }
                            }
                        }
                    }
                }

                // retrieve signatureCheckCode
                Node sigCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:SignatureCheck/moa:Code/text()",
                        nsNode);

                // Integer.parseInt rejects surrounding whitespace or non-numeric text, e.g. " 0"
                // throws. The NumberFormatException is wrapped, so the whole parse fails rather
                // than leaving the code at -1.
                if (sigCheckNode != null) {
                    log.debug("Found Signature Check code: " + sigCheckNode.getNodeValue());
                    this.setSignatureCheckCode(Integer.parseInt(sigCheckNode.getNodeValue()));
                }

                // handle CAdESFormCheckResult
                String moa = responseNode.getPrefix();
                if (moa == null) {
                    moa = "";
                }

                NodeList formCheckResultNode = XPathAPI.selectNodeList(responseNode, "moa:FormCheckResult", nsNode);

                if (formCheckResultNode != null) {

                    for (int i = 0; i < formCheckResultNode.getLength(); i++) {
                        // Called without the namespace node, so XPathAPI resolves the prefix
                        // against the namespace declarations in scope at the FormCheckResult node.
                        Node name = XPathAPI.selectSingleNode(formCheckResultNode.item(i), "./" + moa + ":Name");
                        Node code = XPathAPI.selectSingleNode(formCheckResultNode.item(i), "./" + moa + ":Code");

                        // An entry lacking either Name or Code is skipped silently rather than
                        // failing the parse.
                        if (code == null || name == null) {
                            continue;
                        }

                        log.debug(
                                "Found FormCheckResult: Name: " + name.getTextContent() + ", Code: " + code.getTextContent());

                        // getTextContent joins all descendant text, so unlike the text() queries
                        // elsewhere it also reads a Name or Code that contains nested markup. The
                        // pair is recorded on the instance created in the empty constructor.
                        CAdESFormCheckResult.setResult(name.getTextContent(), code.getTextContent());
                    }

                }
                // CAdESFormCheckResult handled

                // retrieve certificateCheckCode
                Node certCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:CertificateCheck/moa:Code/text()",
                        nsNode);

                if (certCheckNode != null) {
                    log.debug("Found Certificate Check code: " + certCheckNode.getNodeValue());
                    this.setCertificateCheckCode(Integer.parseInt(certCheckNode.getNodeValue()));
                }

            }
        } catch (Exception e) {
            // Catching Exception covers XPath errors and DN, number and certificate parse failures
            // alike. Because the constructor then throws, no partly filled object reaches the
            // caller.
            throw new VerifyCMSSignatureClientException(e);
        }

        // Stored only after the try block completes, so the element is kept exactly when parsing
        // succeeded, including when no response node was found.
        setVerifyCMSSignatureResponse(response);
    }

    /**
     * Log4j logging facility.
     */
    private final Logger log = Logger.getLogger(this.getClass());

    @Override
    public String toString() {
        // Reflection walks every field, so the output includes the DOM element, the decoded
        // certificate and the logger, and can be long.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Null unless TSLInformation contains TSLIssuerCountryCode text. This is separate from
     * getIssuerCountryCode, which is read directly under X509Data.
     */
    public String getTslIssuerCountryCode() {
        return tslIssuerCountryCode;
    }

    public String getServiceTypeStatus() {
        return serviceTypeStatus;
    }

    public String getServiceTypeIdentifier() {
        return serviceTypeIdentifier;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it are seen by later getter
     * calls.
     */
    public List<String> getQualifiers() {
        return qualifiers;
    }

    public List<String> getAdditionalServiceInformation() {
        return additionalServiceInformation;
    }

}
