package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.cms.CAdESFormCheckResult;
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

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the result of a CMS ASIC processing, like sign or
 * verify.<br/>
 * 
 */
public final class ASICCMSSignatureResult {

	/**
	 * The parsing constructor never fills this; only the protected setter does.
	 */
	private Date dateOfVerification = null;

	/**
	 * Set by the parsing constructor only after every field was read without error.
	 */
	private Element verifyCMSSignatureResponse = null;

	/**
	 * A {@link Logger} instance may be needed for debugging.
	 */
	private final Logger log = Logger.getLogger(getClass());

	/**
	 * The subject {@link Name}.
	 */
	private Name subjectName = null;

	/**
	 * The issuer {@link Name}.
	 */
	private Name issuerName = null;

	/**
	 * The corresponding subject serial number.
	 */
	private BigInteger subjectSerialNumber = null;

	/**
	 * A {@link X509Certificate} instance holding the certificate of the signer.
	 */
	private X509Certificate subjectCertificate = null;

	/**
	 * True if public authority-flag is set, otherwise false.
	 */
	private boolean publicAuthority = false;

	/**
	 * True if qualified certificate flag is set, otherwise false.
	 */
	private boolean qualifiedCertificate = false;

	/**
	 * Holds the public authority code.
	 */
	private String publicAuthorityCode = null;

	/**
	 * Holds the signature check code.
	 */
	private int signatureCheckCode = -1;

	/**
	 * Holds the certificate check code. Default is -1.
	 */
	private int certificateCheckCode = -1;

	/**
	 * Holds the source of the secure signature creation device information.
	 */
	private String secureSignatureCreationDevice = null;

	/**
	 * Holds the two-character country code (in an appropriate form documented
	 * in [ISO3166-2]) of the country in which the trust service is established.
	 */
	private String issuerCountryCode = null;

	/**
	 * Holds the form check results.
	 */
	private CAdESFormCheckResult CAdESFormCheckResult = new CAdESFormCheckResult();

	/**
	 * The signing time of the signature.
	 */
	private Date signatureDate = null;

	/**
	 * List of signed file or directory names (directoryname is selected if name
	 * ends with "/").
	 */
	private List<String> signedFiles = null;
	/**
	 * Filled only by the parsing constructor; each stays null when the response lacks the matching
	 * element.
	 */
	protected String qualifiedSource_ = null;
	protected String tslIssuerCountryCode = null;
	protected String serviceTypeStatus = null;
	protected String serviceTypeIdentifier = null;
	protected List<String> qualifiers = null;
	protected List<String> additionalServiceInformation = null;

	/**
	 * @return the dateOfVerification
	 */
	public Date getDateOfVerification() {
		return this.dateOfVerification;
	}

	/**
	 * @param dateOfVerification
	 *            the dateOfVerification to set
	 */
	protected void setDateOfVerification(Date dateOfVerification) {
		this.dateOfVerification = dateOfVerification;
	}

	/**
	 * Constructs an empty {@link at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult} instance.
	 */
	protected ASICCMSSignatureResult() {
	}

	/**
	 * Returns a two-character country code (in an appropriate form documented
	 * in [ISO3166-2]) of the country in which a trust service is established.
	 * 
	 * @return the String code.
	 */
	public String getIssuerCountryCode() {
		return issuerCountryCode;
	}

	/**
	 * Sets a two-character country code (in an appropriate form documented in
	 * [ISO3166-2]) of the country in which a trust service is established.
	 * 
	 * @param issuerCountryCode
	 *            the code to set.
	 */
	protected void setIssuerCountryCode(String issuerCountryCode) {
		this.issuerCountryCode = issuerCountryCode;
	}

	/**
	 * Returns the source of the secure signature creation device information.
	 * 
	 * @return the source.
	 */
	public String getSecureSignatureCreationDevice() {
		return secureSignatureCreationDevice;
	}

	/**
	 * Sets the source of the secure signature creation device information.
	 * 
	 * @param secureSignatureCreationDevice
	 *            the source to set.
	 */
	protected void setSecureSignatureCreationDevice(String secureSignatureCreationDevice) {
		this.secureSignatureCreationDevice = secureSignatureCreationDevice;
	}

	/**
	 * Sets the certificate check code.
	 * 
	 * @param certificateCheckCode
	 *            the check code to set.
	 */
	protected void setCertificateCheckCode(int certificateCheckCode) {
		this.certificateCheckCode = certificateCheckCode;
	}

	/**
	 * Sets the signature check code.
	 * 
	 * @param signatureCheckCode
	 *            the check code to set.
	 */
	protected void setSignatureCheckCode(int signatureCheckCode) {
		this.signatureCheckCode = signatureCheckCode;
	}

	/**
	 * Returns the certificate check code.
	 * 
	 * @return the certificate check code.
	 */
	public int getCertificateCheckCode() {
		return certificateCheckCode;
	}

	/**
	 * Returns the signature check code.
	 * 
	 * @return the signature check code.
	 */
	public int getSignatureCheckCode() {
		return signatureCheckCode;
	}

	/**
	 * Returns the MOA SS <code>VerifyCMSSignatureResponse</code> element.
	 * 
	 * @return the element.
	 */
	public Element getVerifyCMSSignatureResponse() {
		return verifyCMSSignatureResponse;
	}

	/**
	 * Returns the subject {@link Name}.
	 * 
	 * @return the subject {@link Name}.
	 */
	public Name getSubjectName() {
		return subjectName;
	}

	/**
	 * Sets the subject {@link Name}.
	 * 
	 * @param subjectName
	 *            the subject {@link Name}.
	 */
	protected void setSubjectName(Name subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Sets the issuer {@link Name}.
	 * 
	 * @param issuerName
	 *            the issuer {@link Name}.
	 */
	protected void setIssuerName(Name issuerName) {
		this.issuerName = issuerName;
	}

	/**
	 * Sets the serial number.
	 * 
	 * @param subjectSerialNumber
	 *            the serial number.
	 */
	protected void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
		this.subjectSerialNumber = subjectSerialNumber;
	}

	/**
	 * Sets the public authority flag.
	 * 
	 * @param publicAuthority
	 *            true if signed by a public authority, otherwise false.
	 */
	protected void setPublicAuthority(boolean publicAuthority) {
		this.publicAuthority = publicAuthority;
	}

	/**
	 * Returns the public authority code - defined in [OID].
	 * 
	 * @return the code.
	 */
	public String getPublicAuthorityCode() {
		return publicAuthorityCode;
	}

	/**
	 * Sets public authority code - defined in [OID].
	 * 
	 * @param publicAuthorityCode
	 *            the code to set.
	 */
	protected void setPublicAuthorityCode(String publicAuthorityCode) {
		this.publicAuthorityCode = publicAuthorityCode;
	}

	/**
	 * Sets the qualified certificate flag.
	 * 
	 * @param qualifiedCertificate
	 *            true if signed by a qualified certificate, otherwise false.
	 */
	protected void setQualifiedCertificate(boolean qualifiedCertificate) {
		this.qualifiedCertificate = qualifiedCertificate;
	}

	/**
	 * Returns true if signed by a public authority, otherwise false.
	 * 
	 * @return the public authority flag.
	 */
	public boolean isPublicAuthority() {
		return publicAuthority;
	}

	/**
	 * Returns true if signed by a qualified certificate, otherwise false.
	 * 
	 * @return the qualified certificate flag.
	 */
	public boolean isQualifiedCertificate() {
		return qualifiedCertificate;
	}

	/**
	 * Returns the certificate of the signer.
	 * 
	 * @return the certificate of the signer.
	 */
	public X509Certificate getSubjectCertificate() {
		return subjectCertificate;
	}

	/**
	 * Sets the certificate of the signer.
	 * 
	 * @param subjectCertificate
	 *            the certificate of the signer.
	 */
	protected void setSubjectCertificate(X509Certificate subjectCertificate) {
		this.subjectCertificate = subjectCertificate;
	}

	/**
	 * Returns the issuer {@link Name}.
	 * 
	 * @return the issuer {@link Name}.
	 */
	public Name getIssuerName() {
		return issuerName;
	}

	/**
	 * Returns the corresponding subject serial number.
	 * 
	 * @return the subject serial number.
	 */
	public BigInteger getSubjectSerialNumber() {
		return subjectSerialNumber;
	}

	/**
	 * Sets the MOA SS <code>VerifyCMSSignatureResponse</code> element.
	 * 
	 * @param verifyCMSSignatureResponse
	 *            the element.
	 */
	protected void setVerifyCMSSignatureResponse(
			Element verifyCMSSignatureResponse) {
		this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
	}

	/**
	 * Returns the CAdESFormCheckResult with the form check results.
	 * 
	 * @return the CAdESFormCheckResult object.
	 */
	public CAdESFormCheckResult getCAdESFormCheckResult() {
		return CAdESFormCheckResult;
	}

	/**
	 * Sets the CAdESFormCheckResult with the form check results.
	 * 
	 * @param CAdESFormCheckResult
	 *            the CAdESFormCheckResult object.
	 */
	public void setCAdESFormCheckResult(
			CAdESFormCheckResult CAdESFormCheckResult) {
		this.CAdESFormCheckResult = CAdESFormCheckResult;
	}

	/**
	 * Creates a new {@link at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult} instance with the result
	 * data of a MOA SS <code>VerifyCMSSignatureResponse</code> element.
	 * 
	 * @param verifyCMSSignatureResponse
	 *            the element.
	 * @throws VerifyCMSSignatureClientException
	 *             if the <code>SignerInfo</code> element can't be read or
	 *             parsed.
	 */
	protected ASICCMSSignatureResult(Element verifyCMSSignatureResponse,
			List<String> signedFiles) throws VerifyCMSSignatureClientException {
		// Set signed files
		this.signedFiles = signedFiles;

		// Thrown before the try block, so a null element surfaces as a NullPointerException and is
		// not wrapped in a VerifyCMSSignatureClientException.
		if (verifyCMSSignatureResponse == null) {
			throw new NullPointerException("Element must not be null.");
		}

		// create a special namespace node for look-up
		Element nsNode = XMLUtil.createEmptyDocument(true).createElement(
				"NamespaceNode");
		nsNode.setAttribute("xmlns:moa",
				"http://reference.e-government.gv.at/namespace/moa/20020822#");
		nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");

		Node child = null;
		try {
			if (verifyCMSSignatureResponse != null) {
				// read the X509Data of the <SignerInfo> element
				child = XPathAPI.selectSingleNode(
						verifyCMSSignatureResponse,
						"moa:SignerInfo/dsig:X509Data", nsNode);
				// Signer details are read only when SignerInfo/X509Data exists; the signing time,
				// check codes and form check results below are read regardless of it.
				if (child != null) {
					// extract X509 Subject DN
					Node x509SubjectNameNode = XPathAPI.selectSingleNode(child,
							"dsig:X509SubjectName/text()", nsNode);
					if (x509SubjectNameNode != null) {
						log.debug("Found X509 Subject DN: "
								+ x509SubjectNameNode.getNodeValue());
						// The subject text must be an RFC 2253 distinguished name; a parse error
						// aborts the whole parse.
						RFC2253NameParser rfcParser = new RFC2253NameParser(
								x509SubjectNameNode.getNodeValue());
						setSubjectName(rfcParser.parse());
					}

					// read the X509 serial number and the issuer name
					Node x509SerialNode = XPathAPI.selectSingleNode(child,
							"dsig:X509IssuerSerial", nsNode);
					if (x509SerialNode != null) {
						Node issuerNameNode = XPathAPI.selectSingleNode(
								x509SerialNode, "dsig:X509IssuerName/text()",
								nsNode);
						if (issuerNameNode != null) {
							log.debug("Found X509 Issuer DN: "
									+ issuerNameNode.getNodeValue());
							RFC2253NameParser rfcParser = new RFC2253NameParser(
									issuerNameNode.getNodeValue());
							setIssuerName(rfcParser.parse());
						}

						Node serialNode = XPathAPI.selectSingleNode(
								x509SerialNode, "dsig:X509SerialNumber/text()",
								nsNode);
						if (serialNode != null) {
							log.debug("Found X509 Serial: "
									+ serialNode.getNodeValue());
							// The serial is parsed as a decimal BigInteger; surrounding whitespace
							// or any non-digit text throws and aborts the whole parse.
							setSubjectSerialNumber(new BigInteger(serialNode
									.getNodeValue()));
						}
					}

					// Get the subjects certificate
					Node certificateNode = XPathAPI.selectSingleNode(child,
							"dsig:X509Certificate/text()", nsNode);
					if ((certificateNode) != null) {
						log.debug("Found X509 Certficate:");
						// Base64 text is ASCII, so the default charset yields the same bytes. If
						// the decoded bytes are not one complete certificate, the exception aborts
						// the whole parse.
						setSubjectCertificate(new X509Certificate(Utils
								.base64Decode(certificateNode.getNodeValue()
										.getBytes())));
					}

					// Test if PublicAuthority flag is set
					Node publicAuthorityNode = XPathAPI.selectSingleNode(child,
							"./moa:PublicAuthority", nsNode);
					// The presence of PublicAuthority alone sets the flag; its Code child is
					// optional and leaves the code null when missing.
					if (publicAuthorityNode != null) {
						log.debug("Found Public Authority");
						setPublicAuthority(true);

						// If public authority flag is set, get the
						// authority code
						Node authorityCodeNode = XPathAPI.selectSingleNode(
								publicAuthorityNode, "./moa:Code/text()",
								nsNode);
						if (authorityCodeNode != null) {
							log.debug("Found authority code: "
									+ authorityCodeNode.getNodeValue());
							setPublicAuthorityCode(authorityCodeNode
									.getNodeValue());
						}
					}

					// Read the QualifiedCertificate node to test if
					// certificate is issued as qualified certificate
					Node qualifiedCertificateNode = XPathAPI
							.selectSingleNode(child,
									"./moa:QualifiedCertificate", nsNode);
					// The flag depends only on element presence; the Source attribute is read
					// separately below and may be absent while the flag is true.
					if (qualifiedCertificateNode != null) {
						log.debug("Found Qualified Certificate");
						setQualifiedCertificate(true);
					}

					// Read the source of the QualifiedCertificate information
					qualifiedCertificateNode = XPathAPI.selectSingleNode(child,
							"./moa:QualifiedCertificate/@Source", nsNode);
					if (qualifiedCertificateNode != null) {
						log.debug("Found Qualified Certificate source: "
								+ qualifiedCertificateNode.getNodeValue());
						this.qualifiedSource_ = qualifiedCertificateNode
								.getNodeValue();
					}

					// Get the source of the SecureSignatureCreationDevice
					// information
					Node secureSignatureCreationDeviceNode = XPathAPI
							.selectSingleNode(child,
									"./moa:SecureSignatureCreationDevice/@Source",
									nsNode);
					if (secureSignatureCreationDeviceNode != null) {
						log.debug("Found SecureSignatureCreationDevice: "
								+ secureSignatureCreationDeviceNode
										.getNodeValue());
						this.secureSignatureCreationDevice = secureSignatureCreationDeviceNode
								.getNodeValue();
					}

					// Get the IssuerCountryCode node with the
					// two-character country code (in an
					// appropriate form documented in [ISO3166-2]) of the
					// country
					// in which the trust service is established.
					Node issuerCountryCodeNode = XPathAPI.selectSingleNode(
							child, "./moa:IssuerCountryCode/text()", nsNode);
					if (issuerCountryCodeNode != null) {
						log.debug("Found IssuerCountryCode: "
								+ issuerCountryCodeNode.getNodeValue());
						this.issuerCountryCode = issuerCountryCodeNode
								.getNodeValue();
					}

					String xpathRoot = "moa"; 
					Node tslInformationNode = XPathAPI.selectSingleNode(child,
						"./" + xpathRoot +":TSLInformation", nsNode);

					// TSL values are read only inside an existing TSLInformation element; each
					// missing child leaves its field null.
					if (tslInformationNode != null) {
						Node tslIssuerCountryCodeNode = XPathAPI
								.selectSingleNode(child,
										"./" + xpathRoot +":TSLInformation/" + xpathRoot + ":TSLIssuerCountryCode/text()",
										nsNode);
						if (tslIssuerCountryCodeNode != null) {
							log.debug("Found TSLIssuerCountryCode: "
									+ tslIssuerCountryCodeNode.getNodeValue());
							this.tslIssuerCountryCode = tslIssuerCountryCodeNode
									.getNodeValue();
						}

						Node serviceTypeStatusNode = XPathAPI
								.selectSingleNode(child,
										"./" + xpathRoot +":TSLInformation/" + xpathRoot + ":ServiceTypeStatus/text()",
										nsNode);
						if (serviceTypeStatusNode != null) {
							log.debug("Found ServiceTypeStatus: "
									+ serviceTypeStatusNode.getNodeValue());
							this.serviceTypeStatus = serviceTypeStatusNode
									.getNodeValue();
						}
						Node serviceTypeIdentifierNode = XPathAPI.selectSingleNode(
								child, "./" + xpathRoot +":TSLInformation/" + xpathRoot + ":ServiceTypeIdentifier/text()",
								nsNode);
						if (serviceTypeIdentifierNode != null) {
							log.debug("Found ServiceTypeIdentifier: "
									+ serviceTypeIdentifierNode.getNodeValue());
							this.serviceTypeIdentifier = serviceTypeIdentifierNode
									.getNodeValue();
						}

						// node() matches any child, including whitespace text, so the list is
						// created as soon as Qualifiers has any content and stays empty when no
						// Qualifier text is found. Without a Qualifiers child the field stays
						// null.
						Node qualifiersNode = XPathAPI.selectSingleNode(child,
								"./" + xpathRoot +":TSLInformation/" + xpathRoot + ":Qualifiers/node()", nsNode); // do not specify
																				// text() since
																				// we want to check if node exists
						if (qualifiersNode != null) {
							NodeList qualifierNodes = XPathAPI.selectNodeList(
									child, "./" + xpathRoot +":TSLInformation/" + xpathRoot + ":Qualifiers/" + xpathRoot + ":Qualifier/text()", nsNode);
							if (qualifierNodes != null) {
								qualifiers = new ArrayList<String>();
								for (int j = 0; j < qualifierNodes.getLength(); ++j) {
									Node qualifierNode = qualifierNodes.item(j);
									qualifiers.add(qualifierNode
											.getNodeValue());
									log.debug("Found qualifiers: " + qualifiers);
								}
							}
						}

						// Same rule as for the qualifiers: null when AdditionalServiceInformations
						// has no child node, otherwise a list in document order that may be empty.
						Node additionalServiceInformationNode = XPathAPI
								.selectSingleNode(child,
										"./" + xpathRoot +":TSLInformation/" + xpathRoot + ":AdditionalServiceInformations/node()",
										nsNode); // do not specify text() since
													// we want to check if
													// node exists
						if (additionalServiceInformationNode != null) {
							NodeList informationNodes = XPathAPI.selectNodeList(
									child,
									"./" + xpathRoot +":TSLInformation/" + xpathRoot + ":AdditionalServiceInformations/" + xpathRoot
											+ ":AdditionalServiceInformation/text()",
									nsNode);
							if (informationNodes != null) {
								additionalServiceInformation = new ArrayList<String>();
								for (int j = 0; j < informationNodes.getLength(); ++j) {
									Node informationNode = informationNodes.item(j);
									additionalServiceInformation
											.add(informationNode.getNodeValue());
									log.debug("Found additionalServiceInformation: "
											+ additionalServiceInformation);
								}
							}
						}
					}

				}

				// read the <SigningTime> element
				Node signingTimeNode = XPathAPI.selectSingleNode(
						verifyCMSSignatureResponse, "moa:SigningTime/text()",
						nsNode);
				if ((signingTimeNode) != null) {
					log.debug("Found signingTime: "
							+ signingTimeNode.getNodeValue());
					// The text must be in xs:dateTime form, otherwise the parse throws and the
					// whole result fails.
					Date signingTime = DatatypeConverter
							.parseDateTime(signingTimeNode.getNodeValue())
							.getTime();
					setSignatureDate(signingTime);
				}
				// Read the <SignatureCheck> element
				Node signatureCheckCodeNode = XPathAPI.selectSingleNode(
						verifyCMSSignatureResponse,
						"moa:SignatureCheck/moa:Code/text()", nsNode);

				if (signatureCheckCodeNode != null) {
					log.debug("Found Signature Check code: "
							+ signatureCheckCodeNode.getNodeValue());
					// Integer.parseInt rejects surrounding whitespace as well as non-numeric text;
					// without the element the code stays -1.
					setSignatureCheckCode(Integer
							.parseInt(signatureCheckCodeNode.getNodeValue()));
				}

				// The Name and Code lookups below pass no namespace node, so their prefix is
				// resolved against the response element itself; the children must carry the same
				// prefix as the response element.
				String prefix = verifyCMSSignatureResponse.getPrefix();

				if (prefix == null) {
					prefix = "";
				}

				// read all FormCheckResult elements
				NodeList formCheckResultList = XPathAPI.selectNodeList(
						verifyCMSSignatureResponse, "moa:FormCheckResult",
						nsNode);

				if ((formCheckResultList) != null) {
					for (int i = 0; i < formCheckResultList.getLength(); i++) {
						Node nameNode = XPathAPI.selectSingleNode(
								formCheckResultList.item(i), ("./" + prefix + ":Name"));
						Node codeNode = XPathAPI.selectSingleNode(
								formCheckResultList.item(i), ("./" + prefix + ":Code"));

						// A FormCheckResult lacking either Name or Code is skipped without notice.
						if ((codeNode != null) && (nameNode != null)) {
							log.debug("Found FormCheckResult: Name: "
									+ nameNode.getTextContent() + ", Code: "
									+ codeNode.getTextContent());
							// Results go into the instance created at field initialization; a
							// later setCAdESFormCheckResult call replaces them.
							CAdESFormCheckResult.setResult(
									nameNode.getTextContent(),
									codeNode.getTextContent());
						}
					}
				}

				// Read the <CertificateCheck> element
				Node certificateCheckCodeNode = XPathAPI.selectSingleNode(
						verifyCMSSignatureResponse,
						"moa:CertificateCheck/moa:Code/text()", nsNode);

				if (certificateCheckCodeNode != null) {
					log.debug("Found Certificate Check code: "
							+ certificateCheckCodeNode.getNodeValue());
					// Same rule as the signature check code: stays -1 when the element is absent,
					// and non-numeric text aborts the parse.
					setCertificateCheckCode(Integer
							.parseInt(certificateCheckCodeNode.getNodeValue()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new VerifyCMSSignatureClientException(e);
		}

		// Stored last, after all other fields were read.
		setVerifyCMSSignatureResponse(verifyCMSSignatureResponse);
	}

	@Override
	public String toString() {
		// Reflection lists every field, including the full certificate and the DOM element, so the
		// output can be long.
		return ToStringBuilder.reflectionToString(this);
	}

	public Date getSignatureDate() {
		return signatureDate;
	}

	public void setSignatureDate(Date signatureDate) {
		this.signatureDate = signatureDate;
	}

	public List<String> getSignedFiles() {
		return signedFiles;
	}

	public void setSignedFiles(List<String> signedFiles) {
		this.signedFiles = signedFiles;
	}

	public String getTslIssuerCountryCode() {
		return tslIssuerCountryCode;
	}

	public String getServiceTypeStatus() {
		return serviceTypeStatus;
	}

	public String getServiceTypeIdentifier() {
		return serviceTypeIdentifier;
	}

	public String getQualifiedSource() {
		return qualifiedSource_;
	}

	public List<String> getQualifiers() {
		return qualifiers;
	}

	public List<String> getAdditionalServiceInformation() {
		return additionalServiceInformation;
	}
}
