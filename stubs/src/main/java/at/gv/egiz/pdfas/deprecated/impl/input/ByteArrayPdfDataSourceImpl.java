/*
 * Stand-in for at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl of the old PDF-AS API (not served by any registry):
 * a PDF given as bytes.
 */
package at.gv.egiz.pdfas.deprecated.impl.input;

import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;

public class ByteArrayPdfDataSourceImpl implements PdfDataSource {

  private final byte[] data;

  public ByteArrayPdfDataSourceImpl(byte[] data) {
    this.data = data;
  }

  public byte[] getAsByteArray() {
    return data;
  }
}
