/*
 * Stand-in for iaik.smime.CompressedContent of the IAIK crypto toolkit (not served by any registry):
 * S/MIME compressed content; getContent inflates it with BouncyCastle into a MIME body part.
 */
package iaik.smime;

import java.io.ByteArrayInputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;

public class CompressedContent {

  private final byte[] cms;

  public CompressedContent(byte[] cms) {
    this.cms = cms;
  }

  /** @return the compressed MIME entity. */
  public Object getContent() throws MessagingException {
    try {
      byte[] entity = new CMSCompressedData(cms).getContent(new ZlibExpanderProvider());
      return new MimeBodyPart(new ByteArrayInputStream(entity));
    } catch (CMSException e) {
      throw new MessagingException("Cannot inflate compressed content: " + e.getMessage(), e);
    }
  }
}
