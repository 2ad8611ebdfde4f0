package at.iaik.commons.webapp;

import at.iaik.commons.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.log4j.Logger;

/**
 * Simple implementation of an Http Proxy which lets you send HTTP requests
 * to a pre-defined URL. Received HTTP requests are processed by the
 * {@link #processRequest(String)} method and then forwarded to the
 * {@link #getPostURL()}.
 */
public abstract class HttpProxy extends HttpServlet {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Instance of logger. */
	private final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Safe method to read data from {@code inputStream}.
	 * 
	 * @param inputStream
	 *            Input stream to read from.
	 * @return Read data until EOF of {@code inputStream}.
	 * @throws IOException
	 *             in case of error.
	 */
	public static byte[] safeReadFromInputStream(InputStream inputStream)
			throws IOException {
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = -1;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until EOF and keeps the whole body in memory.
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		return outputStream.toByteArray();
	}

	/**
	 * Safe method to write {@code data} into {@code outputStream}.
	 * 
	 * @param data
	 *            Data to write to {@code outputStream}.
	 * @param outputStream
	 *            Stream to write {@code data} to.
	 * @throws IOException
	 *             in case of error.
	 */
	public static void safeWriteToOutputStream(byte[] data,
			OutputStream outputStream) throws IOException {
		IOUtil.writeInputStreamToOutputStream(new ByteArrayInputStream(data),
				outputStream);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// A GET is forwarded as a POST, using whatever body the GET request carries.
		doPost(req, resp);
	}

	/**
	 * Method to process the request.
	 * 
	 * @param request
	 *            Request to process.
	 */
	public abstract void processRequest(String request);

	/**
	 * Returns the url to post the request to.
	 * 
	 * @return URL to post the request to.
	 */
	public abstract String getPostURL();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		log.debug(this.getClass().getName() + " invoked.");
		// Retrieve request data.
		byte[] requestData = safeReadFromInputStream(req.getInputStream());
		// The decoded string is used only for logging and processRequest. The body that is
		// forwarded is the raw byte array, so processRequest cannot change what is sent.
		String requestString = new String(requestData, "UTF-8");
		log.debug("REQUEST = " + requestString);
		// Runs before any connection is made. If it throws, nothing is posted.
		processRequest(requestString);
		// Now send a POST request to our server url.
		HttpClient httpClient = new HttpClient();
		String url = getPostURL();
		PostMethod postMethod = new PostMethod(url);
		Enumeration headerNames = req.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = (String) headerNames.nextElement();
			// Need to get *all* headers.
			Enumeration headerValues = req.getHeaders(headerName);
			// Existing values are removed first and then all incoming values are added.
			// Multi-valued headers are copied whole instead of being merged with values already on
			// the method.
			postMethod.removeRequestHeader(headerName);
			while (headerValues.hasMoreElements()) {
				postMethod.addRequestHeader(headerName, (String) headerValues
						.nextElement());
			}
		}
		RequestEntity requestEntity = new ByteArrayRequestEntity(requestData);
		postMethod.setRequestEntity(requestEntity);

		try {
			httpClient.executeMethod(postMethod);
			// In HttpClient 3 this buffers the whole body, so the stream read below returns the
			// buffered copy. Only the body is passed back; the status and headers of the response
			// are not copied.
			String responseString = postMethod.getResponseBodyAsString();
			log.debug("RESPONSE = " + responseString);
			IOUtil.writeInputStreamToOutputStream(postMethod
					.getResponseBodyAsStream(), resp.getOutputStream());
		} finally {
			// Runs on success and on failure, so the connection is always released.
			postMethod.releaseConnection();
		}
	}
}
