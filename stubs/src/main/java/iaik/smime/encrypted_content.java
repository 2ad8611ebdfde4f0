/*
 * Stand-in for iaik.smime.encrypted_content of the IAIK crypto toolkit (not served by any registry):
 * the JavaMail content handler for (x-)pkcs7-mime: signed, enveloped or compressed content, by the CMS content type.
 */
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.util.io.Streams;

public class encrypted_content implements DataContentHandler {

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[0];
  }

  public Object getTransferData(DataFlavor flavor, DataSource source) throws IOException {
    return getContent(source);
  }

  public Object getContent(DataSource source) throws IOException {
    byte[] cms = Streams.readAll(source.getInputStream());
    ASN1ObjectIdentifier type = ContentInfo.getInstance(cms).getContentType();
    if (CMSObjectIdentifiers.envelopedData.equals(type)) {
      return new EncryptedContent(cms);
    } else if (CMSObjectIdentifiers.compressedData.equals(type)) {
      return new CompressedContent(cms);
    }
    return new SignedContent(cms, source.getContentType());
  }

  public void writeTo(Object content, String mimeType, OutputStream out) throws IOException {
    new signed_content().writeTo(content, mimeType, out);
  }
}
