package at.iaik.commons.pdfas;

import at.iaik.commons.data.DataPackage;
import at.iaik.commons.data.OneTimeIdStore;
import at.iaik.commons.util.MiscUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet sends previously stored data as http response.
 * 
 */
public class DataProviderServlet extends HttpServlet {

	/** UID. */
	private static final long serialVersionUID = 1L;

	/** Store for the generated PDFs. */
	private static OneTimeIdStore<DataPackage> store = new OneTimeIdStore<DataPackage>();

	public static final Logger LOG = Logger.getLogger(DataProviderServlet.class);

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET and POST are handled alike, so the id may arrive in the query string or in a form
		// body.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String idValue = req.getParameter(PDFASConnector.PDF_ID);
		MiscUtil.assertNotEmpty(idValue, PDFASConnector.PDF_ID);
		long id;
		try {
			// Non-numeric or out-of-range values such as "12a" are reported as
			// IllegalArgumentException; an unknown id is answered with 404 below.
			id = Long.parseLong(idValue);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid parameter value \""
					+ idValue + "\" for parameter \"" + PDFASConnector.PDF_ID
					+ "\". Number expected.");
		}
		LOG.debug("Found id \"" + id + "\".");
		// A null result means no data is held under this id (any more: each id is served once).
		DataPackage data = store.get(id);
		if (data == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Parameter value \""
					+ id
					+ "\" for parameter \""
					+ PDFASConnector.PDF_ID
					+ "\" does not match any stored " + PDFASConnector.PDF_ID
					+ ".");
			return;
		}
		LOG.debug("Found pdf. Sending pdf " + id + " as response...");
		data.sendAsResponse(resp);
	}

	/**
	 * Stores the data for later retrieval.
	 * 
	 * @param data
	 *            The data
	 * @return The id for retrieval.
	 */
	public static long put(DataPackage data) {
		// The store is static, so all servlet instances share it. The returned id is what a
		// request must send as PDF_ID to get this data back.
		return store.put(data);
	}
}
