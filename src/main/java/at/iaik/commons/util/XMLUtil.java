package at.iaik.commons.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import at.iaik.commons.helper.xml.Namespace;

/**
 * Helpers for parsing, creating, serialising and querying XML documents. Failures are thrown as the
 * unchecked {@link XMLException}.
 */
public final class XMLUtil {

  private XMLUtil() {
    // prevent instances
  }

  /**
   * @return a new, namespace-aware factory; callers may change it.
   */
  public static DocumentBuilderFactory getDocumentBuilderFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory;
  }

  /**
   * Parses namespace-aware.
   * 
   * @param in the XML.
   * @return the document.
   */
  public static Document parseXML(InputStream in) {
    try {
      return getDocumentBuilderFactory().newDocumentBuilder().parse(in);
    } catch (Exception e) {
      throw new XMLException("Cannot parse XML: " + e.getMessage(), e);
    }
  }

  /**
   * Parses namespace-aware.
   * 
   * @param data the XML.
   * @return the document.
   */
  public static Document parseXML(byte[] data) {
    return parseXML(new ByteArrayInputStream(data));
  }

  /**
   * @param namespaceAware whether the document's builder is namespace-aware.
   * @return a new empty document.
   */
  public static Document createEmptyDocument(boolean namespaceAware) {
    DocumentBuilderFactory factory = getDocumentBuilderFactory();
    factory.setNamespaceAware(namespaceAware);
    try {
      return factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new XMLException(e);
    }
  }

  /**
   * @param element the element.
   * @return a new document whose root is a deep copy of the element.
   */
  public static Document createDocumentFromElement(Element element) {
    Document doc = createEmptyDocument(true);
    doc.appendChild(doc.importNode(element, true));
    return doc;
  }

  private static void serialize(Node node, Writer writer, boolean indent) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      if (indent) {
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }
      transformer.transform(new DOMSource(node), new StreamResult(writer));
    } catch (TransformerException e) {
      throw new XMLException("Cannot serialise XML: " + e.getMessage(), e);
    }
  }

  /**
   * @param node the node.
   * @return the node serialised, without XML declaration.
   */
  public static String toString(Node node) {
    StringWriter writer = new StringWriter();
    serialize(node, writer, false);
    return writer.toString();
  }

  /**
   * @param node the node.
   * @return the node serialised with indentation, without XML declaration.
   */
  public static String prettyPrintXML(Node node) {
    StringWriter writer = new StringWriter();
    serialize(node, writer, true);
    return writer.toString();
  }

  /**
   * @param node the node.
   * @return the node serialised as UTF-8, without XML declaration.
   */
  public static byte[] toByteArray(Node node) {
    try {
      return toString(node).getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new XMLException(e);
    }
  }

  /**
   * @param prefix the prefix, may be empty.
   * @param uri the namespace URI.
   * @return the namespace declaration, e.g. <code>xmlns:p="uri"</code>.
   */
  public static String formatNamespace(String prefix, String uri) {
    return Namespace.formatNamespace(prefix, uri);
  }

  /**
   * @param context the context node.
   * @param namespaceContext resolves the expression's prefixes.
   * @param expression the XPath expression.
   * @return the nodes selected.
   */
  public static NodeList evaluateXPathExpression(Node context, NamespaceContext namespaceContext, String expression) {
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(namespaceContext);
    try {
      return (NodeList) xpath.evaluate(expression, context, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new XMLException("Cannot evaluate \"" + expression + "\": " + e.getMessage(), e);
    }
  }
}
