/*
 * Integration tests of the delivery helpers. The ZKopf client runs against a local
 * ZKopfQueryServer, and the SMS client runs against a local SMSGatewayServer. Attachment downloads
 * and ElectronicDeliveryResult notification data are also covered. Both servers start once before
 * all tests and stop after them, so their recipients and recorded messages are shared. Downloads
 * go to the dynamic proxy built by response, which records calls into a map and bytes into a
 * buffer.
 */
package at.iaik.commons.delivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import at.iaik.commons.data.CitizenCard;
import at.iaik.commons.delivery.electronic.ElectronicDeliveryResult;
import at.iaik.commons.delivery.electronic.ZKopfClient;
import at.iaik.commons.delivery.electronic.ZKopfException;
import at.iaik.commons.delivery.electronic.ZKopfResult;
import at.iaik.commons.sms.SMSATClient;
import at.iaik.commons.sms.SMSATClientResponse;
import at.iaik.commons.sms.SMSATErrorCode;
import at.iaik.commons.util.BpkUtil;
import at.iaik.commons.util.XMLUtil;
import stubs.servers.SMSGatewayServer;
import stubs.servers.ZKopfQueryServer;

/**
 * The e-delivery lookup and the SMS gateway against their stand-ins; attachments and delivery
 * results.
 */
public class DeliveryServicesTest {

  private static ZKopfQueryServer zkopf;

  private static SMSGatewayServer gateway;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 is passed, and the tests take the address from getURL rather than from a fixed port.
    zkopf = new ZKopfQueryServer(0);
    zkopf.addRecipient("sn", "Muster", "givenName", "Max", "gvBirthdate", "1970-01-02", "mail", "max@example.org",
        "StreetName", "Hauptplatz 1", "postalCode", "8010", "Municipality", "Graz", "CountryCode", "AT",
        "gvZbPK", BpkUtil.calcZBPK("base1"))
        .server("https://plain.example.org/zuse", "text/*, application/pdf", null)
        .server("https://secure.example.org/zuse", "application/pdf", "MIIBcert");
    // The second recipient is a company that can be found by source PIN or by name and address,
    // with one server that accepts any type.
    zkopf.addRecipient("cn", "ACME GmbH", "gvSourcePin", "123456a", "StreetName", "Ring 2", "postalCode", "1010",
        "Municipality", "Wien", "CountryCode", "AT").server("https://company.example.org/zuse", "*/*", null);
    gateway = new SMSGatewayServer(0, "user", "secret");
  }

  @AfterClass
  public static void stop() {
    zkopf.stop();
    gateway.stop();
  }

  @Test
  public void zkopfQueriesAndServerChoice() throws Exception {
    ZKopfClient client = new ZKopfClient(zkopf.getURL());
    ZKopfResult byMail = client.queryPerson("Muster", "Max", "max@example.org", null, "1970-01-02");
    assertEquals(2, byMail.getServers().size());
    // Both servers accept PDF and the one with a certificate is chosen; for text/xml only the
    // plain server matches.
    assertEquals("https://secure.example.org/zuse", byMail.selectServer("application/pdf").getUrl());
    assertEquals("https://plain.example.org/zuse", byMail.selectServer("text/xml").getUrl());
    try {
      // With the flag set, the only server matching text/xml, which has no certificate, is not
      // accepted, and a ZKopfException follows.
      byMail.selectServer("text/xml", true);
      fail();
    } catch (ZKopfException expected) {
    }
    assertEquals(2, client.queryPerson("Muster", "Max", "Hauptplatz 1", "8010", "Graz", "AT", "1970-01-02").getServers().size());
    assertEquals(2, client.queryPerson(BpkUtil.calcZBPK("base1")).getServers().size());

    CitizenCard card = new CitizenCard();
    card.setBaseId("base1");
    assertEquals(2, client.queryCitizenCard(card).getServers().size());
    card = new CitizenCard();
    card.setFirstName("Max");
    card.setLastName("Muster");
    card.setEmail("max@example.org");
    card.setDateOfBirth(new GregorianCalendar(1970, Calendar.JANUARY, 2).getTime());
    assertEquals(2, client.queryCitizenCard(card).getServers().size());
    // Without a birth date the card query still finds both servers through name and mail.
    card.setDateOfBirth(null);
    assertEquals(2, client.queryCitizenCard(card).getServers().size());

    assertEquals("https://company.example.org/zuse", client.queryCompany("123456a").selectServer().getUrl());
    assertEquals(1, client.queryCompany("ACME GmbH", "Ring 2", "1010", "Wien", "AT").getServers().size());

    ZKopfResult unknown = client.queryPerson("Niemand", "Nemo", "nemo@example.org", null, "1970-01-02");
    // An unknown person is reported through the result's error code rather than an exception,
    // while a card without any data makes queryCitizenCard throw.
    assertEquals(Integer.valueOf(ZKopfResult.ERROR_CODE_RECIPIENT_NOT_FOUND), unknown.getErrorCode());
    try {
      client.queryCitizenCard(new CitizenCard());
      fail();
    } catch (ZKopfException expected) {
    }
  }

  /** A response that records what it is sent. */
  private static HttpServletResponse response(final Map<String, Object> sent, final ByteArrayOutputStream body) {
    return (HttpServletResponse) Proxy.newProxyInstance(DeliveryServicesTest.class.getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getOutputStream")) {
              return new ServletOutputStream() {
                public void write(int b) {
                  body.write(b);
                }
              };
            }
            // A call with two arguments is recorded under its first argument, so
            // setHeader("Content-Disposition", v) lands under the header name. Other calls are
            // recorded under the method name with their last argument, so setContentType and
            // sendError(404) land under those names.
            sent.put(args != null && args.length == 2 ? String.valueOf(args[0]) : method.getName(),
                args != null ? args[args.length - 1] : null);
            return null;
          }
        });
  }

  @Test
  public void attachmentDownloadAndNotificationData() throws Exception {
    Map<String, Object> sent = new HashMap<String, Object>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    new Attachment("report.pdf", "application/pdf", new byte[] { 1, 2, 3 }).sendToBrowserAsDownload(response(sent, body));
    assertEquals("attachment; filename=\"report.pdf\"", sent.get("Content-Disposition"));
    assertEquals("application/pdf", sent.get("setContentType"));
    assertArrayEquals(new byte[] { 1, 2, 3 }, body.toByteArray());

    sent.clear();
    new Attachment("empty.pdf", "application/pdf", new byte[0]).sendToBrowserAsDownload(response(sent, body));
    // Empty content is not offered for download; the response gets sendError with 404 instead.
    assertEquals(HttpServletResponse.SC_NOT_FOUND, sent.get("sendError"));

    ElectronicDeliveryResult result = new ElectronicDeliveryResult(DeliveryStatus.values()[0],
        XMLUtil.parseXML("<n:Notification xmlns:n='urn:n'>zugestellt</n:Notification>".getBytes()).getDocumentElement());
    // Serializing gives the UTF-8 bytes of the notification element with its text, and a result
    // without a notification serializes to null.
    assertTrue(new String(result.serializeNotificationData(), "UTF-8").contains(">zugestellt</n:Notification>"));
    assertNull(new ElectronicDeliveryResult().serializeNotificationData());
  }

  @Test
  public void smsThroughTheGateway() throws Exception {
    SMSATClient client = new SMSATClient();
    client.setGatewayURL(gateway.getBaseURL() + "/");
    client.setAccountType("user");
    client.setLoginname("user");
    client.setPassword("secret");
    client.setRecipientPhoneNumber("436641234567");
    client.setText("Grüß Gott");
    SMSATClientResponse response = client.send();
    assertEquals(SMSATErrorCode.OK_ACCEPTED, SMSATErrorCode.getSMSATErrorCode(response.getCode()));
    assertTrue(response.getTransferId() != null);
    // The gateway records each message as number, colon and text, and the umlauts must come
    // through unchanged.
    assertEquals("436641234567: Grüß Gott", gateway.getMessages().get(0));

    client.setPassword("wrong");
    // Wrong credentials come back as an error code in the response, while an unusable URL makes
    // send throw SMSATException.
    assertEquals(SMSATErrorCode.ERR_INVALID_CREDENTIALS, SMSATErrorCode.getSMSATErrorCode(client.send().getCode()));
    client.setGatewayURL("no url");
    try {
      client.send();
      fail();
    } catch (at.iaik.commons.sms.SMSATException expected) {
    }
  }
}
