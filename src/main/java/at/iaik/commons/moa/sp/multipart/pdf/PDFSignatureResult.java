/*
 * Holds the outcome of a CMS signature verification for a PDF, as read from a MOA verification
 * response element. The parsing constructor binds the moa and dsig prefixes on a helper node and
 * runs XPath queries from the response element. It fills the signer identity, certificate
 * attributes, trust-list details, signing time, algorithm, check codes, PAdES form-check results
 * and signature properties, then keeps the element itself. Anything not found keeps its default:
 * null, false, -1 or an empty string. Any failure while reading is wrapped in
 * VerifyCMSSignatureClientException.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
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
import org.w3c.dom.NodeList;

/**
 * Because the class is final, its protected constructors and setters can only be reached from code
 * in the same package, so outside callers receive instances already filled by the parsing
 * constructor.
 */
public final class PDFSignatureResult {

    /**
     * The parsing constructor never sets this, so it stays null unless package code calls
     * setDateOfVerification afterwards.
     */
    private Date dateOfVerification = null;

    /**
     * Assigned as the constructor's last step, only after every field was read without an
     * exception; the no-argument constructor leaves it null.
     */
    private Element verifyCMSSignatureResponse = null;

    /**
     * One logger per instance, named after the runtime class; with a final class that is always
     * PDFSignatureResult.
     */
    private final Logger log = Logger.getLogger(this.getClass());

    // Signer Information

    /**
     * Name of the signer
     */
    private Name subjectName = null;

    /**
     * Name of the Issuer (RFC 2253 Format)
     */
    private Name issuerName = null;

    /**
     * Serial number of the signer's certificate
     */
    private BigInteger subjectSerialNumber = null;

    /**
     * Built from the base64 text of dsig:X509Certificate, decoded to bytes before the certificate
     * object is created.
     */
    private X509Certificate subjectCertificate = null;

    // Certificate Attributes

    /**
     * True in case of a public authority
     */
    private boolean publicAuthority = false;

    /**
     * True if the signer has a qualified certificate
     */
    private boolean qualifiedCertificate = false;

    /**
     * Not NULL in case of a Public Authority, contains the code
     */
    private String publicAuthorityCode = null;

    /**
     * Code the signature verification returned
     */
    private int signatureCheckCode = -1;

    /**
     * Code the certificate verification returned
     */
    private int certificateCheckCode = -1;

    /**
     * Extended certificate major code the certificate verification returned .
     */
    private int extendedCertificateCheckMajorCode = -1;
    
    /**
     * Extended certificate minor code the certificate verification returned .
     */
    private int extendedCertificateCheckMinorCode = -1;

    /**
     * Name of the creation device
     */
    private String secureSignatureCreationDevice = null;

    /**
     * Country code of the Certificate Issuer
     */
    private String issuerCountryCode = null;
    
    /**
    * Signature Properties to check if the signiture covers the full PDF file
    */
   private boolean signatureCoversFullPDF = false;
   
   /**
    * Raw text of moa:SignatureByteRange, kept unparsed; it stays an empty string, not null, when
    * the response has no such element.
    */
   private String SignatureByteRange = "";
   
   /**
    * Starts as an empty result, so the getter returns non-null unless a caller passes null to the
    * setter; the parsing constructor feeds each FormCheckResult Name and Code pair into this same
    * instance.
    */
   private PAdESFormCheckResult padesFormCheckResult = new PAdESFormCheckResult();
    
   /**
    * Stays null when the response carries no moa:SigningTime.
    */
   private Date signatureDate = null;
   /**
    * Empty string rather than null when moa:SignatureAlgorithm is missing.
    */
   private String signatureAlgorithm = "";
   
   /**
    * Not read from the response; only setSignedFiles fills it.
    */
   private List<String> signedFiles = null; 
   
   /**
    * Text of the Source attribute on moa:QualifiedCertificate; it can be null even when
    * qualifiedCertificate is true, because the flag only needs the element.
    */
   protected String qualifiedSource_ = null;
   /**
    * This and the next four fields are read only when moa:TSLInformation exists under the signer's
    * X509Data; otherwise they stay null.
    */
   protected String tslIssuerCountryCode = null;
   protected String serviceTypeStatus = null;
   protected String serviceTypeIdentifier = null;
   /**
    * Null unless moa:Qualifiers has at least one child node; each moa:Qualifier text becomes one
    * entry in document order.
    */
   protected List<String> qualifiers = null;
   protected List<String> additionalServiceInformation = null;

   
	public String getSignatureAlgorithm() {
		return signatureAlgorithm; 
	}      
   
   
   /**
    * Public, unlike most setters here, so callers may overwrite the value that was parsed from the
    * response.
    */
   public void setSignatureAlgorithm(String signatureAlgorithm) {
       this.signatureAlgorithm = signatureAlgorithm;
   }
   
   public boolean isSignatureCoversFullPDF() {
       return signatureCoversFullPDF;
   }
   
   /**
    * Also public; the parsing constructor sets this from the SignatureCoversFullPDF text.
    */
   public void setSignatureCoversFullPDF(boolean signatureCoversFullPDF) {
      this.signatureCoversFullPDF = signatureCoversFullPDF;
   }

   public String getSignatureByteRange() {
       return SignatureByteRange;
   }

   /**
    * Writes the capitalised field SignatureByteRange; the empty-string default is replaced only
    * when a byte range was found.
    */
   public void setSignatureByteRange(String signatureByteRange) {
       SignatureByteRange = signatureByteRange;
   }
   
    public Date getDateOfVerification() {
		return dateOfVerification;
	}

	/**
	 * Protected, so only package code can record when the verification took place.
	 */
	protected void setDateOfVerification(Date dateOfVerification) {
		this.dateOfVerification = dateOfVerification;
	}


	/**
    * No public constructor available.
    */
   protected PDFSignatureResult() {
   }

   /**
    *
    * @return Returns the Country Code of the Certificate issuer (CA)
    */
   public String getIssuerCountryCode() {
       return this.issuerCountryCode;
   }

   /**
    * The parsing constructor assigns issuerCountryCode directly and does not go through this
    * setter.
    */
   protected void setIssuerCountryCode(String value) {
       this.issuerCountryCode = value;
   }

   /**
    * @return the name of the Secure Signature Creation Device
    */
   public String getSecureSignatureCreationDevice() {
       return this.secureSignatureCreationDevice;
   }

   /**
    * The parsing constructor writes this field directly from the Source attribute of
    * moa:SecureSignatureCreationDevice, not from element text.
    */
   protected void setSecureSignatureCreationDevice(String value) {
       this.secureSignatureCreationDevice = value;
   }

   protected void setCertificateCheckCode(int value) {
       this.certificateCheckCode = value;
   }

   protected void setSignatureCheckCode(int value) {
       this.signatureCheckCode = value;
   }

   /**
    * Returns -1 when the response had no moa:CertificateCheck/moa:Code text.
    */
   public int getCertificateCheckCode() {
       return this.certificateCheckCode;
   }

   /**
    * Returns -1 when the response had no moa:SignatureCheck/moa:Code text.
    */
   public int getSignatureCheckCode() {
       return this.signatureCheckCode;
   }

   /**
    * Gives back the same element that was passed to the constructor, only once parsing finished;
    * null after the no-argument constructor.
    */
   public org.w3c.dom.Element getVerifyCMSSignatureResponse() {
       return this.verifyCMSSignatureResponse;
   }

   /**
    *
    * @return Returns the Subject Name (RFC 2253 Format)
    */
   public Name getSubjectName() {
       // Null unless dsig:X509SubjectName text was present and parsed.
       return this.subjectName;
   }

   protected void setSubjectName(Name value) {
       this.subjectName = value;
   }

   protected void setIssuerName(Name value) {
       this.issuerName = value;
   }
   
   protected void setSubjectSerialNumber(BigInteger value) {
       this.subjectSerialNumber = value;
   }
   
   protected void setPublicAuthority(boolean value) {
       this.publicAuthority = value;
   }
   
   /**
    * @return the public authority code
    */
   public String getPublicAuthorityCode() {
       // Can be null while isPublicAuthority() is true, because the code element under
       // moa:PublicAuthority is optional.
       return this.publicAuthorityCode;
   }   

   protected void setPublicAuthorityCode(String value) {
       this.publicAuthorityCode = value;
   }
   
   protected void setQualifiedCertificate(boolean value) {
       this.qualifiedCertificate = value;
   }
   
   /**
    * @return the publicAuthority
    */
   public boolean isPublicAuthority() {
       // True as soon as a moa:PublicAuthority element exists, whatever its content.
       return this.publicAuthority;
   }
   
   /**
    * @return the qualifiedCertificate
    */
   public boolean isQualifiedCertificate() {
       return this.qualifiedCertificate;
   }
   
   public X509Certificate getSubjectCertificate() {
       return this.subjectCertificate;
   }

   protected void setSubjectCertificate(X509Certificate value) {
       this.subjectCertificate = value;
   }

   /**
    * 
    * @return The name of the Issuer of the signature's Certificate.
    */
   public Name getIssuerName() {
       // Null unless dsig:X509IssuerSerial carried an X509IssuerName text.
       return this.issuerName;
   }

   /**
    * @return the serial number of the Signer's certificate
    */
   public BigInteger getSubjectSerialNumber() {
       // Null unless dsig:X509IssuerSerial carried an X509SerialNumber text.
       return this.subjectSerialNumber;
   }

   protected void setVerifyCMSSignatureResponse(org.w3c.dom.Element response) {
       this.verifyCMSSignatureResponse = response;
   }
   
   /**
    * Returns the live instance, so changes a caller makes to it are seen by every later caller.
    */
   public PAdESFormCheckResult getPadesFormCheckResult() {
	   return this.padesFormCheckResult;
   }
   

   /**
    * Replacing the instance drops the form-check results collected during parsing.
    */
   public void setPadesFormCheckResult(PAdESFormCheckResult padesFormCheckResult) {
      this.padesFormCheckResult = padesFormCheckResult;
   }
   
   /**
    * The response element is the context for every query; each path below is relative to it, for
    * example moa:SignatureCheck/moa:Code as a child chain.
    */
   protected PDFSignatureResult(org.w3c.dom.Element response) throws VerifyCMSSignatureClientException {
       // Checked before the try block, so a null argument ends in this NullPointerException and is
       // not wrapped in VerifyCMSSignatureClientException.
       if (response == null) {
           throw new NullPointerException("Element must not be null.");
       }

       // A throwaway element in a fresh document that only carries namespace declarations;
       // XPathAPI resolves the moa and dsig prefixes in the queries against it, whatever prefixes
       // the response itself uses.
       Element nsNode = XMLUtil.createEmptyDocument(true).createElement(
               "NamespaceNode");

       // The queries below depend on these two bindings; a query whose prefix is not declared here
       // cannot be resolved.
       nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");

       nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");

       try {

           org.w3c.dom.Node responseNode = response;

           // Always true after the null check above.
           if (responseNode != null) {

               /*
                * Extract Signer information
                */
               org.w3c.dom.Node x509DataNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:SignerInfo/dsig:X509Data", nsNode);

               // All signer and trust-list fields hang off moa:SignerInfo/dsig:X509Data; without
               // that node none of them are set.
               if (x509DataNode != null) {
                   org.w3c.dom.Node subjectName = XPathAPI.selectSingleNode(
                           x509DataNode, "dsig:X509SubjectName/text()", nsNode);
                   if (subjectName != null) {
                       log.debug("Found X509 Subject DN: "
                               + subjectName.getNodeValue());
                       // Parses the RFC 2253 string into a Name; a malformed DN throws here and
                       // ends up wrapped by the catch block.
                       RFC2253NameParser parser = new RFC2253NameParser(
                               subjectName.getNodeValue());
                       this.setSubjectName(parser.parse());
                   }

                   org.w3c.dom.Node x509IssuerSerialNode = XPathAPI
                           .selectSingleNode(x509DataNode, "dsig:X509IssuerSerial", nsNode);

                   if (x509IssuerSerialNode != null) {
                       org.w3c.dom.Node issuerName = XPathAPI.selectSingleNode(
                               x509IssuerSerialNode, "dsig:X509IssuerName/text()", nsNode);

                       if (issuerName != null) {
                           log.debug("Found X509 Issuer DN: "
                                   + issuerName.getNodeValue());
                           RFC2253NameParser parser = new RFC2253NameParser(
                                   issuerName.getNodeValue());
                           this.setIssuerName(parser.parse());
                       }

                       org.w3c.dom.Node serial = XPathAPI.selectSingleNode(
                               x509IssuerSerialNode, "dsig:X509SerialNumber/text()",
                               nsNode);

                       if (serial != null) {
                           log.debug("Found X509 Serial: "
                                   + serial.getNodeValue());
                           // BigInteger reads the text as a decimal number; any other text throws
                           // NumberFormatException, which is wrapped below.
                           this.setSubjectSerialNumber(new java.math.BigInteger(serial.getNodeValue()));
                       }
                   }

                   org.w3c.dom.Node cert = XPathAPI.selectSingleNode(
                           x509DataNode, "dsig:X509Certificate/text()", nsNode);

                   if (cert != null) {
                       log.debug("Found X509 Certficate:");

                       // The base64 text is decoded to DER bytes before the certificate is built;
                       // bad base64 or a bad certificate encoding throws and is wrapped.
                       this.setSubjectCertificate(new X509Certificate(
                               Utils.base64Decode(cert.getNodeValue().getBytes())));
                   }

                   org.w3c.dom.Node publicAuthority = XPathAPI
                           .selectSingleNode(x509DataNode,
                                   "./moa:PublicAuthority", nsNode);

                   // Presence of the element alone marks the signer as a public authority; the
                   // code is read separately and may be absent.
                   if (publicAuthority != null) {
                       log.debug("Found Public Authority");
                       this.setPublicAuthority(true);

                       org.w3c.dom.Node authorityCode = XPathAPI
                               .selectSingleNode(publicAuthority,
                                       "./moa:Code/text()", nsNode);
                       if (authorityCode != null) {
                           log.debug("Found authority code: "
                                   + authorityCode.getNodeValue());
                           this.setPublicAuthorityCode(authorityCode
                                   .getNodeValue());
                       }
                   }
                   
                   org.w3c.dom.Node qualifiedCertificate = XPathAPI
                           .selectSingleNode(x509DataNode,
                                   "./moa:QualifiedCertificate", nsNode);
                   
                   // Only the presence of the element matters; its Source attribute is read in the
                   // next query.
                   if (qualifiedCertificate != null) {
                       log.debug("Found Qualified Certificate");
                       this.setQualifiedCertificate(true);
                   }
                   
                   org.w3c.dom.Node qualifiedCertificateSource = XPathAPI
                           .selectSingleNode(x509DataNode,
                                   "./moa:QualifiedCertificate/@Source", nsNode);

                   if (qualifiedCertificateSource != null) {
                       log.debug("Found Qualified Certificate source: "
                               + qualifiedCertificateSource.getNodeValue());
                       this.qualifiedSource_ = qualifiedCertificateSource.getNodeValue();
                   }
                   
                   // Takes the Source attribute, not the element text, as the device name.
                   org.w3c.dom.Node secureSignatureCreationDevice = XPathAPI
                           .selectSingleNode(x509DataNode,
                                   "./moa:SecureSignatureCreationDevice/@Source", nsNode);
                   if (secureSignatureCreationDevice != null) {
                       log.debug("Found SecureSignatureCreationDevice: " +
                               secureSignatureCreationDevice.getNodeValue());
                       this.secureSignatureCreationDevice = secureSignatureCreationDevice.getNodeValue();
                   }
                   
                   org.w3c.dom.Node issuerCountryCode = XPathAPI
                           .selectSingleNode(x509DataNode,
                                   "./moa:IssuerCountryCode/text()", nsNode);
                   // The country code is taken from element text and stored without any check on
                   // its form.
                   if (issuerCountryCode != null) {
                       log.debug("Found IssuerCountryCode: " +
                               issuerCountryCode.getNodeValue());
                       this.issuerCountryCode = issuerCountryCode.getNodeValue();
                   }
                   
                   // Builds the prefix into the path strings; the prefix is resolved through
                   // nsNode just like the literal moa: prefixes elsewhere.
                   String moa = "moa";
                   org.w3c.dom.Node tslInformation = XPathAPI
                           .selectSingleNode(x509DataNode,
                                   "./" + moa + ":TSLInformation", nsNode);
                   // Each query below starts again from x509DataNode with the full TSLInformation
                   // path rather than from tslInformation itself.
                   if (tslInformation != null) {
                       org.w3c.dom.Node tslIssuerCountryCode = XPathAPI
                               .selectSingleNode(x509DataNode,
                                       "./" + moa + ":TSLInformation/" + moa + ":TSLIssuerCountryCode/text()", nsNode);
                       if (tslIssuerCountryCode != null) {
                           log.debug("Found TSLIssuerCountryCode: " +
                                   tslIssuerCountryCode.getNodeValue());
                           this.tslIssuerCountryCode = tslIssuerCountryCode.getNodeValue();
                       }
                       
                       org.w3c.dom.Node serviceTypeStatus = XPathAPI
                               .selectSingleNode(x509DataNode,
                                       "./" + moa + ":TSLInformation/" + moa + ":ServiceTypeStatus/text()", nsNode);
                       if (serviceTypeStatus != null) {
                           log.debug("Found ServiceTypeStatus: " +
                                   serviceTypeStatus.getNodeValue());
                           this.serviceTypeStatus = serviceTypeStatus.getNodeValue();
                       }
                       
                       org.w3c.dom.Node serviceTypeIdentifier = XPathAPI
                               .selectSingleNode(x509DataNode,
                                       "./" + moa + ":TSLInformation/" + moa + ":ServiceTypeIdentifier/text()", nsNode);
                       if (serviceTypeIdentifier != null) {
                           log.debug("Found ServiceTypeIdentifier: " +
                                   serviceTypeIdentifier.getNodeValue());
                           this.serviceTypeIdentifier = serviceTypeIdentifier.getNodeValue();
                       }

                       org.w3c.dom.Node qualifiers = XPathAPI
                               .selectSingleNode(x509DataNode,
                                       "./" + moa + ":TSLInformation/" + moa + ":Qualifiers/node()", nsNode);
                       // The node() test only asks whether Qualifiers has any child, which
                       // includes whitespace text; when no Qualifier element follows, the list is
                       // created empty instead of staying null.
                       if (qualifiers != null) {
                           NodeList qualifiersList = XPathAPI.selectNodeList(x509DataNode,
                                   "./" + moa + ":TSLInformation/" + moa + ":Qualifiers/" + moa + ":Qualifier/text()", nsNode
                                   );
                           if (qualifiersList != null) {
                               this.qualifiers = new ArrayList<String>();
                               // Example: two moa:Qualifier children with texts A and B give the
                               // list [A, B]; the log line runs once per item and shows the list
                               // as it grows.
                               for (int i=0; i<qualifiersList.getLength();i++) {
                                   org.w3c.dom.Node qualifier = qualifiersList.item(i);
                                   this.qualifiers.add(qualifier.getNodeValue());
                                   log.debug("Found qualifiers: " + this.qualifiers);
                               }
                           }
                       }
                       
                       org.w3c.dom.Node additionalServiceInformations = XPathAPI
                               .selectSingleNode(x509DataNode,
                                       "./" + moa + ":TSLInformation/" + moa + ":AdditionalServiceInformations/node()", nsNode);
                       // Works like the qualifiers block: any child of
                       // AdditionalServiceInformations creates the list, and each
                       // AdditionalServiceInformation text is added in document order.
                       if (additionalServiceInformations != null) {
                           NodeList infoList = XPathAPI.selectNodeList(x509DataNode,
                                   "./" + moa + ":TSLInformation/" + moa + ":AdditionalServiceInformations/" + moa + ":AdditionalServiceInformation/text()", nsNode
                                   );
                           if (infoList != null) {
                               this.additionalServiceInformation = new ArrayList<String>();
                               for (int i=0; i<infoList.getLength();i++) {
                                   org.w3c.dom.Node info = infoList.item(i);
                                   this.additionalServiceInformation.add(info.getNodeValue());
                                   log.debug("Found additionalServiceInformation: " + this.additionalServiceInformation);
                               }
                           }
                       }
                   }
               }
               
               //get SigningTime
               org.w3c.dom.Node signingTimeNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:SigningTime/text()", nsNode);

               // DatatypeConverter reads the xs:dateTime form, including any zone offset, into a
               // Calendar whose instant becomes the Date; text it cannot read throws
               // IllegalArgumentException, which is wrapped below.
               if (signingTimeNode != null) {
                   log.debug("Found signingTime: " + signingTimeNode.getNodeValue());
                   Date date = javax.xml.bind.DatatypeConverter.parseDateTime(signingTimeNode.getNodeValue()).getTime();
                   setSignatureDate(date);
               }
               
               org.w3c.dom.Node signatureAlgorithmNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:SignatureAlgorithm/text()", nsNode);

               // The algorithm text is stored as given, with no mapping or check.
               if (signatureAlgorithmNode != null) {
	               log.debug("Found signature algorithm: " + signatureAlgorithmNode.getNodeValue());
	               String signatureAlgorithm = signatureAlgorithmNode.getNodeValue();
	               setSignatureAlgorithm(signatureAlgorithm);
               }
               

               /*
                * Get Signature Check code
                */
               org.w3c.dom.Node sigCheckNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:SignatureCheck/moa:Code/text()", nsNode);

               if (sigCheckNode != null) {
                   log.debug("Found Signature Check code: "
                           + sigCheckNode.getNodeValue());
                   // Integer.parseInt requires plain integer text; anything else throws and is
                   // wrapped below.
                   this.setSignatureCheckCode(Integer.parseInt(sigCheckNode
                           .getNodeValue()));
               }
               
               /*
                * Get Form Check results
                */
               String moa = responseNode.getPrefix();
               // An unprefixed response gives an empty string here, so the paths below are built
               // with an empty prefix.
               if(moa == null) moa = "";

               // This query resolves moa through nsNode, while the per-entry queries below use the
               // prefix taken from the response element.
               NodeList formCheckResultNode = XPathAPI.selectNodeList(
                       responseNode, "moa:FormCheckResult",
                       nsNode);

               if (formCheckResultNode != null) {
            	   for(int i = 0; i < formCheckResultNode.getLength(); i++){
                       
	               // Without a namespace node, XPathAPI resolves the prefix against the
	               // declarations in scope at the FormCheckResult element, which is why the
	               // response's own prefix is used here.
	               org.w3c.dom.Node name = XPathAPI.selectSingleNode(formCheckResultNode.item(i), 
	                     "./" + moa + ":Name");
	               org.w3c.dom.Node code = XPathAPI.selectSingleNode(formCheckResultNode.item(i), 
	                     "./" + moa + ":Code");                  
            	   
	                  
	                  // Entries lacking either Name or Code are skipped quietly; getTextContent
	                  // joins all descendant text, so surrounding whitespace is passed on as it
	                  // is.
	                  if (code != null && name != null) {                
	                     log.debug("Found FormCheckResult: "
	                             + "Name: " + name.getTextContent() + ", Code: " + code.getTextContent());
	                     this.padesFormCheckResult.setResult(name.getTextContent(), code.getTextContent());
	                  }
            	   }
               }
               
               /*
                * Get Certificate Check code
                */
               org.w3c.dom.Node certCheckNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:CertificateCheck/moa:Code/text()",
                       nsNode);

               // The -1 default stays in place when the response has no certificate check code.
               if (certCheckNode != null) {
                   log.debug("Found Certificate Check code: "
                           + certCheckNode.getNodeValue());
                   this.setCertificateCheckCode(Integer
                           .parseInt(certCheckNode.getNodeValue()));
               }
               
               /*
                * Get Extended Certificate Check codes
                */
               org.w3c.dom.Node extendedCertificateCheckMajorNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:ExtendedCertificateCheck/moa:Major/moa:Code/text()",
                       nsNode);

               // Major and minor extended codes are read independently, so one can be set while
               // the other stays -1.
               if (extendedCertificateCheckMajorNode != null) {
                   log.debug("Found Extended Certificate Check Major code: "
                           + extendedCertificateCheckMajorNode.getNodeValue());
                   this.setExtendedCertificateCheckMajorCode(Integer
                           .parseInt(extendedCertificateCheckMajorNode.getNodeValue()));
               }
               
               org.w3c.dom.Node extendedCertificateCheckMinorNode = XPathAPI.selectSingleNode(
                       responseNode, "moa:ExtendedCertificateCheck/moa:Minor/moa:Code/text()",
                       nsNode);

               if (extendedCertificateCheckMinorNode != null) {
                   log.debug("Found Extended Certificate Check Mior code: "
                           + extendedCertificateCheckMinorNode.getNodeValue());
                   this.setExtendedCertificateCheckMinorCode(Integer
                           .parseInt(extendedCertificateCheckMinorNode.getNodeValue()));
               }
               
               org.w3c.dom.Node signatureCoversFullPDFNode = XPathAPI.selectSingleNode(
                    responseNode, "moa:SignatureProperties/moa:SignatureCoversFullPDF/text()",
                    nsNode);

            // Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" or
            // text with surrounding spaces such as " true " all give false.
            if (signatureCoversFullPDFNode != null) {
                log.debug("Found SignatureCoversFullPDF status: "
                        + signatureCoversFullPDFNode.getNodeValue());
                this.setSignatureCoversFullPDF(Boolean.parseBoolean(signatureCoversFullPDFNode.getNodeValue()));
            }

            org.w3c.dom.Node signatureByteRangeNode = XPathAPI.selectSingleNode(
                    responseNode, "moa:SignatureProperties/moa:SignatureByteRange/text()",
                    nsNode);

            // The byte range is kept as raw text; nothing here splits it or checks that it is well
            // formed.
            if (signatureByteRangeNode != null) {
                log.debug("Found Signature Byte Range: "
                        + signatureByteRangeNode.getNodeValue());
                this.setSignatureByteRange(signatureByteRangeNode.getNodeValue());
            }
           }
       } catch (Exception e) {
           e.printStackTrace();
           throw new VerifyCMSSignatureClientException(e);
       }

       // Done outside the try, so the element is stored only when all the parsing above succeeded.
       this.setVerifyCMSSignatureResponse(response);
   }

	/**
	 * String representation of this result
	 */
	@Override
	public String toString() {

		// Reflection lists every field, including the logger, the whole DOM element and the
		// certificate, so the output can be long.
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * @return the signatureDate
	 */
	public Date getSignatureDate() {
	    return this.signatureDate;
	}

	/**
	 * @param signatureDate the signatureDate to set
	 */
	public void setSignatureDate(Date signatureDate) {
	    // Public, so callers can replace the time parsed from moa:SigningTime.
	    this.signatureDate = signatureDate;
	}

    /**
     * @return the signedFiles
     */
    public List<String> getSignedFiles() {
        return this.signedFiles;
    }

    /**
     * @param signedFiles the signedFiles to set
     */
    public void setSignedFiles(List<String> signedFiles) {
        // Keeps the caller's list reference, so later changes to that list show through
        // getSignedFiles.
        this.signedFiles = signedFiles;
    }
    
    public String getTslIssuerCountryCode() {
        return this.tslIssuerCountryCode;
    }
    
    public String getServiceTypeStatus() {
        return this.serviceTypeStatus;
    }
    
    public String getServiceTypeIdentifier() {
        return this.serviceTypeIdentifier;
    }
    
    public String getQualifiedSource() {
        // Null when moa:QualifiedCertificate was missing or had no Source attribute.
        return this.qualifiedSource_;
    }
    
    public List<String> getQualifiers() {
        // Null when there was no TSLInformation or no child under Qualifiers, and empty when
        // Qualifiers held no Qualifier element.
        return this.qualifiers;
    }
    
    public List<String> getAdditionalServiceInformation() {
        // Follows the same null and empty rules as getQualifiers, applied to
        // AdditionalServiceInformations.
        return this.additionalServiceInformation;
    }

	/**
	 * 
	 * @return Extended certificate major status code 
	 */
	public int getExtendedCertificateCheckMajorCode() {
		// Returns -1 when the response had no ExtendedCertificateCheck major code.
		return extendedCertificateCheckMajorCode;
	}


	/**
	 * Public, and also used by the parsing constructor to store the parsed major code.
	 */
	public void setExtendedCertificateCheckMajorCode(
			int extendedCertificateCheckMajorCode) {
		this.extendedCertificateCheckMajorCode = extendedCertificateCheckMajorCode;
	}


	/**
	 * 
	 * @return Extended certificate minor status code 
	 */
	public int getExtendedCertificateCheckMinorCode() {
		// Returns -1 when the response had no ExtendedCertificateCheck minor code.
		return extendedCertificateCheckMinorCode;
	}


	/**
	 * Public, and also used by the parsing constructor to store the parsed minor code.
	 */
	public void setExtendedCertificateCheckMinorCode(
			int extendedCertificateCheckMinorCode) {
		this.extendedCertificateCheckMinorCode = extendedCertificateCheckMinorCode;
	}

}
