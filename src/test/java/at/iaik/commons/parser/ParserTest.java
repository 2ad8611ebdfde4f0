/*
 * Unit tests for three parsers that need no server. TextParser matches a ${...} template against
 * text, HexInputStream turns pairs of hex digits into bytes, and PDFHeaderParser reads version
 * numbers from a PDF or Adobe-style header. Each parser is checked with good input and with bad
 * input that must raise its own exception type.
 */
package at.iaik.commons.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import at.iaik.commons.io.HexException;
import at.iaik.commons.io.HexInputStream;
import at.iaik.commons.parser.pdf.PDFHeaderParser;
import at.iaik.commons.parser.pdf.PDFHeaderParserException;
import at.iaik.commons.parser.pdf.PDFHeaderParserResult;
import at.iaik.commons.parser.text.TextParser;
import at.iaik.commons.util.IOUtil;

import org.junit.Test;

public class ParserTest {

  @Test
  public void textParserExtractsValues() throws Exception {
    // Each ${name} takes the text between the template's fixed parts, so values may differ in
    // length: with "a=${x}&b=${y}" against "a=1&b=22", x is "1" and y is "22".
    Properties values = TextParser.parse("a=${x}&b=${y}", "a=1&b=22");
    assertEquals("1", values.getProperty("x"));
    assertEquals("22", values.getProperty("y"));
  }

  @Test
  public void hexStreamDecodes() throws Exception {
    // Whitespace between digit pairs is skipped and case is ignored: "4f A0\n" gives the bytes
    // 0x4f and 0xa0.
    assertArrayEquals(new byte[] { 0x4f, (byte) 0xa0 },
        IOUtil.toByteArray(new HexInputStream(new ByteArrayInputStream("4f A0\n".getBytes()))));
    try {
      // A character that is not a hex digit, such as g, raises HexException while the stream is
      // read.
      IOUtil.toByteArray(new HexInputStream(new ByteArrayInputStream("4g".getBytes())));
      fail();
    } catch (HexException expected) {
    }
    // a character between two bytes that a subclass is notified of
    HexInputStream notifying = new HexInputStream(new ByteArrayInputStream("41-42".getBytes())) {
      {
        // decoding is a per-character table that a subclass may change; marking '-' as NOTIFY lets
        // "41-42" decode to "AB" instead of failing.
        decoding['-'] = NOTIFY;
      }
    };
    assertArrayEquals("AB".getBytes(), IOUtil.toByteArray(notifying));
  }

  @Test
  public void pdfHeaderVersions() throws Exception {
    // A plain "%PDF-1.7" header gives major 1 and minor 7, and sets neither the compatibility flag
    // nor the Adobe flag.
    PDFHeaderParserResult plain = PDFHeaderParser.parseHeader("%PDF-1.7\n%...".getBytes("ISO-8859-1"));
    assertEquals(1, plain.getPdfMajorVersion());
    assertEquals(7, plain.getPdfMinorVersion());
    assertFalse(plain.isCompatibility());
    assertFalse(plain.isAdobeHeader());

    // The Adobe form carries its own version, 3.0, and then the PDF version after it, and it
    // counts as compatibility mode.
    PDFHeaderParserResult adobe = PDFHeaderParser.parseHeader("%!PS-Adobe-3.0 PDF-1.4\n".getBytes("ISO-8859-1"));
    assertTrue(adobe.isAdobeHeader());
    assertEquals(3, adobe.getAdobeMajorVersion());
    assertEquals(0, adobe.getAdobeMinorVersion());
    assertEquals(4, adobe.getPdfMinorVersion());
    assertTrue(adobe.isCompatibility());

    // Text before the header line still parses, but it sets the compatibility flag.
    assertTrue(PDFHeaderParser.parseHeader("junk\n%PDF-1.3".getBytes("ISO-8859-1")).isCompatibility());
    // Empty input, text with no header and a version that is not a number must each raise
    // PDFHeaderParserException.
    for (byte[] bad : new byte[][] { new byte[0], "no pdf".getBytes(), "%PDF-x".getBytes() }) {
      try {
        PDFHeaderParser.parseHeader(bad);
        fail();
      } catch (PDFHeaderParserException expected) {
      }
    }
  }
}
