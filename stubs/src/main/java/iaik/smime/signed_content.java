/*
 * Stand-in for iaik.smime.signed_content of the IAIK crypto toolkit (not served by any registry):
 * the JavaMail content handler for multipart/signed and (x-)pkcs7-signature.
 */
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;

import org.bouncycastle.util.io.Streams;

public class signed_content implements DataContentHandler {

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[0];
  }

  public Object getTransferData(DataFlavor flavor, DataSource source) throws IOException {
    return getContent(source);
  }

  public Object getContent(DataSource source) throws IOException {
    try {
      if (new ContentType(source.getContentType()).match("multipart/signed")) {
        return new SignedContent(source);
      }
      return new SignedContent(Streams.readAll(source.getInputStream()), source.getContentType());
    } catch (MessagingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public void writeTo(Object content, String mimeType, OutputStream out) throws IOException {
    try {
      // a SignedContent, or a multipart/signed built by other code
      ((javax.mail.Multipart) content).writeTo(out);
    } catch (MessagingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
