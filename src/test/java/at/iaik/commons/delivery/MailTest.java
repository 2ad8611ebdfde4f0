/*
 * Tests mail address parsing and MailDeliveryClient delivery against a GreenMail SMTP server on
 * 127.0.0.1. start and stop run around each test on a newly free port, so each test sees only the
 * messages it sent and counts start from zero. client builds a MailDeliveryClient for that server
 * with a fixed sender and the given subject. Each test then adds recipients and content and calls
 * deliver.
 */
package at.iaik.commons.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.delivery.mail.MailAddress;
import at.iaik.commons.delivery.mail.MailAddressType;
import at.iaik.commons.delivery.mail.MailDeliveryClient;
import at.iaik.commons.delivery.mail.MailDeliveryException;
import at.iaik.commons.delivery.mail.SMTPConfiguration;
import at.iaik.commons.webapp.Http;

/**
 * Mail addresses, and mails delivered to GreenMail on 127.0.0.1.
 */
public class MailTest {

  private GreenMail greenMail;

  private int port;

  @Before
  public void start() throws Exception {
    port = Http.freePort();
    greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
  }

  @After
  public void stop() {
    greenMail.stop();
  }

  @Test
  public void parsesAddressLists() throws Exception {
    // The list holds three entries separated by ";" and "/". The first is a name in angle brackets
    // before an address written with "(at)", and it has no prefix, so it is TO. The prefixes "cc:"
    // and "BCC:" are accepted in either case. An empty name "<>" gives a null name.
    MailAddress[] addresses = MailAddress.parse("<Max Muster> max(at)example.org; cc: a@example.org / BCC:<> b@example.org");
    assertEquals(3, addresses.length);
    assertEquals("Max Muster", addresses[0].getName());
    assertEquals("max@example.org", addresses[0].getMailAddress());
    assertEquals(MailAddressType.TO, addresses[0].getMailAddressType());
    assertEquals(MailAddressType.CC, addresses[1].getMailAddressType());
    assertEquals(MailAddressType.BCC, addresses[2].getMailAddressType());
    assertNull(addresses[2].getName());
    // Text without an address, and a prefix plus name with no address, both fail with
    // InvalidDataException.
    for (String invalid : new String[] { "no address", "cc: <Name>" }) {
      try {
        MailAddress.parseSingleAddress(invalid);
        fail(invalid);
      } catch (InvalidDataException expected) {
      }
    }
  }

  private MailDeliveryClient client(String subject) throws Exception {
    MailDeliveryClient client = new MailDeliveryClient();
    client.setSMTPConfiguration(new SMTPConfiguration("127.0.0.1", port));
    client.setSender(new MailAddress("Sender", "sender@example.org"));
    client.setSubject(subject);
    return client;
  }

  @Test
  public void deliversTextHtmlAndAttachments() throws Exception {
    MailDeliveryClient text = client("Grüße");
    text.addRecipient(MailAddress.parse("to@example.org"));
    text.setText("Hallo Welt – ä");
    text.deliver();

    MailDeliveryClient html = client("html");
    html.addRecipient(MailAddress.parse("to@example.org"));
    html.setHtmlBody("<p>Hallo</p>");
    html.deliver();

    MailDeliveryClient attachments = client("files");
    // One parsed list gives this mail a TO, a CC and a BCC recipient, which together with the
    // first two mails makes the five messages checked below.
    attachments.addRecipient(MailAddress.parse("to@example.org; cc: cc@example.org; bcc: bcc@example.org"));
    attachments.setText("see attachment");
    attachments.addAttachment(new Attachment("a.txt", "text/plain", "file content".getBytes("UTF-8")));
    attachments.deliver();

    MimeMessage[] received = greenMail.getReceivedMessages();
    // one copy for each recipient, the BCC recipient included
    assertEquals(5, received.length);
    // The subject with umlauts must come back as it was set.
    assertEquals("Grüße", received[0].getSubject());
    // Even plain text is sent as multipart, with the text as body part 0.
    assertTrue(greenMail.getReceivedMessages()[0].getContent() instanceof Multipart);
    Multipart content = (Multipart) received[0].getContent();
    assertEquals("Hallo Welt – ä", content.getBodyPart(0).getContent());
    assertTrue(((Multipart) received[1].getContent()).getBodyPart(0).getContentType().startsWith("text/html"));

    MimeMessage withFiles = received[2];
    assertEquals("cc@example.org", withFiles.getRecipients(Message.RecipientType.CC)[0].toString());
    // The CC header stays in the delivered message, while BCC recipients are not written into any
    // header.
    assertNull(withFiles.getRecipients(Message.RecipientType.BCC));
    Multipart parts = (Multipart) withFiles.getContent();
    // The attachment is body part 1, after the text, and keeps its file name and content.
    assertEquals("a.txt", parts.getBodyPart(1).getFileName());
    assertEquals("file content", parts.getBodyPart(1).getContent());
  }

  @Test
  public void authenticatesAndRefusesBadConfiguration() throws Exception {
    greenMail.setUser("smtpuser@example.org", "smtpuser", "secret");
    MailDeliveryClient client = client("auth");
    client.addRecipient(MailAddress.parse("to@example.org"));
    client.setText("authenticated");
    client.setSMTPConfiguration(new SMTPConfiguration("127.0.0.1", port, "smtpuser", "secret"));
    client.deliver();
    // This test starts with an empty server, so only the authenticated mail is counted.
    assertEquals(1, greenMail.getReceivedMessages().length);

    client.setSMTPConfiguration(new SMTPConfiguration("127.0.0.1", port, "smtpuser", "wrong"));
    try {
      // A wrong password fails the login and is reported as MailDeliveryException.
      client.deliver();
      fail();
    } catch (MailDeliveryException expected) {
    }
    // the SOCKS proxy of the system properties carries the connection: here one that is not there
    client.setSMTPConfiguration(new SMTPConfiguration("127.0.0.1", port));
    System.setProperty("mail.socks.proxy", "127.0.0.1");
    // Nothing listens on a port that was just free, so connecting through the proxy fails.
    System.setProperty("mail.socks.proxy.port", String.valueOf(Http.freePort()));
    try {
      client.deliver();
      fail();
    } catch (MailDeliveryException expected) {
    } finally {
      // The properties are cleared in finally so that later deliveries in this JVM do not go
      // through the proxy.
      System.clearProperty("mail.socks.proxy");
      System.clearProperty("mail.socks.proxy.port");
    }
    // Port 70000 lies above 65535, and the failure's cause is InvalidDataException, so the
    // configuration is refused before any connection is made.
    client.setSMTPConfiguration(new SMTPConfiguration("127.0.0.1", 70000));
    try {
      client.deliver();
      fail();
    } catch (MailDeliveryException expected) {
      assertTrue(expected.getCause() instanceof InvalidDataException);
    }
  }
}
