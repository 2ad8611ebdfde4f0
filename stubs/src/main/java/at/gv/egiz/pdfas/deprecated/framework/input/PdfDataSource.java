/*
 * Stand-in for at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource of the old PDF-AS API (not served by any registry):
 * the PDF to sign.
 */
package at.gv.egiz.pdfas.deprecated.framework.input;

public interface PdfDataSource {

  byte[] getAsByteArray();
}
