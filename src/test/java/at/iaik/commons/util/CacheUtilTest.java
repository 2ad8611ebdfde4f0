/*
 * Tests CacheUtil's caches for file bytes, classpath resources, parsed XML documents and XSLT
 * templates. It checks that a cached file is still served after deletion and that missing files
 * and templates give null.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class CacheUtilTest {

  @Test
  public void cachesFilesResourcesDocumentsAndTemplates() throws Exception {
    File file = File.createTempFile("cache", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), new byte[] { 1, 2, 3 });
    assertArrayEquals(new byte[] { 1, 2, 3 }, CacheUtil.getFileDataInstance(file.getAbsolutePath()));
    // served from the cache after the file is gone
    file.delete();
    assertArrayEquals(new byte[] { 1, 2, 3 }, CacheUtil.getFileDataInstance(file.getAbsolutePath()));
    // A path never read before that does not exist gives null, not an exception.
    assertNull(CacheUtil.getFileDataInstance(new File("no/such/file").getAbsolutePath()));

    // The resource lies on the test classpath; parsed as a document, its root element is
    // properties.
    CacheUtil.preloadResource("jconfig/main-config.xml", null);
    assertNotNull(CacheUtil.getResourceDataInstance("jconfig/main-config.xml"));
    CacheUtil.preloadDocument("jconfig/main-config.xml", null);
    assertEquals("properties", CacheUtil.getDocumentInstance("jconfig/main-config.xml").getDocumentElement().getTagName());

    File xsl = File.createTempFile("cache", ".xsl");
    xsl.deleteOnExit();
    Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:template match='/'>hi <xsl:value-of select='/a'/></xsl:template>"
        + "</xsl:stylesheet>").getBytes("UTF-8"));
    StringWriter out = new StringWriter();
    // The template comes from a File here but from a path string below; it prints hi followed by
    // the text of the root element a, giving hi x.
    CacheUtil.getXSLTemplate(xsl).newTransformer().transform(new StreamSource(new StringReader("<a>x</a>")),
        new StreamResult(out));
    assertEquals("hi x", out.toString());
    assertNull(CacheUtil.getXSLTemplate("no/such/template.xsl"));
  }
}
