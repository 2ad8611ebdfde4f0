/*
 * Stand-in for at.gv.egiz.pdfas.deprecated.framework.output.DataSink of the old PDF-AS API (not served by any registry):
 * where the signed PDF is written to.
 */
package at.gv.egiz.pdfas.deprecated.framework.output;

public interface DataSink {

  void write(byte[] data);
}
