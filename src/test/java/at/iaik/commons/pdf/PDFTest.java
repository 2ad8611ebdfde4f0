/*
 * Tests PDF handling end to end. PDFUtil renders a fixed XML letter through an XSL-FO stylesheet,
 * PdfSigner adds signatures whose count and names are read back, and PDFASUtil signs with the
 * PDF-AS library from the test configuration folder. The start method brings up a PDFASWebServer
 * and an embedded Tomcat serving src/test/services-webapp, and stop shuts both down. In the web
 * round trip, PDFASConnector builds the sign URL, and the PDF is fetched once from
 * DataProviderServlet. The signed result then arrives in ReturnSigned, whose static SIGNED list
 * lets the test read it.
 */
package at.iaik.commons.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.startup.Embedded;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import at.iaik.commons.TestCrypto;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.example.Example;
import at.iaik.commons.pdfas.ConnectorType;
import at.iaik.commons.pdfas.DataProviderServlet;
import at.iaik.commons.pdfas.PDFASConnector;
import at.iaik.commons.pdfas.ReturnSignedPDFServlet;
import at.iaik.commons.util.PDFASUtil;
import at.iaik.commons.util.PDFUtil;
import at.iaik.commons.webapp.Http;
import at.knowcenter.wag.deprecated.egov.egiz.sig.SignatureTypeDefinition;
import stubs.pdf.PdfSigner;
import stubs.servers.PDFASWebServer;

/**
 * PDF creation and signature names, PDF-AS signing with the library and with PDF-AS web (the
 * servlets in Tomcat 6 embedded, against the stand-in PDF-AS web server).
 */
public class PDFTest {

  /**
   * Input for the stylesheet; the rendered page must show its single to element after "Dear ".
   */
  private static final String XML = "<letter><to>Max Muster</to></letter>";

  /**
   * One A4 page sequence with a single block, whose value-of pulls /letter/to into the text that
   * PdfTextExtractor later reads back.
   */
  private static final String FO = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
      + " xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:template match='/'><fo:root><fo:layout-master-set>"
      + "<fo:simple-page-master master-name='A4' page-height='29.7cm' page-width='21cm'><fo:region-body/>"
      + "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='A4'>"
      + "<fo:flow flow-name='xsl-region-body'><fo:block>Dear <xsl:value-of select='/letter/to'/></fo:block></fo:flow>"
      + "</fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

  /**
   * PDF-AS configuration folder taken from the classpath resource /pdfas; the library tests use it
   * and it is also given to PDFASWebServer.
   */
  private static File pdfasDir;

  private static PDFASWebServer pdfas;

  /**
   * Embedded Tomcat serving the test webapp, started by Example.start.
   */
  private static Embedded tomcat;

  private static String app;

  /** The application's part: where the signed PDF goes and where the user continues. */
  public static class ReturnSigned extends ReturnSignedPDFServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Static because the container creates the servlet instance. Each getPDF call appends the
     * attachment it returns, created without data, and the round trip later expects the signed PDF
     * in the last entry.
     */
    static final List<Attachment> SIGNED = new ArrayList<Attachment>();

    public String getRedirectURL(HttpServletRequest req) {
      // Relative to the context path; the round trip checks that the final redirect ends with
      // /app/done.
      return req.getContextPath() + "/done";
    }

    public Attachment getPDF(HttpServletRequest req) {
      Attachment attachment = new Attachment("signed.pdf", "application/pdf", null);
      SIGNED.add(attachment);
      return attachment;
    }

    public String getPDFASConnectionURL(HttpServletRequest req) {
      // Reads the static pdfas field, so start must set it before any request reaches this
      // servlet.
      return pdfas.getURL();
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    // The /pdfas resource must exist on the classpath as a directory, and toURI turns it into a
    // File.
    pdfasDir = new File(PDFTest.class.getResource("/pdfas").toURI());
    pdfas = new PDFASWebServer(0, pdfasDir);
    // The port is picked before Tomcat starts, so app can be built from it, while the PDF-AS
    // server takes 0 and picks its own.
    int port = Http.freePort();
    app = "http://127.0.0.1:" + port + Example.CONTEXT;
    tomcat = Example.start(port, "src/test/services-webapp", null);
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    pdfas.stop();
  }

  private static byte[] createPDF() throws Exception {
    return PDFUtil.createPDF(XML.getBytes("UTF-8"), FO.getBytes("UTF-8"));
  }

  @Test
  public void createsPDFFromXSLFO() throws Exception {
    byte[] pdf = createPDF();
    assertTrue(PDFUtil.isPDF(pdf));
    // The class name is the assertion message; the letter must render to exactly one page.
    assertTrue(PdfReader.class.getName(), new PdfReader(pdf).getNumberOfPages() == 1);
    assertEquals("Dear Max Muster", new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1).trim());
    // A minimal FOP configuration is written to a temp file to exercise the toPDF overload that
    // takes a configuration file and a flag.
    File configuration = File.createTempFile("fop", ".xconf");
    configuration.deleteOnExit();
    Files.write(configuration.toPath(), "<fop version='1.0'/>".getBytes("UTF-8"));
    assertTrue(PDFUtil.isPDF(PDFUtil.toPDF(XML.getBytes("UTF-8"), FO.getBytes("UTF-8"), configuration, true)));
    // isPDF with the extra flag still rejects plain text, and an empty array is rejected too.
    assertFalse(PDFUtil.isPDF("no pdf".getBytes(), true));
    assertFalse(PDFUtil.isPDF(new byte[0]));
    try {
      // XML that is not well-formed makes toPDF throw PDFException.
      PDFUtil.toPDF("<letter".getBytes(), FO.getBytes("UTF-8"));
      fail();
    } catch (at.iaik.commons.util.PDFException expected) {
    }
  }

  @Test
  public void adobeSignatureNames() throws Exception {
    byte[] unsigned = createPDF();
    // Each call gets a fresh ByteArrayInputStream because reading uses up a stream.
    assertFalse(PDFUtil.isAdobeSigned(new ByteArrayInputStream(unsigned)));
    KeyPair keys = TestCrypto.keyPair();
    byte[] signed = PdfSigner.sign(unsigned, keys.getPrivate(), TestCrypto.selfSigned("CN=Signer", keys), "test");
    assertTrue(PDFUtil.isAdobeSigned(new ByteArrayInputStream(signed)));
    assertEquals(1, PDFUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(signed)));
    assertEquals(1, PDFUtil.getAdobeSignatureNames(new ByteArrayInputStream(signed)).length);
  }

  @Test
  public void pdfasLibrarySigning() throws Exception {
    // The configuration defines two signature profiles, with AMTSSIGNATURBLOCK_DE first.
    List<SignatureTypeDefinition> profiles = PDFASUtil.getProfiles(pdfasDir.getPath() + "/");
    assertEquals(2, profiles.size());
    assertEquals("AMTSSIGNATURBLOCK_DE", profiles.get(0).getType());
    // applyPDFAS must leave the user.dir system property as it was, both after a successful
    // signing and after one that fails, so the value is saved here and compared afterwards.
    String userDir = System.getProperty("user.dir");
    byte[] signed = PDFASUtil.applyPDFAS(createPDF(), pdfasDir.getPath(), "binary", "SIGNATURBLOCK_DE");
    assertEquals(userDir, System.getProperty("user.dir"));
    assertEquals(1, PDFASUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(signed)));
    try {
      // The mode "detachedtextual" is rejected with IllegalArgumentException, while "binary" above
      // gives one signature.
      PDFASUtil.applyPDFAS(createPDF(), pdfasDir.getPath(), "detachedtextual", "SIGNATURBLOCK_DE");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // Input that is not a PDF makes applyPDFAS throw PDFException.
      PDFASUtil.applyPDFAS("no pdf".getBytes(), pdfasDir.getPath(), "textual", "SIGNATURBLOCK_DE");
      fail();
    } catch (at.iaik.commons.util.PDFException expected) {
      assertEquals(userDir, System.getProperty("user.dir"));
    }
  }

  @Test
  public void pdfasWebRoundTrip() throws Exception {
    // Starts a new Http session before the request chain below, which reads Http.status and
    // Http.last after each get.
    Http.newSession();
    byte[] unsigned = createPDF();
    Attachment pdf = new Attachment("letter.pdf", "application/pdf", unsigned);
    // Registers the PDF with DataProviderServlet and returns the id that is later passed as pdf-id
    // to fetch it.
    long id = DataProviderServlet.put(pdf);
    PDFASConnector connector = new PDFASConnector();
    connector.setPdfasUrl(pdfas.getURL() + "/");
    connector.setSignServlet("/" + PDFASWebServer.SIGN);
    connector.setRetrieveServlet(PDFASWebServer.SIGNED_PDF);
    connector.setConnectorType(ConnectorType.MOA);
    connector.setSignatureType("SIGNATURBLOCK_DE");
    connector.setPdf(pdf);
    connector.setPdfUrl(app + "/pdfas/data");
    connector.setPdfId(id);
    connector.setInvokeAppUrl(app + "/pdfas/return");
    // The sign URL carries the connector, signature type, file name and byte count as query
    // parameters; only the part up to num-bytes= is checked.
    String signURL = connector.toSignPDFURL();
    assertTrue(signURL, signURL.startsWith(pdfas.getURL() + "/Sign?connector=moa&sig_type=SIGNATURBLOCK_DE&filename=letter.pdf&num-bytes="));
    assertEquals(pdfas.getURL() + "/GetSignedPDF", connector.toRetrievePDFUrl());

    // The first get is redirected with 302. Following its Location passes through the return
    // servlet and ends in a redirect to the application's done page.
    Http.get(signURL);
    assertEquals(302, Http.status);
    Http.get(Http.last.getHeaderField("Location"));
    assertEquals(302, Http.status);
    assertTrue(Http.last.getHeaderField("Location").endsWith("/app/done"));
    // The signed bytes are read from the last attachment that ReturnSigned handed out.
    byte[] signed = ReturnSigned.SIGNED.get(ReturnSigned.SIGNED.size() - 1).getData();
    assertEquals(1, PDFUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(signed)));

    // the data provider serves each PDF once
    Http.get(app + "/pdfas/data?pdf-id=" + id);
    // A second request for the same id gives 404, and the original Attachment still holds the
    // unsigned bytes.
    assertEquals(404, Http.status);
    assertArrayEquals(unsigned, pdf.getData());
  }
}
