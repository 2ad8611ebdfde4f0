package at.iaik.commons.pdfas;

import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.WebAppUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.log4j.Logger;

/**
 * Process the signed pdf (fetch the signed pdf by url and store it in the
 * attachment provided by the subclass).
 * 
 * Subclasses provide the attachment, the PDF-AS url and the redirection
 * after transmission of data.
 * 
 */
public abstract class ReturnSignedPDFServlet extends HttpServlet {

	/** UID. */
	private static final long serialVersionUID = 1L;

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(ReturnSignedPDFServlet.class);

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		LOG.debug("ReturnSignedPDFServlet invoked. Signed PDF can be fetched.");
		String pdfId = req.getParameter(PDFASConnector.PDF_ID);
		String pdfasSessionId = req.getParameter(PDFASConnector.PDFAS_SESSION_ID);
		String downloadPdfServlet = req.getParameter(PDFASConnector.PDF_URL);
		// pdf-id and pdf-url are required. The PDF-AS session id is optional.
		MiscUtil.assertNotEmpty(pdfId, PDFASConnector.PDF_ID);
		MiscUtil.assertNotEmpty(downloadPdfServlet, PDFASConnector.PDF_URL);
		String pdfasBaseUrl = MiscUtil.setSucceedingSlash(getPDFASConnectionURL(req));
		// Only the path comes from the request. The base url is supplied by the subclass.
		String downloadPdfServletUrl = pdfasBaseUrl + MiscUtil.removePrecedingSlash(downloadPdfServlet);
		if (MiscUtil.isNotEmpty(pdfasSessionId)) {
			LOG.debug("Optional " + PDFASConnector.PDFAS_SESSION_ID + " has been given (" + pdfasSessionId + ").");
			// The session id is URL-encoded and attached before the base check, so the checked
			// string is the one fetched, apart from the pdf-id query.
			downloadPdfServletUrl += ";jsessionid=" + URLEncoder.encode(pdfasSessionId, "UTF-8"); 
		}
		assertWithinBaseUrl(pdfasBaseUrl, downloadPdfServletUrl);
		LOG.debug("Trying to fetch signed pdf from \"" + downloadPdfServletUrl + "\".");
		// pdf-id is added as a query parameter after the check, so it is not part of the compared
		// url.
		URL queryUrl = WebAppUtil.appendURLParameter(new URL(downloadPdfServletUrl), new NameValuePair(PDFASConnector.PDF_ID, pdfId));
		byte[] signedPdfData = IOUtil.toByteArray(queryUrl.openStream());
		LOG.debug("PDF successfully retrieved.");
		// The attachment is obtained and filled only after the download succeeded. A failed fetch
		// throws before it is touched.
		Attachment signedPDF = getPDF(req);
		MiscUtil.assertNotNull(signedPDF, "Signed pdf");
		// An empty file name or mime type is only logged, not rejected.
		if (MiscUtil.isEmpty(signedPDF.getFileName())) {
			LOG.debug("Filename of signed pdf is empty.");
		}
		if (MiscUtil.isEmpty(signedPDF.getMimeType())) {
			LOG.debug("Mimetype of signed pdf is empty.");
		}
		signedPDF.setData(signedPdfData);
		String redirectURL = getRedirectURL(req);
		LOG.debug("Redirecting to \"" + redirectURL + "\".");
		resp.sendRedirect(redirectURL);
	}

	/**
	 * Normalizing resolves inner "a/../b" segments, but leading ".." segments survive it, hence
	 * the explicit path test. The base ends with a slash, so a sibling path such as "pdf-as2/"
	 * does not pass the prefix test for a base ending in "pdf-as/".
	 */
	private static void assertWithinBaseUrl(String baseUrl, String url) {
		try {
			URI base = new URI(baseUrl).normalize();
			URI target = new URI(url).normalize();
			String path = target.getPath();
			if (!target.toString().startsWith(base.toString())
					|| (path != null && (path.contains("/../") || path.endsWith("/..")))) {
				throw new IllegalArgumentException("Invalid parameter value for parameter \""
						+ PDFASConnector.PDF_URL + "\".");
			}
		} catch (URISyntaxException e) {
			// A url that cannot be parsed gets the same message as one outside the base.
			throw new IllegalArgumentException("Invalid parameter value for parameter \""
					+ PDFASConnector.PDF_URL + "\".", e);
		}
	}

	/**
	 * To be implemented: Tells the {@link ReturnSignedPDFServlet} where to
	 * redirect to after the signed pdf has been stored.
	 * 
	 * @param req
	 *            the input request holding the information to create the
	 *            redirection URL.
	 * @return the URL to redirect to
	 */
	public abstract String getRedirectURL(HttpServletRequest req);

	/**
	 * To be implemented: Tells the {@link ReturnSignedPDFServlet} where to
	 * store the signed pdf.
	 * 
	 * @param req
	 *            the input request holding the information to create the
	 *            storage data.
	 * @return the attachment pdf to be filled with data.
	 */
	public abstract Attachment getPDF(HttpServletRequest req);
	
	/**
	 * To be implemented: Tells the {@link ReturnSignedPDFServlet} the base
	 * url of PDF-AS to fetch the signed pdf from.
	 * 
	 * @param req
	 *            the input request.
	 * @return the base url of PDF-AS.
	 */
	public abstract String getPDFASConnectionURL(HttpServletRequest req);
}
