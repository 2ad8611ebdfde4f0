/*
 * Base of the stand-in servers (not a product's code): a JDK HttpServer on 127.0.0.1, with
 * helpers to read SOAP 1.1 requests and to answer with SOAP bodies or faults.
 */
package stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.io.Streams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public abstract class StandInServer implements HttpHandler {

  public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

  private final HttpServer server;

  /** @param port the port on 127.0.0.1, 0 for a free one. */
  protected StandInServer(int port, String path) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext(path, this);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** @return http://127.0.0.1:port */
  public String getBaseURL() {
    return "http://127.0.0.1:" + getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public void handle(HttpExchange exchange) throws IOException {
    try {
      serve(exchange);
    } catch (Exception e) {
      respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      exchange.close();
    }
  }

  protected abstract void serve(HttpExchange exchange) throws Exception;

  public static byte[] readAll(InputStream in) throws IOException {
    return Streams.readAll(in);
  }

  public static Document parse(byte[] xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
  }

  /** @return the first element in the SOAP body of the request. */
  protected static Element soapBody(HttpExchange exchange) throws Exception {
    Element envelope = parse(readAll(exchange.getRequestBody())).getDocumentElement();
    for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && "Body".equals(n.getLocalName())) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (c instanceof Element) {
            return (Element) c;
          }
        }
      }
    }
    throw new IllegalArgumentException("No SOAP body content.");
  }

  /** @return the text of the first descendant with this namespace and local name, or null. */
  protected static String text(Element element, String namespace, String localName) {
    org.w3c.dom.NodeList list = element.getElementsByTagNameNS(namespace, localName);
    return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
  }

  protected static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  protected static void soapResponse(HttpExchange exchange, String bodyContent) throws IOException {
    respond(exchange, 200, "text/xml; charset=UTF-8", ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
        + "\"><soapenv:Body>" + bodyContent + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
  }

  protected static void soapFault(HttpExchange exchange, String code, String message) throws IOException {
    respond(exchange, 500, "text/xml; charset=UTF-8", ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
        + "\"><soapenv:Body><soapenv:Fault><faultcode>" + escape(code) + "</faultcode><faultstring>" + escape(message)
        + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
  }

  public static String escape(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
