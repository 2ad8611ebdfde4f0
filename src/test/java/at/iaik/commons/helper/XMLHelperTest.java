/*
 * Exercises the XML helpers: parsing a namespace declaration into prefix and URI, resolving
 * prefixes through a context built from a parsed element and then edited, evaluating XPath with
 * that context, and error handlers that either only record parser messages or throw once a
 * threshold level is reached. Both handlers are fed the same validity error from a document
 * without a DTD.
 */
package at.iaik.commons.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import at.iaik.commons.helper.xml.Namespace;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import org.apache.log4j.Level;
import org.junit.Test;
import org.w3c.dom.Document;

public class XMLHelperTest {

  @Test
  public void namespacesParseAndResolve() {
    // Single quotes around the URI are accepted; a declaration whose name is neither xmlns nor
    // xmlns:prefix is rejected.
    Namespace ns = new Namespace("xmlns:sl='urn:sl'");
    assertEquals("sl", ns.getPrefix());
    assertEquals("urn:sl", ns.getUri());
    // An empty prefix formats as the default namespace declaration.
    assertEquals("xmlns=\"urn:x\"", Namespace.formatNamespace("", "urn:x"));
    try {
      new Namespace("foo=\"urn:x\"");
      fail();
    } catch (IllegalArgumentException expected) {
    }

    Document doc = XMLUtil.parseXML("<a:r xmlns:a='urn:a' xmlns:b='urn:b'><b:c>t</b:c></a:r>".getBytes());
    NamespaceContextImpl context = new NamespaceContextImpl(doc.getDocumentElement());
    assertEquals("urn:b", context.getNamespaceURI("b"));
    assertEquals("a", context.getPrefix("urn:a"));
    assertTrue(context.getPrefixes("urn:a").hasNext());
    // Adding the same binding twice keeps one entry, so "a" and "c" each appear once; rebinding
    // "c" to urn:b then drops it from the prefixes of urn:a.
    context.addNamespace("c", "urn:a");
    context.addNamespace("c", "urn:a");
    assertEquals(Arrays.asList("a", "c"), context.getPrefixesAsList("urn:a"));
    context.addNamespace("c", "urn:b");
    assertEquals(Arrays.asList("a"), context.getPrefixesAsList("urn:a"));
    // The prefixes a and b in the expression are resolved only through the context, so this shows
    // the context carries the document's bindings.
    assertEquals("t", XMLUtil.evaluateXPathExpression(doc, context, "/a:r/b:c/text()").item(0).getNodeValue());
  }

  @Test
  public void errorHandlersCollectAndThrowAtThreshold() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // no DTD: validity errors are recoverable errors
    at.iaik.commons.helper.xml.XMLErrorHandler lenient = new at.iaik.commons.helper.xml.XMLErrorHandler(Level.FATAL);
    builder.setErrorHandler(lenient);
    builder.parse(new ByteArrayInputStream("<a/>".getBytes()));
    assertTrue(lenient.containsLevel(Level.ERROR));
    assertEquals(Level.ERROR, lenient.getHighestLevel());
    assertFalse(lenient.getStoredMessagesGreaterOrEqual(Level.WARN).isEmpty());

    // The handler built without a level throws on that same error, and the message is still stored
    // exactly once.
    XMLErrorHandler strict = new XMLErrorHandler();
    builder.setErrorHandler(strict);
    try {
      builder.parse(new ByteArrayInputStream("<a/>".getBytes()));
      fail();
    } catch (Exception expected) {
      // the parser hands the handler's exception on as cause
      assertTrue(expected instanceof XMLException || expected.getCause() instanceof XMLException);
    }
    assertEquals(1, strict.getStoredMessages(Level.ERROR).size());
  }
}
