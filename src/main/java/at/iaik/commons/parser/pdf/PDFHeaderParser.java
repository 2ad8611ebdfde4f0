package at.iaik.commons.parser.pdf;

import at.iaik.commons.util.MiscUtil;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The <code>PDFHeaderParser</code> reads the header of a PDF within its first 1024 bytes: either
 * <code>%PDF-M.m</code> or the Adobe form <code>%!PS-Adobe-N.n PDF-M.m</code>. A header that does
 * not start at the first byte, or the Adobe form, is accepted for compatibility only.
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

    int adobeIndex = indexOf(header, PS_ADOBE_PDF_HEADER, 0);
    int pdfIndex;
    if (adobeIndex != -1) {
      result.setAdobeHeader(true);
      int[] adobeVersion = parseVersion(header, adobeIndex + PS_ADOBE_PDF_HEADER.length);
      result.setAdobeMajorVersion(adobeVersion[0]);
      result.setAdobeMinorVersion(adobeVersion[1]);
      // "%!PS-Adobe-N.n PDF-M.m": the PDF version follows without its "%".
      pdfIndex = indexOf(header, Arrays.copyOfRange(PDF_HEADER, 1, PDF_HEADER.length), adobeIndex) - 1;
    } else {
      pdfIndex = indexOf(header, PDF_HEADER, 0);
    }
    if (pdfIndex < 0) {
      throw new PDFHeaderParserException("No PDF header found within the first " + maxChars + " bytes.");
    }
    int[] pdfVersion = parseVersion(header, pdfIndex + PDF_HEADER.length);
    result.setPdfMajorVersion(pdfVersion[0]);
    result.setPdfMinorVersion(pdfVersion[1]);
    result.setCompatibility(adobeIndex != -1 || pdfIndex != 0);
    log.debug("PDF header " + pdfVersion[0] + "." + pdfVersion[1] + " found at offset " + pdfIndex + ".");
    return result;
  }

  /**
   * @return the first index at or after <code>from</code> where <code>pattern</code> stands in
   *         <code>data</code>, -1 if there is none.
   */
  private static int indexOf(byte[] data, byte[] pattern, int from) {
    for (int i = from; i <= data.length - pattern.length; i++) {
      if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Parses "major.minor" starting at <code>offset</code>.
   */
  private static int[] parseVersion(byte[] data, int offset) throws PDFHeaderParserException {
    int[] version = new int[2];
    int index = offset;
    for (int part = 0; part < 2; part++) {
      int start = index;
      while (index < data.length && data[index] >= '0' && data[index] <= '9') {
        version[part] = version[part] * 10 + (data[index++] - '0');
      }
      if (index == start || (part == 0 && (index >= data.length || data[index++] != '.'))) {
        throw new PDFHeaderParserException("Invalid version in PDF header at offset " + offset + ".");
      }
    }
    return version;
  }
}
