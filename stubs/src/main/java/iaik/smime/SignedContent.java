/*
 * Stand-in for iaik.smime.SignedContent of the IAIK crypto toolkit (not served by any registry):
 * S/MIME signed content: a multipart/signed message (explicit) or an application/pkcs7-mime signed-data (implicit), its CMS read by iaik.cms.SignedData.
 */
package iaik.smime;

import iaik.cms.CMSException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.util.ByteArrayDataSource;

public class SignedContent extends SMimeMultipart {

  /** The CMS signature of the explicit form, or the whole CMS of the implicit form. */
  private final SignedData signedData;

  /** The content type of the implicit form; null for the explicit form. */
  private final String implicitContentType;

  /** Explicit form: a multipart/signed entity, data part first, signature part second. */
  public SignedContent(DataSource multipartSigned) throws MessagingException, IOException {
    super(multipartSigned);
    signedData = parse(getBodyPart(1).getInputStream());
    implicitContentType = null;
  }

  /** Implicit form: the CMS signed data itself. */
  public SignedContent(byte[] cms, String contentType) throws IOException {
    super();
    signedData = parse(new ByteArrayInputStream(cms));
    implicitContentType = contentType;
  }

  private static SignedData parse(InputStream in) throws IOException {
    try {
      return new SignedData(in);
    } catch (iaik.cms.CMSParsingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public SignerInfo[] getSignerInfos() {
    return signedData.getSignerInfos();
  }

  public Certificate[] getCertificates() {
    return signedData.getCertificates();
  }

  public Certificate getCertificate(IssuerAndSerialNumber id) throws CMSException {
    return signedData.getCertificate(id);
  }

  public void setCertificates(Certificate[] certificates) {
    signedData.setCertificates(certificates);
    if (implicitContentType == null) {
      try {
        BodyPart signature = getBodyPart(1);
        String contentType = signature.getContentType();
        signature.setDataHandler(new DataHandler(new ByteArrayDataSource(signedData.getEncoded(), contentType)));
        signature.setHeader("Content-Type", contentType);
        signature.setHeader("Content-Transfer-Encoding", "base64");
      } catch (Exception e) {
        throw new IllegalStateException("Cannot replace the signature part: " + e.getMessage(), e);
      }
    }
  }

  /** @return "certs-only" if there is no signer, "signed-data" otherwise. */
  public String getSMimeType() {
    return getSignerInfos().length == 0 ? "certs-only" : "signed-data";
  }

  @Override
  public String getContentType() {
    return implicitContentType != null ? implicitContentType : super.getContentType();
  }

  @Override
  public void writeTo(OutputStream out) throws IOException, MessagingException {
    if (implicitContentType != null) {
      out.write(signedData.getEncoded());
    } else {
      super.writeTo(out);
    }
  }
}
