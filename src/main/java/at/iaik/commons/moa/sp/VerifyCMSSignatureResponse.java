package at.iaik.commons.moa.sp;

import asit.moa.client.exception.ClientException;
import at.iaik.commons.util.XMLUtil;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wrapper for the CMS signature verification response of the MOA interfaces.
 */
public final class VerifyCMSSignatureResponse {

    /** The date of verification. */
    private Date dateOfVerification;

    /** The XML result of the verification. */
    private Element verifyCMSSignatureResponse;

    /** The logger. */
    private final Logger log = Logger.getLogger(this.getClass());

    /** The subject of the signers certificate. */
    private Name subjectName;

    /** The issuer of the signers certificate. */
    private Name issuerName;

    /** The serial number of the signers certificate. */
    private BigInteger subjectSerialNumber;

    /** The signers certificate itself (maybe null). */
    private X509Certificate subjectCertificate;

    /**
     * Indicates whether the signers certificate belongs to a public authority.
     */
    private boolean publicAuthority;

    /**
     * Indicates whether the signers certificate is a qualified certificate.
     */
    private boolean qualifiedCertificate;

    /** The public authority code. */
    private String publicAuthorityCode;

    /** The signature check result code. */
    private int signatureCheckCode;

    /** The certificate check result code. */
    private int certificateCheckCode;

    /**
     * Source of the Secure Signature Creation Device attribute, if present.
     */
    private String secureSignatureCreationDevice;

    /**
     * Holds the country code of the certificate issuer, if present.
     */
    private String issuerCountryCode;

    /**
     * Returns the date the client requested, not a value read from the XML; null until the client
     * sets it.
     */
    public Date getDateOfVerification() {
        return this.dateOfVerification;
    }

    protected void setDateOfVerification(Date dateOfVerification) {
        this.dateOfVerification = dateOfVerification;
    }

    /**
     * Creates a new empty <code>VerifyCMSSignatureResponse</code>.
     */
    protected VerifyCMSSignatureResponse() {
        super();
        this.dateOfVerification = null;
        this.verifyCMSSignatureResponse = null;
        this.subjectName = null;
        this.issuerName = null;
        this.subjectSerialNumber = null;
        this.subjectCertificate = null;
        this.publicAuthority = false;
        this.qualifiedCertificate = false;
        this.publicAuthorityCode = null;
        // -1 marks a check code the response did not provide.
        this.signatureCheckCode = -1;
        this.certificateCheckCode = -1;
        this.secureSignatureCreationDevice = null;
        this.issuerCountryCode = null;
    }

    /**
     * Sets the certificate check result code.
     * 
     * @param certificateCheckCode
     *            the certificate check code to set
     */
    protected void setCertificateCheckCode(int certificateCheckCode) {
        this.certificateCheckCode = certificateCheckCode;
    }

    /**
     * Sets the signature check result code.
     * 
     * @param signatureCheckCode
     *            the signature check code to set
     */
    protected void setSignatureCheckCode(int signatureCheckCode) {
        this.signatureCheckCode = signatureCheckCode;
    }

    /**
     * Returns the certificate check result code. -1 indicates that no value is available.
     * 
     * @return the certificate check code
     */
    public int getCertificateCheckCode() {
        return this.certificateCheckCode;
    }

    /**
     * Returns the signature check result code. -1 indicates that no value is available.
     * 
     * @return the signature check result code
     */
    public int getSignatureCheckCode() {
        return this.signatureCheckCode;
    }

    /**
     * Returns the raw response element.
     * 
     * @return the raw response element
     */
    public Element getVerifyCMSSignatureResponse() {
        return this.verifyCMSSignatureResponse;
    }

    /**
     * Returns the subject name of the certificate of the signer.
     * 
     * @return the subject name
     */
    public Name getSubjectName() {
        return this.subjectName;
    }

    /**
     * Sets the subject name of the certificate.
     * 
     * @param subjectName
     *            the certificate subject name
     */
    protected void setSubjectName(Name subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Sets the issuer name of the certificate.
     * 
     * @param issuerName
     *            the certificate issuer name
     */
    protected void setIssuerName(Name issuerName) {
        this.issuerName = issuerName;
    }

    /**
     * Sets the subject serial number of the certificate.
     * 
     * @param subjectSerialNumber
     *            the certificate serial number
     */
    protected void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
        this.subjectSerialNumber = subjectSerialNumber;
    }

    /**
     * Indicates whether this is a public authority.
     * 
     * @param publicAuthority
     *            whether this is a public authority
     */
    protected void setPublicAuthority(boolean publicAuthority) {
        this.publicAuthority = publicAuthority;
    }

    /**
     * The code of the public authority, may be null if not available.
     * 
     * @return the code of the public authority
     */
    public String getPublicAuthorityCode() {
        return this.publicAuthorityCode;
    }

    /**
     * Sets the code of the public authority.
     * 
     * @param publicAuthorityCode
     *            the public authority code
     */
    protected void setPublicAuthorityCode(String publicAuthorityCode) {
        this.publicAuthorityCode = publicAuthorityCode;
    }

    /**
     * Indicates whether the certificate is a qualified one.
     * 
     * @param qualifiedCertificate
     *            whether the certificate is qualified
     */
    protected void setQualifiedCertificate(boolean qualifiedCertificate) {
        this.qualifiedCertificate = qualifiedCertificate;
    }

    /**
     * Indicates whether the signers certificate is the one of a public authority.
     * 
     * @return whether the certificate is the one of a public authority
     */
    public boolean isPublicAuthority() {
        return this.publicAuthority;
    }

    /**
     * Indicates whether the signers certificate is a qualified one.
     * 
     * @return whether the certificate is qualified
     */
    public boolean isQualifiedCertificate() {
        return this.qualifiedCertificate;
    }

    /**
     * Returns the certificate of the signer or <code>null</code> if not available.
     * 
     * @return the signers certificate, might be <code>null</code>
     */
    public X509Certificate getSubjectCertificate() {
        return this.subjectCertificate;
    }

    /**
     * Sets the signers certificate.
     * 
     * @param subjectCertificate
     *            the certificate to set
     */
    protected void setSubjectCertificate(X509Certificate subjectCertificate) {
        this.subjectCertificate = subjectCertificate;
    }

    /**
     * Returns the name of the issuer of the signers certificate.
     * 
     * @return the certificate issuer name
     */
    public Name getIssuerName() {
        return this.issuerName;
    }

    /**
     * Returns the serial number of the signers certificate.
     * 
     * @return the serial number of the signers certificate
     */
    public BigInteger getSubjectSerialNumber() {
        return this.subjectSerialNumber;
    }

    /**
     * Sets the XML response element.
     * 
     * @param verifyCMSSignatureResponse
     *            the response element to set
     */
    protected void setVerifyCMSSignatureResponse(Element verifyCMSSignatureResponse) {
        this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
    }

    /**
     * Creates a new <code>VerifyCMSSignatureResponse</code> from the given XML element.
     * 
     * @param response
     *            the XML response
     * @throws ClientException
     *             in case of errors
     */
    protected VerifyCMSSignatureResponse(Element response) throws ClientException {
        // this() first sets the defaults (codes -1, flags false, the rest null), so any value not
        // found in the XML keeps them.
        this();
        // A null element fails with NullPointerException, not ClientException.
        if (response == null) {
            throw new NullPointerException("Element must not be null.");
        }

        // The queries use the prefixes "moa" and "dsig", bound on a namespace node of their own, so
        // the response may use any prefixes, or a default namespace.
        Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
        nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
        nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
        String moa = "moa";
        String dsig = "dsig";

        // build the XPath expressions
        String rootSelect = "self::" + moa + ":VerifyCMSSignatureResponse/";
        // Example: root moa:VerifyCMSSignatureResponse and an X509Data with prefix dsig give
        // "self::moa:VerifyCMSSignatureResponse/moa:SignerInfo/dsig:X509Data".
        String x509DataSelect = rootSelect + moa + ":SignerInfo/" + dsig + ":X509Data";

        // Any failure below, such as an unparsable DN, a non-decimal serial or code, or an
        // undecodable certificate, becomes a ClientException and the object is not created.
        try {
            // find and parse subject and issuer name
            Node x509DataNode = XPathAPI.selectSingleNode(response, x509DataSelect, nsNode);
            // Without X509Data all certificate fields keep their defaults; the check codes are
            // still read.
            if (x509DataNode != null) {
                // parse the subject, if present
                Node subjectName = XPathAPI.selectSingleNode(x509DataNode, dsig + ":X509SubjectName/text()", nsNode);
                if (subjectName != null) {
                    this.log.debug("Found X509 Subject DN: " + subjectName.getNodeValue());

                    RFC2253NameParser parser = new RFC2253NameParser(subjectName.getNodeValue());
                    // store the parsed names on success
                    setSubjectName(parser.parse());
                }
                // find and parse the issuer and serial number
                Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode, dsig + ":X509IssuerSerial", nsNode);
                if (x509IssuerSerialNode != null) {
                    Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode, dsig + ":X509IssuerName/text()", nsNode);
                    if (issuerName != null) {
                        this.log.debug("Found X509 Issuer DN: " + issuerName.getNodeValue());

                        RFC2253NameParser parser = new RFC2253NameParser(issuerName.getNodeValue());
                        // store the parsed names on success
                        setIssuerName(parser.parse());
                    }
                    // retrieve the serial number
                    Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode, dsig + ":X509SerialNumber/text()", nsNode);
                    if (serial != null) {
                        this.log.debug("Found X509 Serial: " + serial.getNodeValue());

                        // BigInteger(String) reads the serial as a decimal number, e.g. "4660"
                        // gives 4660.
                        setSubjectSerialNumber(new BigInteger(serial.getNodeValue()));
                    }
                }
                // check whether the certificate is present
                Node cert = XPathAPI.selectSingleNode(x509DataNode, dsig + ":X509Certificate/text()", nsNode);
                if (cert != null) {
                    this.log.debug("Found X509 Certficate:");

                    // The certificate text is converted to bytes with the platform default
                    // charset, Base64-decoded and parsed into a certificate.
                    setSubjectCertificate(new X509Certificate(Utils.base64Decode(cert.getNodeValue().getBytes())));
                }

                // check whether the signer belongs to a public authority
                Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":PublicAuthority", nsNode);
                // PublicAuthority, QualifiedCertificate, SecureSignatureCreationDevice and
                // IssuerCountryCode are looked up as moa children of X509Data; presence alone sets
                // the flags.
                if (publicAuthority != null) {
                    this.log.debug("Found Public Authority");

                    setPublicAuthority(true);
                    // determine whether a public authority code is available
                    Node authorityCode = XPathAPI.selectSingleNode(publicAuthority, "./" + moa + ":Code/text()", nsNode);
                    // A PublicAuthority without Code text leaves the code null while the flag is
                    // true.
                    if (authorityCode != null) {
                        this.log.debug("Found authority code: " + authorityCode.getNodeValue());

                        setPublicAuthorityCode(authorityCode.getNodeValue());
                    }
                }
                // check whether the user has a qualified certificate
                Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode, "./" + moa
                        + ":QualifiedCertificate", nsNode);
                if (qualifiedCertificate != null) {
                    this.log.debug("Found Qualified Certificate");

                    setQualifiedCertificate(true);
                }

                // check whether the Secure Signature Creation Device attribute is provided
                Node secureSignatureCreationDevice = XPathAPI.selectSingleNode(x509DataNode, "./" + moa
                        + ":SecureSignatureCreationDevice/@Source", nsNode);
                // Only the Source attribute is stored; the element without that attribute leaves
                // the field null.
                if (secureSignatureCreationDevice != null) {
                    this.log.debug("Found SecureSignatureCreationDevice: " + secureSignatureCreationDevice.getNodeValue());

                    this.secureSignatureCreationDevice = secureSignatureCreationDevice.getNodeValue();
                }

                // check whether the issuer country code is provided
                Node issuerCountryCode = XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":IssuerCountryCode/text()", nsNode);
                if (issuerCountryCode != null) {
                    this.log.debug("Found IssuerCountryCode: " + issuerCountryCode.getNodeValue());

                    this.issuerCountryCode = issuerCountryCode.getNodeValue();
                }
            }
            // check whether a signature check code is present
            Node sigCheckNode = XPathAPI.selectSingleNode(response, rootSelect + moa + ":SignatureCheck/" + moa
                    + ":Code/text()", nsNode);
            if (sigCheckNode != null) {
                this.log.debug("Found Signature Check code: " + sigCheckNode.getNodeValue());

                // Integer.parseInt rejects surrounding whitespace and non-digits; a missing code
                // keeps -1.
                setSignatureCheckCode(Integer.parseInt(sigCheckNode.getNodeValue()));
            }
            // check wheter a certificate check code is present
            Node certCheckNode = XPathAPI.selectSingleNode(response, rootSelect + moa + ":CertificateCheck/" + moa
                    + ":Code/text()", nsNode);
            if (certCheckNode != null) {
                this.log.debug("Found Certificate Check code: " + certCheckNode.getNodeValue());

                setCertificateCheckCode(Integer.parseInt(certCheckNode.getNodeValue()));
            }
        } catch (Exception ex) {
            // Thrown before the raw element is stored, so no instance ever holds a response it
            // failed to parse.
            throw new ClientException(ex);
        }

        // finally store the element
        setVerifyCMSSignatureResponse(response);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Reflection output includes every field, including the raw response element and the
        // certificate.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Returns the Secure Signature Creation Device Attribute, if provided by the issuer of the signer's certificate.
     * 
     * @return the Secure Signature Creation Device Attribute
     */
    public String getSecureSignatureCreationDevice() {
        return this.secureSignatureCreationDevice;
    }

    /**
     * Returns the country code of the certificate's issuer. May be <code>null</code>.
     * 
     * @return the countryCode
     */
    public String getIssuerCountryCode() {
        return this.issuerCountryCode;
    }

}
