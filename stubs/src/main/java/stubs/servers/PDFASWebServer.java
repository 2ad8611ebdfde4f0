/*
 * Stand-in for PDF-AS web (a server that can't be had here): on the sign URL it fetches the PDF
 * from pdf-url (with pdf-id), signs it with the profile sig_type the same way as the PDF-AS
 * library stand-in (PdfAS, with the configuration folder it was started with), and redirects the
 * browser to invoke-app-url with pdf-id and pdf-url, where pdf-url is the path below the PDF-AS
 * address that serves the signed PDF once.
 */
package stubs.servers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.gv.egiz.pdfas.deprecated.impl.output.ByteArrayDataSink;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.framework.SignatorFactory;

import com.sun.net.httpserver.HttpExchange;

public class PDFASWebServer extends StandInServer {

  public static final String PATH = "/pdf-as";
  public static final String SIGN = "Sign";
  public static final String SIGNED_PDF = "GetSignedPDF";

  private final File workDir;
  private final Map<String, byte[]> signed = new ConcurrentHashMap<String, byte[]>();
  private final AtomicLong ids = new AtomicLong();

  /** @param workDir the folder that holds cfg/config.properties. */
  public PDFASWebServer(int port, File workDir) throws IOException {
    super(port, PATH);
    this.workDir = workDir;
  }

  /** @return the address of PDF-AS web. */
  public String getURL() {
    return getBaseURL() + PATH;
  }

  private static Map<String, String> query(String raw) throws IOException {
    Map<String, String> query = new HashMap<String, String>();
    for (String pair : raw != null ? raw.split("&") : new String[0]) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    return query;
  }

  protected void serve(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    if (path.endsWith("/" + SIGNED_PDF)) {
      byte[] pdf = signed.remove(String.valueOf(query.get("pdf-id")));
      if (pdf == null) {
        respond(exchange, 404, "text/plain", "No such signed PDF.".getBytes("UTF-8"));
      } else {
        respond(exchange, 200, "application/pdf", pdf);
      }
      return;
    }
    if (!path.endsWith("/" + SIGN)) {
      respond(exchange, 404, "text/plain", "Unknown path.".getBytes("UTF-8"));
      return;
    }
    String source = query.get("pdf-url");
    InputStream in = new URL(source + (source.contains("?") ? "&" : "?") + "pdf-id="
        + URLEncoder.encode(query.get("pdf-id"), "UTF-8")).openStream();
    byte[] pdf;
    try {
      pdf = readAll(in);
    } finally {
      in.close();
    }
    ByteArrayDataSink sink = new ByteArrayDataSink();
    synchronized (SettingsReader.class) {
      String userDir = System.getProperty("user.dir");
      System.setProperty("user.dir", workDir.getPath());
      try {
        SettingsReader.initializeForCommandLine();
        PdfAS.signCommandline(new ByteArrayPdfDataSourceImpl(pdf), sink, SignatorFactory.MOST_RECENT_BINARY_SIGNATOR_ID,
            query.get("connector"), query.get("sig_type"), null);
      } finally {
        System.setProperty("user.dir", userDir);
      }
    }
    String id = String.valueOf(ids.incrementAndGet());
    signed.put(id, sink.getByteArray());
    String invoke = query.get("invoke-app-url");
    exchange.getResponseHeaders().set("Location", invoke + (invoke.contains("?") ? "&" : "?") + "pdf-id=" + id
        + "&pdf-url=" + SIGNED_PDF);
    respond(exchange, 302, "text/plain", new byte[0]);
  }
}
