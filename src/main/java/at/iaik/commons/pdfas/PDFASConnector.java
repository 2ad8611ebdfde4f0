package at.iaik.commons.pdfas;

import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Holds the data important for the communication with PDF-AS.
 * 
 */
public class PDFASConnector {

	/* Logger. */
	private final Logger log = Logger.getLogger(PDFASConnector.class);

	/** Should the PDF be previewed ("true" or "false")? */
	public static final String PREVIEW = "preview";

	/** Connector type. */
	public static final String CONNECTOR = "connector";

	/** Datasource mode. */
	public static final String MODE = "mode";

	/** Signature type. */
	public static final String SIGNATURE_TYPE = "sig_type";

	/** Inline flag. */
	public static final String INLINE = "inline";
	
	/** Filename of the pdf. */
	public static final String FILENAME = "filename";
	
	/** Source URL of the PDF. */
	public static final String PDF_URL = "pdf-url";

	/** Id of the PDF. */
	public static final String PDF_ID = "pdf-id";

	/** Number of bytes of the PDF datasource. */
	public static final String FILE_LENGTH = "num-bytes";

	/** URL of the invoking application. */
	public static final String INVOKE_APP_URL = "invoke-app-url";

	/**
	 * URL of the invoking application to be used when an error in the signing
	 * process occurs.
	 * */
	public static final String INVOKE_APP_ERROR_URL = "invoke-app-error-url";

	/**
	 * Session id of PDF-AS, used by the ReturnSignedPDFServlet when fetching
	 * the signed pdf.
	 */
	public static final String PDFAS_SESSION_ID = "pdfas-session-id";

	/**
	 * Application session id (generated in the customer application).
	 */
	public static final String SESSION_ID = "session-id";

	/**
	 * x-position of the signature field in pdf coordinates.
	 * 
	 * @see #SIGNATURE_TYPE
	 */
	public static final String SIG_POS_X = "sig-pos-x";

	/**
	 * y-position of the signature field in pdf coordinates.
	 * 
	 * @see #SIGNATURE_TYPE
	 */
	public static final String SIG_POS_Y = "sig-pos-y";

	/**
	 * The page where the signature field should be placed.
	 * 
	 * @see #SIGNATURE_TYPE
	 */
	public static final String SIG_POS_P = "sig-pos-p";

	/**
	 * Language attribute to be used in the user interface of PDF-AS.
	 */
	public static final String LOCALE = "locale";

	/* Should we present a preview by web? */
	private Boolean preview;

	/* Connection type. */
	private ConnectorType connectorType;

	/* Mode of handling the source pdf. */
	private String mode;

	/* Type of signature. */
	private String signatureType;

	/* Value of the inline parameter. */
	private Boolean inline;

	/* URL of the source pdf. */
	private String pdfUrl;

	/* Unique id of the source pdf. */
	private Long pdfId;

	/* The source pdf. */
	private Attachment pdf;
	
	/* URL of the invoking application. */
	private String invokeAppUrl;

	/* Place, where an error can be redirected to. */
	private String invokeAppErrorUrl;

	/* Artificial session id. */
	private String sessionId;

	/* X of signature position within pdf. */
	private String signaturePositionX;

	/* Y of signature position within pdf. */
	private String signaturePositionY;

	/* Page where signature field should be placed. */
	private String signaturePositionP;

	/* Locale to use. */
	private Locale locale;

	/* PDFAS url to handle the connection between customer app and PDFAS. */
	private String pdfasUrl;

	/* Servlet url for signing and previewing the pdf. */
	private String signServlet;

	/* Servlet url for retrieving the finished pdf. */
	private String retrieveServlet;
	
	/**
	 * Only the file name and the byte count of this attachment go into the sign url. The data
	 * itself is not sent there.
	 */
	public Attachment getPdf() {
		return pdf;
	}

	public void setPdf(Attachment pdf) {
		this.pdf = pdf;
	}
	
	public String getPdfasUrl() {
		return pdfasUrl;
	}

	public void setPdfasUrl(String pdfasUrl) {
		this.pdfasUrl = pdfasUrl;
	}

	public String getSignServlet() {
		return signServlet;
	}

	public void setSignServlet(String signServlet) {
		this.signServlet = signServlet;
	}

	public String getRetrieveServlet() {
		return retrieveServlet;
	}

	public void setRetrieveServlet(String retrieveServlet) {
		this.retrieveServlet = retrieveServlet;
	}

	public ConnectorType getConnectorType() {
		return connectorType;
	}

	public void setConnectorType(ConnectorType connectorType) {
		this.connectorType = connectorType;
	}

	public String getMode() {
		return mode;
	}

	public String getInvokeAppErrorUrl() {
		return invokeAppErrorUrl;
	}

	public void setInvokeAppErrorUrl(String invokeAppErrorUrl) {
		this.invokeAppErrorUrl = invokeAppErrorUrl;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public Long getPdfId() {
		return pdfId;
	}

	public void setPdfId(Long pdfId) {
		this.pdfId = pdfId;
	}

	public Boolean getPreview() {
		return preview;
	}

	public void setPreview(Boolean preview) {
		this.preview = preview;
	}

	public Boolean getInline() {
		return inline;
	}

	public void setInline(Boolean inline) {
		this.inline = inline;
	}

	public String getInvokeAppUrl() {
		return invokeAppUrl;
	}

	public void setInvokeAppUrl(String invokeAppUrl) {
		this.invokeAppUrl = invokeAppUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSignaturePositionX() {
		return signaturePositionX;
	}

	public void setSignaturePositionX(String signaturePositionX) {
		this.signaturePositionX = signaturePositionX;
	}

	public String getSignaturePositionY() {
		return signaturePositionY;
	}

	public void setSignaturePositionY(String signaturePositionY) {
		this.signaturePositionY = signaturePositionY;
	}

	public String getSignaturePositionP() {
		return signaturePositionP;
	}

	public void setSignaturePositionP(String signaturePositionP) {
		this.signaturePositionP = signaturePositionP;
	}

	/**
	 * Converts the contained information to a url calling the servlet
	 * {@link PDFASConnector#retrieveServlet}.
	 * 
	 * @return the url for retrieving the pdf.
	 */
	public String toRetrievePDFUrl() {
		// The retrieve url carries no parameters. Callers add whatever PDF-AS expects.
		MiscUtil.assertNotEmpty(pdfasUrl, "pdfasUrl");
		MiscUtil.assertNotEmpty(retrieveServlet, "retrievePDFServlet");
		// The base gets a trailing slash and the servlet path loses its leading one, so the two
		// join with a single separator.
		String retrieveServletUrl = MiscUtil.setSucceedingSlash(pdfasUrl)
				+ MiscUtil.removePrecedingSlash(retrieveServlet);
		return retrieveServletUrl;
	}

	/**
	 * Converts the contained information to a url calling the servlet
	 * {@link PDFASConnector#signServlet}.
	 * 
	 * @return the url for starting the signing process.
	 */
	public String toSignPDFURL() {
		MiscUtil.assertNotEmpty(pdfasUrl, "pdfasUrl");
		MiscUtil.assertNotEmpty(signServlet, "signServlet");
		// Every property is optional: a null value is left out of the query rather than sent
		// empty. Missing core properties are logged at warn level, while the signature position
		// and locale are logged only at debug.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (preview != null) {
			// Boolean values are sent as "true" or "false".
			params.add(new NameValuePair(PREVIEW, String.valueOf(preview)));
		} else {
			log.warn("Property \"preview\" has not been set.");
		}
		if (connectorType != null) {
			params.add(new NameValuePair(CONNECTOR, connectorType.getId()));
		} else {
			log.warn("Property \"connector\" has not been set.");
		}
		if (mode != null) {
			params.add(new NameValuePair(MODE, mode));
		} else {
			log.warn("Property \"mode\" has not been set.");
		}
		if (signatureType != null) {
			params.add(new NameValuePair(SIGNATURE_TYPE, signatureType));
		} else {
			log.warn("Property \"signatureType\" has not been set.");
		}
		if (inline != null) {
			params.add(new NameValuePair(INLINE,
					String.valueOf(inline)));
		} else {
			log.warn("Property \"inline\" has not been set.");
		}
		// File name and length are added together or not at all. The length is the byte count,
		// e.g. 2048 bytes of data send num-bytes=2048.
		if (MiscUtil.isNotEmpty(pdf)) {
			params.add(new NameValuePair(FILENAME, pdf.getFileName()));
			params.add(new NameValuePair(FILE_LENGTH, String.valueOf(pdf.getData().length)));
		} else {
			log.warn("Property \"pdf\" has not been set.");
		}
		if (pdfUrl != null) {
			params.add(new NameValuePair(PDF_URL, pdfUrl));
		} else {
			log.warn("Property \"pdfUrl\" has not been set.");
		}
		if (pdfId != null) {
			// Sent as a decimal number, the form DataProviderServlet parses back with
			// Long.parseLong.
			params.add(new NameValuePair(PDF_ID, String.valueOf(pdfId)));
		} else {
			log.warn("Property \"pdfId\" has not been set.");
		}
		if (invokeAppUrl != null) {
			params.add(new NameValuePair(INVOKE_APP_URL, invokeAppUrl));
		} else {
			log.warn("Property \"invokeAppUrl\" has not been set.");
		}
		if (invokeAppErrorUrl != null) {
			params.add(new NameValuePair(INVOKE_APP_ERROR_URL, invokeAppErrorUrl));
		} else {
			log.warn("Property \"invokeAppErrorUrl\" has not been set.");
		}
		if (sessionId != null) {
			params.add(new NameValuePair(SESSION_ID, sessionId));
		} else {
			log.warn("Property \"sessionId\" has not been set.");
		}
		// Position values are passed on as given, without checking that they are numbers.
		if (signaturePositionX != null) {
			params.add(new NameValuePair(SIG_POS_X, signaturePositionX));
		} else {
			log.debug("Property \"signaturePositionX\" has not been set.");
		}
		if (signaturePositionY != null) {
			params.add(new NameValuePair(SIG_POS_Y, signaturePositionY));
		} else {
			log.debug("Property \"signaturePositionY\" has not been set.");
		}
		if (signaturePositionP != null) {
			params.add(new NameValuePair(SIG_POS_P, signaturePositionP));
		} else {
			log.debug("Property \"signaturePositionP\" has not been set.");
		}
		if (locale != null) {
			// Locale.toString uses the underscore form, e.g. "de_AT".
			params.add(new NameValuePair(LOCALE, locale.toString()));
		} else {
			log.debug("Property \"locale\" has not been set.");
		}
		String signServletUrl = MiscUtil.setSucceedingSlash(pdfasUrl)
				+ MiscUtil.removePrecedingSlash(signServlet);
		// Names and values are form-encoded in UTF-8 and joined with "&" in the order added. A
		// session id "a b" becomes "session-id=a+b".
		String urlParams = EncodingUtil.formUrlEncode(params.toArray(new NameValuePair[params.size()]), "UTF-8");
		// With no parameters set, the url ends at the servlet path without a "?".
		if (MiscUtil.isNotEmpty(urlParams)) {
			signServletUrl += "?" + urlParams; 
		}
		log.debug("URL for PDFAS-Connector is: \"" + signServletUrl + "\"");
		return signServletUrl;
	}

	public String toString() {
		return new ToStringBuilder(this).append("pdfasUrl", pdfasUrl).append(
				"signServlet", signServlet).append("retrieveServlet",
				retrieveServlet).append("connector", connectorType).append(
				"pdf", pdf).append("inline", inline).append("invokeAppUrl",
				invokeAppUrl).append("invokeAppErrorUrl", invokeAppErrorUrl)
				.append("locale", locale).append("mode", mode).append("pdfId",
						pdfId).append("pdfUrl", pdfUrl).append("preview",
						preview).append("sessionId", sessionId).append(
						"signaturePositionP", signaturePositionP).append(
						"signaturePositionY", signaturePositionY).append(
						"signaturePositionX", signaturePositionX).append(
						"signatureType", signatureType).toString();
	}
}
