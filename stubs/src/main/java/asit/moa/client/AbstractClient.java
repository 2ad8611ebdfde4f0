/*
 * Stand-in for asit.moa.client.AbstractClient of the MOA client library (not served by any
 * registry): posts the request element in a SOAP 1.1 envelope and returns the element in the
 * response's body; HTTP errors and SOAP faults become ClientException.
 */
package asit.moa.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.io.Streams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

public abstract class AbstractClient implements Client {

  public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

  /** Document for building requests. */
  protected Document doc_;

  protected String defaultAddress_;

  private SSLSocketFactory sslSocketFactory;

  public AbstractClient() throws ClientException {
    doc_ = newDocument();
  }

  private static Document newDocument() throws ClientException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new ClientException(e);
    }
  }

  public void setDefaultAddress(String address) {
    defaultAddress_ = address;
  }

  public void setSSLSocketFactory(SSLSocketFactory factory) {
    sslSocketFactory = factory;
  }

  public Element sendRequest() throws ClientException, RequestException {
    return sendRequest(defaultAddress_);
  }

  public Element sendRequest(String address) throws ClientException {
    return sendRequest(address, getRequest());
  }

  public Element sendRequest(String address, Element request) throws ClientException {
    Document envelopeDoc = newDocument();
    Element envelope = envelopeDoc.createElementNS(SOAP_NS, "soapenv:Envelope");
    envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soapenv", SOAP_NS);
    Element body = envelopeDoc.createElementNS(SOAP_NS, "soapenv:Body");
    envelope.appendChild(body);
    body.appendChild(envelopeDoc.importNode(request, true));
    envelopeDoc.appendChild(envelope);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      Utils.serializeElement(envelope, out);
    } catch (Exception e) {
      throw new ClientException(e);
    }
    return post(address, out.toByteArray());
  }

  /** Sends the stream as the whole SOAP message. */
  public Element sendRequest(String address, InputStream request) throws ClientException {
    try {
      return post(address, Streams.readAll(request));
    } catch (java.io.IOException e) {
      throw new ClientException(e);
    }
  }

  private Element post(String address, byte[] message) throws ClientException {
    if (address == null) {
      throw new ClientException("No address given.");
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
      if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
        ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
      }
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      connection.setRequestProperty("SOAPAction", "\"\"");
      OutputStream out = connection.getOutputStream();
      out.write(message);
      out.close();
      int status = connection.getResponseCode();
      InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      Document response = null;
      if (in != null) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
          response = factory.newDocumentBuilder().parse(in);
        } catch (org.xml.sax.SAXException e) {
          // no XML answer
        }
      }
      Element content = response != null ? firstBodyElement(response) : null;
      if (content != null && SOAP_NS.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
        throw new ClientException("SOAP fault: " + child(content, "faultstring"));
      }
      if (status != HttpURLConnection.HTTP_OK || content == null) {
        throw new ClientException("HTTP status " + status + " from " + address + ".");
      }
      return content;
    } catch (java.io.IOException e) {
      throw new ClientException(e);
    } catch (javax.xml.parsers.ParserConfigurationException e) {
      throw new ClientException(e);
    }
  }

  private static Element firstBodyElement(Document response) {
    Element envelope = response.getDocumentElement();
    for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && "Body".equals(n.getLocalName())) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (c instanceof Element) {
            return (Element) c;
          }
        }
      }
    }
    return null;
  }

  private static String child(Element element, String localName) {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName.equals(n.getLocalName())) {
        return n.getTextContent();
      }
    }
    return null;
  }
}
