package at.iaik.commons.util;

import asit.common.Utils;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.log4j.Logger;

/**
 * PDFUtil class. This is the main class used to retrieve meta information from
 * and/or create PDF documents.
 */
public final class PDFUtil {

	/**
	 * PDF Header
	 */
	private static final byte[] PDF_HEADER = new byte[] { 0x25, 0x50, 0x44, 0x46, 0x2D };

	/**
	 * the logger
	 */
	private static final Logger log = Logger.getLogger(PDFUtil.class);

	/**
	 * hide constructor.
	 */
	private PDFUtil() {
	}

	/**
	 * Test whether the given array starts with the PDF header ("%PDF-").
	 * 
	 * @param data
	 *            PDF data to test.
	 * @param compatibility
	 *            currently not evaluated.
	 * @return is PDF?
	 */
	public static boolean isPDF(byte[] data, boolean compatibility) {
		if (MiscUtil.isEmpty(data)) {
			return false;
		}

		// check the file header (%PDF-)
		if (data.length >= PDF_HEADER.length) {

			// we can read the header
			byte[] documentHeader = new byte[PDF_HEADER.length];
			System.arraycopy(data, 0, documentHeader, 0, documentHeader.length);

			if (Arrays.equals(documentHeader, PDF_HEADER)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Test whether the given array starts with the PDF header ("%PDF-").
	 * 
	 * @param data
	 *            PDF data to test.
	 * @return is PDF?
	 */
	public static boolean isPDF(byte[] data) {
		return isPDF(data, false);
	}

	/**
	 * Get names of Adobe signatures contained in PDF data.
	 * 
	 * @param inputStream
	 *            With PDF data containing Adobe signature
	 * @return Names of signatures contained in PDF data
	 * @throws IOException
	 */
	public static String[] getAdobeSignatureNames(InputStream inputStream)
			throws IOException {

		PdfReader reader = new PdfReader(inputStream);
		AcroFields af = reader.getAcroFields();
		List<String> signatureNames = af.getSignatureNames();

		return signatureNames == null ? new String[0]
				: signatureNames.toArray(new String[signatureNames
						.size()]);
	}

	/**
	 * Get number of Adobe signatures contained in PDF data.
	 * 
	 * @param inputStream
	 *            With PDF data containing Adobe signatures
	 * @return Number of signatures found
	 * @throws IOException
	 */
	public static int getNumberOfAdobeSignatures(InputStream inputStream)
			throws IOException {
		return getAdobeSignatureNames(inputStream).length;
	}

	/**
	 * Is PDF data signed by Adobe signatures?
	 * 
	 * @param inputStream
	 *            PDF data
	 * @return Is signed by Adobe signature?
	 * @throws IOException
	 */
	public static boolean isAdobeSigned(InputStream inputStream)
			throws IOException {
		return getNumberOfAdobeSignatures(inputStream) != 0;
	}

	/**
	 * This method creates a PDF document from its input arguments.
	 * 
	 * @param xml
	 *            the xml document.
	 * @param xsltfo
	 *            xsltfo file used for the transformation.
	 * @return the PDF document.
	 * @throws PDFException
	 *             parsing, configuration or transformation constraint anomalies.
	 */
	public static byte[] createPDF(byte[] xml, byte[] xsltfo)
			throws PDFException {
		return toPDF(xml, xsltfo);
	}

	/**
	 * This method takes an XML document and transforms that document into a PDF
	 * using the given XSLTFO provided. This is being achieved through use of the
	 * apache fop-core library.
	 * 
	 * @param xml
	 *            the xml document.
	 * @param xsltfo
	 *            xsltfo file used for the transformation.
	 * @return the PDF document.
	 * @throws PDFException
	 *             parsing, configuration or transformation constraint anomalies.
	 */
	public static byte[] toPDF(byte[] xml, byte[] xsltfo) throws PDFException {
		return toPDF(xml, xsltfo, null, false);
	}

	/**
	 * This method takes an XML document and transforms that document into a PDF
	 * using the given XSLTFO provided. This is being achieved through use of the
	 * apache fop-core library.
	 * 
	 * @param xml
	 *            the xml document.
	 * @param xsltfo
	 *            xsltfo file used for the transformation.
	 * @param configuration
	 *            the FOP configuration file (can be null, then fop.xconf from
	 *            the classpath is used)
	 * @param accessibility
	 *            whether the PDF shall be created to be accessible.
	 * @return the PDF document.
	 * @throws PDFException
	 *             parsing, configuration or transformation constraint anomalies.
	 */
	public static byte[] toPDF(byte[] xml, byte[] xsltfo, File configuration,
			boolean accessibility) throws PDFException {

		// assert preconditions.
		MiscUtil.assertNotNull(xml, "XML");
		MiscUtil.assertNotNull(xsltfo, "XSLTFO");

		// prepare things...
		ByteArrayOutputStream pdfOut = new ByteArrayOutputStream();
		ByteArrayInputStream xsltfoIn = new ByteArrayInputStream(xsltfo);
		ByteArrayInputStream xmlIn = new ByteArrayInputStream(xml);

		try {
			// log...
			log.debug("Starting pdf creation.");
			long startTime = System.currentTimeMillis();

			// fix Transformer factory implementation.
			System
					.setProperty("javax.xml.transform.TransformerFactory",
							"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

			// basic configuration ... note use of the xconf file.
			FopFactory fopFactory;
			if (configuration != null) {
				fopFactory = FopFactory.newInstance(configuration);
			} else {
				// read from the resource's stream, since a resource in a jar is no file
				URL configURL = PDFUtil.class.getClassLoader().getResource("fop.xconf");
				InputStream configStream = configURL.openStream();
				try {
					fopFactory = FopFactory.newInstance(configURL.toURI(), configStream);
				} finally {
					IOUtil.forceClose(configStream);
				}
			}

			// configuring FOP
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			foUserAgent.setAccessibility(accessibility);
			foUserAgent.setPdfUAEnabled(accessibility);
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent,
					pdfOut);

			// use the transformer factory provided by asit.common.Utils
			TransformerFactory factory = Utils.getTransformerFactory();
			Transformer transformer = factory
					.newTransformer(new StreamSource(xsltfoIn));

			// set parameters and do transformation.
			transformer.setParameter("versionParam", "2.0");
			Source src = new StreamSource(xmlIn);
			Result res = new SAXResult(fop.getDefaultHandler());
			transformer.transform(src, res);

			// assemble and return result.
			byte[] result = pdfOut.toByteArray();

			// logging, finish method.
			log.debug("PDF successfully created ("
					+ (System.currentTimeMillis() - startTime) + "ms).");
			return result;
		} catch (FOPException fopException) {
			throw new PDFException(fopException);
		} catch (TransformerConfigurationException transformerConfigurationException) {
			throw new PDFException(transformerConfigurationException);
		} catch (TransformerException transformerException) {
			transformerException.printStackTrace();
			throw new PDFException(transformerException);
		} catch (URISyntaxException exception) {
			exception.printStackTrace();
			throw new PDFException(exception);
		} catch (Exception exception) {
			// unexpected exception...
			throw new PDFException(exception);
		}
	}

}
