/*
 * Stand-in for iaik.smime.SMimeMultipart of the IAIK crypto toolkit (not served by any registry):
 * a MIME multipart of an S/MIME message (JavaMail's MimeMultipart).
 */
package iaik.smime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart {

  protected SMimeMultipart() {
    super();
  }

  public SMimeMultipart(DataSource dataSource) throws MessagingException {
    super(dataSource);
  }

  /**
   * Whether body parts are examined for S/MIME content. The parts here are always plain MIME
   * body parts, read as they are.
   */
  public void checkForSMimeParts(boolean check) {
  }
}
