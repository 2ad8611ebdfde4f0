/*
 * Holds what PDFHeaderParser read: the PDF major and minor version, whether the Adobe form was
 * present along with its version, and a compatibility flag. The setters are package-private, so
 * only code in this package fills the object. The Adobe versions stay 0 when adobeHeader is false.
 */
package at.iaik.commons.parser.pdf;

public class PDFHeaderParserResult {
  private int adobeMajorVersion;
  private int adobeMinorVersion;
  private int pdfMajorVersion;
  private int pdfMinorVersion;
  /**
   * True when the Adobe form was found or when the %PDF- header did not start at byte 0.
   */
  private boolean compatibility;
  private boolean adobeHeader;
  public int getAdobeMajorVersion() {
    return adobeMajorVersion;
  }
  public int getAdobeMinorVersion() {
    return adobeMinorVersion;
  }
  public int getPdfMajorVersion() {
    return pdfMajorVersion;
  }
  public int getPdfMinorVersion() {
    return pdfMinorVersion;
  }
  public boolean isCompatibility() {
    return compatibility;
  }
  public boolean isAdobeHeader() {
    return adobeHeader;
  }
  void setAdobeMajorVersion(int adobeMajorVersion) {
    this.adobeMajorVersion = adobeMajorVersion;
  }
  void setAdobeMinorVersion(int adobeMinorVersion) {
    this.adobeMinorVersion = adobeMinorVersion;
  }
  void setPdfMajorVersion(int pdfMajorVersion) {
    this.pdfMajorVersion = pdfMajorVersion;
  }
  void setPdfMinorVersion(int pdfMinorVersion) {
    this.pdfMinorVersion = pdfMinorVersion;
  }
  void setCompatibility(boolean compatibility) {
    this.compatibility = compatibility;
  }
  void setAdobeHeader(boolean adobeHeader) {
    this.adobeHeader = adobeHeader;
  }
}
