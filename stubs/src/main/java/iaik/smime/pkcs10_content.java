/*
 * Stand-in for iaik.smime.pkcs10_content of the IAIK crypto toolkit (not served by any registry):
 * the JavaMail content handler for (x-)pkcs10 certificate requests.
 */
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.bouncycastle.util.io.Streams;

public class pkcs10_content implements DataContentHandler {

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[0];
  }

  public Object getTransferData(DataFlavor flavor, DataSource source) throws IOException {
    return getContent(source);
  }

  public Object getContent(DataSource source) throws IOException {
    return new PKCS10Content(Streams.readAll(source.getInputStream()));
  }

  public void writeTo(Object content, String mimeType, OutputStream out) throws IOException {
    out.write(((PKCS10Content) content).getEncoded());
  }
}
