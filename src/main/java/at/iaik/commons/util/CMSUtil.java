package at.iaik.commons.util;

import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.internal.InternalLogger;
import at.iaik.commons.ldap.LDAPClient;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.metadata.CommonsIAIK;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.cms.attributes.SigningTime;
import iaik.smime.CompressedContent;
import iaik.smime.EncryptedContent;
import iaik.smime.PKCS10Content;
import iaik.smime.SMimeMultipart;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * This class provides utility methods in the field of Cryptographic Message
 * Syntax.
 */
public final class CMSUtil {

	/**
	 * Logging facility.
	 */
	private static final Logger LOG = Logger.getLogger(CMSUtil.class);

	/**
	 * MailCap entries provided by IAIK S/MIME - API.
	 */
	public static final String[] MAILCAP_ENTRIES = { //
			"multipart/signed;; x-java-content-handler=iaik.smime.signed_content", //
			"application/x-pkcs7-signature;; x-java-content-handler=iaik.smime.signed_content", //
			"application/x-pkcs7-mime;; x-java-content-handler=iaik.smime.encrypted_content", //
			"application/pkcs7-signature;; x-java-content-handler=iaik.smime.signed_content", //
			"application/pkcs7-mime;; x-java-content-handler=iaik.smime.encrypted_content", //
			"application/x-pkcs10;; x-java-content-handler=iaik.smime.pkcs10_content", //
			"application/pkcs10;; x-java-content-handler=iaik.smime.pkcs10_content" //
	};

	/**
	 * This field is true, if mailcap entries registered yet.
	 */
	private static boolean mailcapEntriesRegistered = false;

	/**
	 * Static initialization.
	 */
	static {
		// Shows library info
		CommonsIAIK.showLibraryInfo();
		// Runs when the class loads, so the IAIK content handlers are registered before any method
		// here asks JavaMail for message content. Without them, getContent would not return the
		// IAIK content objects that the checks below look for.
		registerMailcapEntries();
	}

	/**
	 * Registers IAIK S/MIME mailcap entries for handling smime content.
	 */
	public static void registerMailcapEntries() {
		// The flag is set before any entry is added, so later calls add nothing twice. That
		// includes explicit calls made after the static block has already run.
		if (!mailcapEntriesRegistered) {
			mailcapEntriesRegistered = true; // So that the entries are
			// registered only once
			LOG.debug("Registering mailcap entries...");
			// The cast requires the default command map to be a MailcapCommandMap; entries are
			// added to that shared instance.
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap
					.getDefaultCommandMap();
			// Register mailcap entries specified
			for (String entry : MAILCAP_ENTRIES) {
				LOG.debug("Adding \"" + entry + "\".");
				mc.addMailcap(entry);
			}
			// Installs the extended map as the process-wide default used by the JavaBeans
			// Activation Framework.
			CommandMap.setDefaultCommandMap(mc);
		}
	}

	/**
	 * Completes missing certificates of a signed content object by performing
	 * LDAP calls.
	 * 
	 * @param signedContent
	 *            The signed content to be completed.
	 * @param ldapClientFactory
	 *            The LDAP factory for creating an LDAP client.
	 * @throws LDAPException
	 */
	public static void completeMissingCertificatesByLDAP(
			SignedContent signedContent, LDAPClientFactory ldapClientFactory)
			throws LDAPException {
		MiscUtil.assertNotNull(signedContent, "Signed content");
		MiscUtil.assertNotNull(ldapClientFactory, "LDAP client factory");

		// Get signer infos
		SignerInfo[] signerInfos = signedContent.getSignerInfos();
		// Get certificates
		Certificate[] includedCertificates = signedContent.getCertificates();
		// Absent certificates count as an empty set, so the size check after the loop tells
		// whether LDAP added anything. Example: 2 included certificates and one signer missing its
		// certificate give a list of 3 to set; with nothing missing the content is left untouched.
		if (includedCertificates == null) {
			includedCertificates = new Certificate[0];
		}

		// Collected certificates are applied only once, after the loop. So lookups inside the loop
		// see only the originally included certificates, and an LDAPException from any signer
		// leaves the content's certificates unchanged.
		ArrayList<Certificate> certList = new ArrayList<Certificate>();
		certList.addAll(Arrays.asList(includedCertificates));

		// Loop through all signer infos
		for (int i = 0; i < signerInfos.length; i++) {

			// Get issuer and serial number
			IssuerAndSerialNumber issuerAndSerialNumber = getIssuerAndSerialNumber(signerInfos[i]);
			// A signer without a readable issuer and serial number is skipped with a warning and
			// gets no LDAP lookup.
			if (issuerAndSerialNumber != null) {

				// A CMSException from getCertificate is taken to mean the certificate is absent.
				// Only then is an LDAP client created, one per missing certificate, for that
				// certificate's issuer.
				try {
					// Method will throw exception if certificate is missing
					signedContent.getCertificate(issuerAndSerialNumber);
				} catch (CMSException e) {
					// Certificate does not exist
					// => Trying to retrieve certificate from LDAP
					LOG.info("Certificate for [ Serial: "
							+ issuerAndSerialNumber.getSerialNumber()
							+ ", Issuer: " + issuerAndSerialNumber.getIssuer()
							+ " ] was not included. Trying to get by LDAP.");

					// Create LDAP client
					LDAPClient client = ldapClientFactory
							.createClient(issuerAndSerialNumber.getIssuer());

					// Perform LDAP request
					X509Certificate certificate = client
							.retrieveCertificate(issuerAndSerialNumber
									.getSerialNumber());

					// Add certificate to signed content
					certList.add(certificate);

				}
			} else {
				// Issuer and serial number not obtainable
				LOG.warn("Unable to get signer identifier (issuer and serial number) #"
						+ (i + 1)
						+ ". Therefore certificate check cannot be performed.");
			}
		}

		// Certificate modified?
		if (certList.size() > includedCertificates.length) {
			// Convert certificate list to array
			Certificate[] allCertificates = new Certificate[certList.size()];
			allCertificates = certList.toArray(allCertificates);

			// Set complete certificate list
			signedContent.setCertificates(allCertificates);
		}

	}

	/**
	 * Completes missing certificates of the given signed data object by
	 * performing LDAP calls.
	 * 
	 * @param signedData
	 *            The signed data to be completed.
	 * @param ldapClientFactory
	 *            The LDAP factory for creating an LDAP client.
	 * @throws at.iaik.commons.ldap.LDAPException
	 */
	public static void completeMissingCertificatesByLDAP(
			SignedData signedData, LDAPClientFactory ldapClientFactory)
			throws LDAPException {
		MiscUtil.assertNotNull(signedData, "Signed data");
		MiscUtil.assertNotNull(ldapClientFactory, "LDAP client factory");

		// Get signer infos
		SignerInfo[] signerInfos = signedData.getSignerInfos();

		// Loop through all signer infos
		for (int i = 0; i < signerInfos.length; i++) {

			// Get issuer and serial number
			IssuerAndSerialNumber issuerAndSerialNumber = getIssuerAndSerialNumber(signerInfos[i]);
			if (issuerAndSerialNumber != null) {

				// Unlike the SignedContent variant, each fetched certificate is added at once. An
				// LDAPException partway through therefore leaves earlier additions in place.
				try {
					// Method will throw exception if certificate is missing
					signedData.getCertificate(issuerAndSerialNumber);
				} catch (CMSException e) {
					// Certificate does not exist
					// => Trying to retrieve certificate from LDAP
					LOG.info("Certificate for [ Serial: "
							+ issuerAndSerialNumber.getSerialNumber()
							+ ", Issuer: " + issuerAndSerialNumber.getIssuer()
							+ " ] was not included. Trying to get by LDAP.");

					// Create LDAP client
					LDAPClient client = ldapClientFactory
							.createClient(issuerAndSerialNumber.getIssuer());

					// Perform LDAP request
					X509Certificate certificate = client
							.retrieveCertificate(issuerAndSerialNumber
									.getSerialNumber());

					// Add certificate to signed data
					signedData.addCertificates(new Certificate[] { certificate });

				}
			} else {
				// Issuer and serial number not obtainable
				LOG.warn("Unable to get signer identifier (issuer and serial number) #"
						+ (i + 1)
						+ ". Therefore certificate check cannot be performed.");
			}
		}

	}

	/**
	 * This method is intended for identifying signed S/MIME content. The data
	 * is loaded as mime message and searched for signed content objects; if
	 * none is found, false is returned.
	 * 
	 * @param cmsData
	 *            The cms data to be analyzed.
	 * @return Returns true, if input stream contains CMS data.
	 * @throws at.iaik.commons.util.CMSUtilException
	 *             If unable to load CMS object.
	 */
	public static boolean isSignedSMime(InputStream cmsData)
			throws CMSUtilException {
		if (cmsData == null) {
			throw new NullPointerException("Inputstream must not be null.");
		}
		// Create mail session
		Properties properties = new Properties();
		// getDefaultInstance returns the shared default session; the empty properties take effect
		// only if no default session exists yet.
		Session session = Session.getDefaultInstance(properties);
		MimeMessage mimeMessage;
		try {
			// Load mime message
			mimeMessage = new MimeMessage(session, cmsData);
		} catch (MessagingException e) {
			// Input that cannot be parsed surfaces as a CMSUtilException with the
			// MessagingException as cause.
			throw new CMSUtilException(e);
		}
		return isSignedSMime(mimeMessage);
	}

	/**
	 * This method is intended for identifying signed S/MIME content. The data
	 * is loaded as mime message and searched for signed content objects; if
	 * none is found, false is returned.
	 * 
	 * @param rawCMSData
	 *            The cms data to be analyzed.
	 * @return Returns true, if raw date contains CMS data.
	 * @throws at.iaik.commons.util.CMSUtilException
	 */
	public static boolean isSignedSMime(byte[] rawCMSData)
			throws CMSUtilException {
		if (rawCMSData == null) {
			throw new NullPointerException("Input data must not be null.");
		}
		// Empty input is rejected here rather than being parsed as an empty message.
		if (rawCMSData.length == 0) {
			throw new IllegalArgumentException("Input data must not be empty.");
		}

		return isSignedSMime(new ByteArrayInputStream(rawCMSData));
	}

	/**
	 * Checks, if the specified mime message contains signed data.
	 * 
	 * @param mimeMessage
	 *            The mime message to be checked.
	 * @return Returns true, if the mime message contains signed data.
	 * @throws CMSUtilException
	 * @throws NullPointerException
	 *             If the given mime message is null.
	 */
	public static boolean isSignedSMime(final MimeMessage mimeMessage)
			throws CMSUtilException {
		// Arguments check
		if (mimeMessage == null) {
			throw new NullPointerException("Mimemessage must not be null.");
		}

		// Parse smime and return result
		List<SignedContent> result;
		try {
			result = extractSignedContents(mimeMessage);
		} catch (CMSUtilException e) {
			// The caught exception becomes the cause of a new CMSUtilException, so callers see one
			// extra level of wrapping.
			throw new CMSUtilException(e);
		}
		// True once at least one signed content that is not certs-only is found. Signatures inside
		// encrypted content never count, because encrypted parts are skipped unopened.
		return !result.isEmpty();
	}

	/**
	 * Checks, if the specified raw data contain mime data. This method is NOT
	 * intended for identifying CMS signed data. It simply checks for specific
	 * subclasses of javax.mail.Part.
	 * 
	 * @param inputStream
	 *            The stream to be examined.
	 * @return Returns true, if the content is one of the checked mime types.
	 * @throws MessagingException
	 *             Is thrown in case of illegal data.
	 * @throws IOException
	 */
	public static boolean isMime(final InputStream inputStream)
			throws MessagingException, IOException {
		if (inputStream == null) {
			throw new NullPointerException("Inputstream must not be null.");
		}

		// Create mail session
		Properties properties = new Properties();
		// Same shared default session as in isSignedSMime; parsing errors propagate as
		// MessagingException instead of being wrapped.
		Session session = Session.getDefaultInstance(properties);

		MimeMessage mimeMessage = new MimeMessage(session, inputStream);

		return isMime(mimeMessage);
	}

	/**
	 * Checks, if the specified raw data contain mime data. This method is NOT
	 * intended for identifying CMS signed data. It simply checks for specific
	 * subclasses of javax.mail.Part.
	 * 
	 * @param rawData
	 *            The raw data to be examined.
	 * @return Returns true, if the content is one of the checked mime types.
	 * @throws MessagingException
	 *             Is thrown in case of illegal data.
	 * @throws IOException
	 */
	public static boolean isMime(final byte[] rawData)
			throws MessagingException, IOException {
		if (rawData == null) {
			throw new NullPointerException("Input data must not be null.");
		}
		if (rawData.length == 0) {
			throw new IllegalArgumentException("Input data must not be empty.");
		}

		return isMime(new ByteArrayInputStream(rawData));
	}

	/**
	 * Checks, if the content of the specified mime message is mime data. This
	 * method is NOT intended for identifying CMS signed data! It simply checks
	 * for specific subclasses of javax.mail.Part.
	 * 
	 * @param mimeMessage
	 *            The mime message to be checked.
	 * @return Returns true, if the content is one of the checked mime types.
	 * @throws IOException
	 * @throws MessagingException
	 *             Is thrown in case of illegal data.
	 */
	public static boolean isMime(final MimeMessage mimeMessage)
			throws IOException, MessagingException {
		if (mimeMessage == null) {
			throw new NullPointerException("Mimemessage must not be null.");
		}

		// The class of the content depends on the mailcap handlers registered at class load, which
		// map S/MIME types to IAIK content objects.
		Object content = mimeMessage.getContent();
		LOG.debug("Content is instance of " + content.getClass().getName()
				+ ".");
		// Any multipart yields true, signed or not. A plain text body, which JavaMail returns as a
		// String, yields false.
		return content instanceof SignedContent
				|| content instanceof EncryptedContent
				|| content instanceof MimeMultipart
				|| content instanceof CompressedContent
				|| content instanceof PKCS10Content;
	}

	/**
	 * Returns the raw data of the given smime signed content.
	 * 
	 * @param signedContent
	 *            The smime signed content.
	 * @return Returns the raw data of this signed content object.
	 * @throws MessagingException
	 * @throws IOException
	 * @throws NullPointerException
	 *             If the given signed content is null.
	 */
	public static byte[] getRawData(final SignedContent signedContent)
			throws MessagingException, IOException {
		// Arguments check
		if (signedContent == null) {
			throw new NullPointerException("Signed content must not be null.");
		}

		// Output stream for writing raw data to
		ByteArrayOutputStream baOut = new ByteArrayOutputStream();
		// Write raw data into output stream
		signedContent.writeTo(baOut);
		return baOut.toByteArray();
	}

	/**
	 * Returns the signing time of a signer info specified by a signed content
	 * object and the corresponding CMS signator index. The first signator has
	 * index 1.
	 * 
	 * 
	 * @param signedContent
	 *            The signed content to retrieve signer infos from.
	 * @param signatorIndex
	 *            The signator index of the retrieved signing time. The first
	 *            signator has index 1.
	 * @return Returns the signing time (if available), otherwise null.
	 * @throws NullPointerException
	 *             If signed content is null.
	 */
	public static Date getSigningTime(final SignedContent signedContent,
			final int signatorIndex) {
		// Arguments check
		if (signedContent == null) {
			throw new NullPointerException("Signed content must not be null.");
		}

		// Get CMS signer infos from signed content
		SignerInfo[] signerInfos = signedContent.getSignerInfos();
		// Get signing time
		return getSigningTime(signerInfos, signatorIndex);
	}

	/**
	 * Returns the signing time of a signer info specified by the signer infos
	 * and the corresponding CMS signator index. The first signator has index 1.
	 * 
	 * 
	 * @param signerInfos
	 *            The signer infos to retrieve signing time from.
	 * @param signatorIndex
	 *            The signator index of the retrieved signing time. The first
	 *            signator has index 1.
	 * @return Returns the signing time (if available), otherwise null.
	 * @throws NullPointerException
	 *             If signer infos are null.
	 */
	public static Date getSigningTime(final SignerInfo[] signerInfos,
			final int signatorIndex) {
		// Arguments check
		if (signerInfos == null) {
			throw new NullPointerException("Signer infos must not be null.");
		}

		// Init result
		Date date = null;
		// signatorIndex is 1-based, so index 1 reads signerInfos[0]. An index below 1 or past the
		// last signer logs a warning and returns null.
		if (signatorIndex >= 1 && signatorIndex <= signerInfos.length) {
			// Get signer info
			date = getSigningTime(signerInfos[signatorIndex - 1]);
		} else {
			LOG.warn("Unable to find signer info #" + signatorIndex + ".");
		}
		return date;
	}

	/**
	 * Retrieves the signing time from the specified signer info. First signed
	 * and then unsigned attributes are scanned for a signing time attribute.
	 * 
	 * @param signerInfo
	 *            The signer info to get the signing time from.
	 * @return Returns the signing time attribute value (if present), otherwise
	 *         null.
	 */
	public static Date getSigningTime(final SignerInfo signerInfo) {
		// Arguments check
		MiscUtil.assertNotNull(signerInfo, "Signer info");

		// Init result
		Date date = null;

		// Get/search signing time attribute in signer info
		Attribute signingTimeAttribute = signerInfo
				.getSignedAttribute(ObjectID.signingTime);
		// Signed attributes take precedence. A value found only among unsigned attributes is not
		// covered by the signature.
		if (signingTimeAttribute == null) {
			// It's not present in signed attributes
			// => try and load from unsigned attributes
			signingTimeAttribute = signerInfo
					.getUnsignedAttribute(ObjectID.signingTime);
		}
		// Is it present at all?
		if (signingTimeAttribute != null) {
			// Try to load signing time
			try {
				// The attribute value is cast to SigningTime; a CodingException while decoding is
				// logged and null is returned.
				date = ((SigningTime) signingTimeAttribute.getAttributeValue())
						.get();
				LOG.debug("Signing time found: "
						+ DateTimeUtil.formatUTCDateTimeString(date) + ".");
			} catch (CodingException e) {
				LOG.error(e);
			}
		} else {
			LOG.debug("Unable to retrieve signing time attribute.");
		}
		return date;
	}

	/**
	 * Tries to load the issuer and the serial number from the specified signer
	 * info. This method logs the failure, if it is unable to load the
	 * IssuerAndSerialNumber from the specified signer info.
	 * 
	 * @param signerInfo
	 *            The signer info to get the issuer and the serial number from.
	 * @return Returns the issuer and serial number if available, otherwise null.
	 * @throws NullPointerException
	 *             If signer info is null.
	 */
	public static IssuerAndSerialNumber getIssuerAndSerialNumber(
			final SignerInfo signerInfo) {
		// Arguments check
		MiscUtil.assertNotNull(signerInfo, "Signer info");

		// Init result
		IssuerAndSerialNumber result = null;

		// Any exception, not only a parse error, is logged at info level and yields null. The LDAP
		// completion methods treat null as "this signer cannot be checked".
		try {
			// Get signer identifier
			ASN1Object asn1 = signerInfo.getSignerIdentifier()
					.toASN1Object();
			// Create issuer and serial number object
			result = new IssuerAndSerialNumber(asn1);
		} catch (Exception e) {
			LOG.info(e);
		}

		return result;
	}

	/**
	 * Returns the signing time of a signer info specified by the raw cms data
	 * and the corresponding CMS signator index. The first signator has index 1.
	 * 
	 * @param cmsData
	 *            The raw cms data to extract the signing time from.
	 * @param signatorIndex
	 *            The signator index of the retrieved signing time. The first
	 *            signator has index 1.
	 * @return Returns the signing time (if available), otherwise null.
	 * @throws CMSParsingException
	 *             Is thrown, if parsing of CMS data failed.
	 * @throws IOException
	 *             If reading data fails.
	 * @throws NullPointerException
	 *             If cms data is null.
	 */
	public static Date getSigningTime(final byte[] cmsData,
			final int signatorIndex) throws CMSParsingException, IOException {
		// Arguments check
		if (cmsData == null) {
			throw new NullPointerException("Raw cms data must not be null.");
		}

		// Parse CMS data
		SignedData signedData = new SignedData(new ByteArrayInputStream(cmsData));
		// Get CMS signer infos from signed data
		SignerInfo[] signerInfos = signedData.getSignerInfos();
		// Get signing time
		return getSigningTime(signerInfos, signatorIndex);
	}

	/**
	 * Checks, if a signed content object is implicitely signed or not. That is,
	 * if the CMS object is not of type multipart/signed. (cf. RFC-3851)
	 * 
	 * @param signedContent
	 *            The signed content to be checked.
	 * @return Returns true, if signed content is implicitely CMS signed.
	 * @throws ParseException
	 *             If mime type can not be parsed.
	 * @throws NullPointerException
	 *             if signed content is null.
	 */
	public static boolean isImplicit(final SignedContent signedContent)
			throws ParseException {
		// Arguments check
		if (signedContent == null) {
			throw new NullPointerException("Signed content must not be null.");
		}

		// Parse content type
		ContentType ct = new ContentType(signedContent.getContentType());
		// match compares only type and subtype and ignores parameters such as protocol or micalg.
		// Any other type, e.g. application/pkcs7-mime, counts as implicit.
		return !ct.match("multipart/signed");
	}

	/**
	 * Converts a given iaik.smime.SignedContent into a CMSSignedData object.
	 * handles implicit/explicit type of signature.
	 * 
	 * @param signedContent
	 *            The signed content object.
	 * @return Returns the CMS signed data.
	 * @throws CMSException
	 * @throws MessagingException
	 * @throws IOException
	 * @throws NullPointerException
	 *             If signed content is null.
	 */
	public static CMSSignedData getCMSSignedData(
			final SignedContent signedContent) throws CMSException,
			MessagingException, IOException {
		// Arguments check
		if (signedContent == null) {
			throw new NullPointerException("Signed content must not be null.");
		}

		// certs-only content holds no signed data and is refused here, matching the filter in
		// extractSignedContents.
		if (signedContent.getSMimeType().equals("certs-only")) {
			throw new CMSException("This message contains certificates only.");
		}

		// This placeholder is replaced in both branches below.
		CMSSignedData cmsSignedData = new CMSSignedData();

		// check for type of signature - implicit or explicit
		if (isImplicit(signedContent)) {
			LOG.debug("Signed content is implicitely signed.");
			// CMS object is implicit
			cmsSignedData = new CMSSignedData(getRawData(signedContent), // The CMS data, encoded.
					signedContent // explicitely given signed content, if available
			);
		} else { // explicit signature
			LOG.debug("Signed content is explicitely signed.");
			// The raw dump is built only when the internal logger is enabled, since getRawData
			// serialises the whole content on every call.
			if (InternalLogger.isEnabled()) {
				LOG.debug("Raw signed content = [\n"
						+ new String(getRawData(signedContent)) + " ]");
			}
			// prepare parsing, signature part is in a multipart
			SMimeMultipart smimeMultipart = new SMimeMultipart(
					new ByteArrayDataSource(getRawData(signedContent),
							"multipart/signed"));

			// Parsing of S/MIME parts MUST NOT be performed for CMS data
			smimeMultipart.checkForSMimeParts(false);

			// Body parts
			if (smimeMultipart.getCount() != 2) {
				throw new CMSException(
						"According to RFC-3851 there should be two body parts sharp.");
			}

			// two parts expected
			LOG.debug("Trying to retrieve signature part AND data object part...");
			// data part
			BodyPart mimePart = smimeMultipart.getBodyPart(0);
			// The data part is written together with its own MIME headers, because the signature
			// of a multipart/signed message covers the whole first body part, headers included.
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			mimePart.writeTo(baout);
			final byte[] rawCMSData = baout.toByteArray();

			// signature part
			BodyPart signaturePart = smimeMultipart.getBodyPart(1);
			// check content type
			ContentType signaturePartContentType = new ContentType(
					signaturePart.getContentType());
			// Both the standard and the older x- content type are accepted for the signature part.
			if (!signaturePartContentType.match("application/pkcs7-signature")
					&& !signaturePartContentType
							.match("application/x-pkcs7-signature")) {
				throw new CMSException(
						"Content type of signature part has to be \"application/pkcs7-signature\" "
								+ "or \"application/x-pkcs7-signature\" instead of \""
								+ signaturePart.getContentType() + "\".");
			}
			// create cms signed data object
			cmsSignedData = new CMSSignedData(IOUtil
					.loadBinaryFromInputStream(signaturePart.getInputStream()), // CMS signature data
					rawCMSData, // raw CMS data object
					signedContent // explicitely given signed content, if available
			);

		}
		// the following code is executed in both cases (implict/explicit
		// signature)
		LOG.debug("Successfully retrieved cms signed data: "
				+ cmsSignedData.toString(false));
		return cmsSignedData;
	}

	/**
	 * Returns all signed contents found within the hierarchy of
	 * cms/mime/email/... objects.
	 * 
	 * @param object
	 *            One of {@link Message}, {@link javax.mail.Part}, {@link Multipart},
	 *            {@link String}, SMIME object, byte[].
	 * @return Returns the signed content objects found.
	 * @throws CMSUtilException
	 */
	public static List<SignedContent> extractSignedContents(final Object object) throws CMSUtilException {

		// Init result
		ArrayList<SignedContent> result = new ArrayList<SignedContent>();
		
		// Start stop watch to measure CMS parsing time
		StopWatch sw = new StopWatch();
		sw.start();

		try {
			// A byte[] is parsed as a MIME message only at this top level; a byte[] met during
			// recursion falls into the warning branch.
			if (object instanceof byte[]) {
				LOG.debug("Found byte array. Trying to parse as Message...");
				extractSignedContents(new MimeMessage(Session
						.getDefaultInstance(new Properties()),
						new ByteArrayInputStream((byte[]) object)), result);
			} else {
				extractSignedContents(object, result);
			}
		} catch (Exception e) {
			// Any failure discards results gathered so far and is rethrown as CMSUtilException;
			// the elapsed time is then not logged.
			throw new CMSUtilException(e);
		}
		
		// Stop timer
		sw.stop();
		
		// Log time
		LOG.debug("CMS object parsing completed within " + sw.getTime() + " ms.");

		return result;

	}

	/**
	 * Examines the given current object from the hierarchy of cms/mime/smime/email objects.
	 * Signed content objects construct the result.
	 * 
	 * @param currentObject The current object to be examined. One of {@link Message}, {@link javax.mail.Part}, {@link Multipart}, {@link String}, SMIME object.
	 * @param result The result.
	 * @throws IOException
	 * @throws MessagingException
	 * @throws CMSException
	 */
	@SuppressWarnings("deprecation")
	private static void extractSignedContents(final Object currentObject,
			final List<SignedContent> result) throws IOException,
			MessagingException, CMSException {

		// currentObject must not be null. Each branch either recurses into contained content or
		// stops; encrypted content, certificate requests and strings end the descent.
		LOG.debug("Examining " + currentObject.getClass().getName() + "...");

		if (currentObject instanceof Message) {
			// examined object is a (MIME or S/MIME) message
			LOG.debug("Found message.");
			extractSignedContents(((Message) currentObject).getContent(),
					result);
		} else if (currentObject instanceof EncryptedContent) {
			// encrypted content is ignored
			LOG.debug("Found encrypted content. (ignoring)");
		} else if (currentObject instanceof SignedContent) {
			// found a signed content object
			LOG.debug("Found signed content.");
			SignedContent signedContent = (SignedContent) currentObject;

			// Signed contents that carry only certificates are left out of the result.
			if (signedContent.getSMimeType().equals("certs-only")) {
				// Signed content only contains certificates (and no signed
				// data)
				LOG.debug("This content contains only certificates! (ignoring)");
			} else {
				// Signed content is no list of certificates only
				LOG.debug("Content is signed.");
				result.add(signedContent);
			}
		} else if (currentObject instanceof PKCS10Content) {
			// found a certificate request - does not contain signed content,
			// hence, ignore it
			LOG.debug("Found certificate request. (ignoring)");
		} else if (currentObject instanceof String) {
			// string - ignore it
			LOG.debug("Found string. (ignoring)");
		} else if (currentObject instanceof Multipart) {
			// handle each part
			LOG.debug("Found multipart.");
			Multipart mp = (Multipart) currentObject;
			int count = mp.getCount();
			// Parts are visited in order, so signed contents appear in the result in the order
			// they occur in the message.
			for (int i = 0; i < count; i++) {
				// handle sub object
				extractSignedContents(mp.getBodyPart(i), result);
			}
		} else if (currentObject instanceof MimeBodyPart) {
			// handle mime body part
			LOG.debug("Mime body part found.");
			MimeBodyPart bp = (MimeBodyPart) currentObject;
			extractSignedContents(bp.getContent(), result);
		} else if (currentObject instanceof CompressedContent) {
			// handle compressed content
			LOG.debug("Compressed content found.");
			CompressedContent cc = (CompressedContent) currentObject;
			extractSignedContents(cc.getContent(), result);
		} else {
			LOG.warn("Found unhandled instance of "
					+ currentObject.getClass().getName() + ".");
		}
	}

	/**
	 * Utility class c'tor.
	 */
	private CMSUtil() {
		super();
	}

}
