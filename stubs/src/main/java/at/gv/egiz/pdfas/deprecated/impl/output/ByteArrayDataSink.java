/*
 * Stand-in for at.gv.egiz.pdfas.deprecated.impl.output.ByteArrayDataSink of the old PDF-AS API (not served by any registry):
 * keeps the signed PDF as bytes.
 */
package at.gv.egiz.pdfas.deprecated.impl.output;

import at.gv.egiz.pdfas.deprecated.framework.output.DataSink;

public class ByteArrayDataSink implements DataSink {

  private byte[] data;

  public void write(byte[] data) {
    this.data = data;
  }

  public byte[] getByteArray() {
    return data;
  }
}
