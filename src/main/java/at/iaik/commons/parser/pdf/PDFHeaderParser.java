package at.iaik.commons.parser.pdf;

import at.iaik.commons.util.MiscUtil;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The <code>PDFHeaderParser</code> copies up to the first 1024 bytes of a PDF
 * into a header buffer; the returned result is not filled in.
 */
public class PDFHeaderParser {
  private static final byte[] PS_ADOBE_PDF_HEADER = new byte[] {0x25, 0x21, 0x50, 0x53, 0x2D, 0x41, 0x64, 0x6F, 0x62, 0x65, 0x2D};
  private static final byte[] PDF_HEADER = new byte[] {0x25, 0x50, 0x44, 0x46, 0x2d};
  private final static Logger log = Logger.getLogger(PDFHeaderParser.class);

  public static PDFHeaderParserResult parseHeader(byte[] pdf) throws PDFHeaderParserException {
    PDFHeaderParserResult result = new PDFHeaderParserResult();
    // Null or empty input is rejected before any copying.
    if (MiscUtil.isEmpty(pdf)) {
      throw new PDFHeaderParserException("Provided pdf is null or empty.");
    }
    int maxChars = 1024;
    byte[] header = new byte[maxChars];
    Arrays.fill(header, (byte) 0);
    // Copies min(pdf.length, 1024) bytes. A 300-byte input leaves header[300..1023] at zero.
    System.arraycopy(pdf, 0, header, 0, pdf.length > header.length? header.length : pdf.length);
    return result;
  }
}
