package at.iaik.commons.moa.sp.multipart.asic;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClient;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class is an implementation of the {@link MOAMultipartClient} for the
 * <code>VerifyASICSignatureRequest/Response</code>.
 * 
 */
public class VerifyASICSignatureClient extends MOAMultipartClient implements
		ValidData {

	/**
	 * Template for the <code>VerifyASICSignatureRequest</code>.<br/>
	 * <strong>Parameters:</strong>
	 * <ol>
	 * <li>The optional date of verification element</li>
	 * <li>The extended validation flag</li>
	 * <li>The base64 encoded ASIC signature</li>
	 * <li>The ASIC extension</li>
	 * <li>The TrustProfileID</li>
	 * </ol>
	 */
	private static final String TEMPLATE_VERIFY_ASIC_SIGNATURE_REQUEST_TEMPLATE =
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
					+ "<moa:VerifyASICSignatureRequest xmlns:moa=\"http://reference.e-government.gv.at/namespace/moa/20020822#\">"
					+ "{0}"
					+ "<moa:ExtendedValidation>{1}</moa:ExtendedValidation>" // {1}: extended
																// validation
																// yes / no
					+ "<moa:ASICSignature>{2}</moa:ASICSignature>"
					+ "<moa:ASICExtension>{3}</moa:ASICExtension>"
					+ "<moa:TrustProfileID>{4}</moa:TrustProfileID>"
					+ "</moa:VerifyASICSignatureRequest>"
					+ "</soapenv:Body></soapenv:Envelope>";

	/**
	 * Template for setting the signing time of the signature.<br/>
	 * <strong>Parameters:</strong>
	 * <ol>
	 * <li>The signing time.</li>
	 * </ol>
	 */
	private static final String TEMPLATE_1_SIGNING_TIME = 
		"<moa:DateTime>{0}</moa:DateTime>";

	/**
	 * The date of verification.
	 */
	private Date dateOfVerification = null;

	/**
	 * The ID of the used trust profile.
	 */
	private String trustProfileID = null;

	/**
	 * The asic signature data.
	 */
	private byte[] asicSignature = null;

	/**
	 * If true the signature will be parsed to get all certificates.
	 * The result will contain the result of an extended validation.
	 * 
	 */
	private boolean extendedValidation;
	
	/**
	 * The actual asic extension - e.g. ECC2 
	 */
	private String asicExtension;

	/**
	 * The Constructor.
	 * 
	 * @throws ClientException
	 *             This is a <em>checked</em> exception, thrown in super
	 *             classes.
	 */
	public VerifyASICSignatureClient() throws ClientException {
		super();
		// With these defaults the request carries false for extended validation until the setter
		// is called.
		this.trustProfileID = null;
		this.extendedValidation = false;
	}

	@Override
	public String generateRequest() throws MOAMultipartClientException {

		try {
			// Validation runs first, so no request is built without signature data or trust
			// profile ID; the failure is wrapped as a MOAMultipartClientException.
			this.validateData();
		} catch (InvalidDataException e) {
			throw new MOAMultipartClientException(e);
		}

		// MessageFormat treats single quotes as escape characters, so any literal apostrophe added
		// to the template must be doubled, or the text after it is not substituted.
		MessageFormat template = new MessageFormat(
				TEMPLATE_VERIFY_ASIC_SIGNATURE_REQUEST_TEMPLATE);

		Object[] args = new Object[5];

		// Without a date the first placeholder becomes empty and no DateTime element is sent.
		if (dateOfVerification != null) {
			args[0] = MessageFormat.format( // <moa:DateTime>{0}</moa:DateTime>
					TEMPLATE_1_SIGNING_TIME,
					DateTimeUtil.formatXMLDateTimeString(dateOfVerification));
		} else {
			args[0] = "";
		}

		// A boolean argument is printed as true or false, so the element always carries one of the
		// two; the constructor default is false.
		args[1] = this.extendedValidation;
		// Base64 output holds no XML-special characters, so it is inserted without escaping.
		args[2] = ConvertUtil.toBase64String(asicSignature);
		// Escaped because the extension and trust profile ID are inserted as element text;
		// validateData does not check the extension, so a missing one is sent empty.
		args[3] = StringEscapeUtils.escapeXml(StringUtils.defaultString(asicExtension));
		args[4] = StringEscapeUtils.escapeXml(this.trustProfileID);

		return template.format(args);
	}

	/**
	 * Sends the <code>VerifyASICSignatureRequest</code> to a MOA SL service
	 * endpoint specified by the <code>address</code> parameter.
	 * 
	 * @param address
	 *            the endpoint address.
	 * @return the {@link VerifyASICSignatureResponse} object.
	 * @throws VerifyASICSignatureClientException
	 */
	public VerifyASICSignatureResponse sendVerifyASICSignatureRequest(
			String address) throws VerifyASICSignatureClientException {

		VerifyASICSignatureResponse result = null;

		try {
			// Transport errors and failures while reading the response both become a
			// VerifyASICSignatureClientException.
			result = new VerifyASICSignatureResponse(sendRequest(address));
		} catch (Exception e) {
			throw new VerifyASICSignatureClientException(e);
		}

		return result;

	}

	/**
	 * Sends the <code>VerifyASICSignatureRequest</code> to a MOA SL service
	 * endpoint.
	 * 
	 * @return the {@link VerifyASICSignatureResponse} object.
	 * @throws VerifyASICSignatureClientException
	 * 
	 */

	public VerifyASICSignatureResponse sendVerifyASICSignatureRequest()
			throws VerifyASICSignatureClientException {

		// Uses the endpoint address held by the base client.
		return this.sendVerifyASICSignatureRequest(this.getEndpointAddress());
	}

	/**
	 * @param dateOfVerification
	 *            the dateOfVerification to set
	 */
	public void setDateOfVerification(Date dateOfVerification) {
		this.dateOfVerification = dateOfVerification;
	}

	/**
	 * Sets the ID of the trust profile that will be used for verification.
	 * 
	 * @param id
	 *            the ID of the profile.
	 */
	public void setTrustProfileID(String id) {
		this.trustProfileID = id;
	}


	/**
	 * Sets the ASIC signature to verify.
	 * 
	 * @param asicSignature
	 *            the data of the signature.
	 */
	public void setAsicSignature(byte[] asicSignature) {
		this.asicSignature = asicSignature;
	}

	
	public void setAsicExtension(String asicExtension) {
		this.asicExtension = asicExtension;
	}

	@Override
	public void validateData() throws InvalidDataException {

		// Only the signature and trust profile ID are required; the date, extension and extended
		// validation flag are optional.
		if (MiscUtil.isEmpty(this.asicSignature)) {
			throw new InvalidDataException(
					"ASIC signature data must not be null or empty.");
		}

		if (MiscUtil.isEmpty(this.trustProfileID)) {
			throw new InvalidDataException(
					"Trustprofile id must not be null or empty.");
		}
	}

	/**
	 * @return the extendedValidation
	 */
	public boolean isExtendedValidation() {
		return extendedValidation;
	}

	/**
	 * If true the signature will be parsed to get all certificates.
	 * The result will contain the result of an extended validation.
	 * 
	 * @param extendedValidation
	 *            the extendedValidation to set
	 */
	public void setExtendedValidation(boolean extendedValidation) {
		this.extendedValidation = extendedValidation;
	}

	@Override
	public String getSOAPAction() {
		return "VerifyASICSignatureAction";
	}

}
