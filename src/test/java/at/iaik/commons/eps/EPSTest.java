/*
 * Tests building EPS payment requests and receiving the bank's confirmation. Tomcat starts once
 * from src/test/services-webapp and serves the confirmation servlet at confirmationURL. Each
 * EPSBank answers a posted request by sending its confirmation there. Confirmation stores what
 * finishPayment receives in static fields, which the tests read after pay returns and clear before
 * each test.
 */
package at.iaik.commons.eps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.Properties;

import org.apache.catalina.startup.Embedded;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import at.iaik.commons.example.Example;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.webapp.Http;
import stubs.servers.EPSBank;

/**
 * EPS payment request and confirmation, the confirmation servlet in Tomcat 6 embedded, against the
 * stand-in bank.
 */
public class EPSTest {

  /**
   * The HMAC key shared by the requests, the confirmation servlet and the banks.
   */
  static final String KEY = "shared-secret";

  private static Embedded tomcat;

  private static String confirmationURL;

  /** The application's confirmation servlet. */
  public static class Confirmation extends EPSConfirmationServlet {
    private static final long serialVersionUID = 1L;

    /**
     * These fields are static so that the servlet instance Tomcat creates and the test methods see
     * the same values.
     */
    static EPSStatus status;

    static String remittanceIdentifier;

    public String getHMACKey() {
      return KEY;
    }

    public void finishPayment(EPSStatus epsStatus, String remittance, byte[] confirmation) {
      status = epsStatus;
      remittanceIdentifier = remittance;
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    int port = Http.freePort();
    confirmationURL = "http://127.0.0.1:" + port + Example.CONTEXT + "/eps/confirmation";
    tomcat = Example.start(port, "src/test/services-webapp", null);
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
  }

  @Before
  public void reset() {
    Confirmation.status = null;
    Confirmation.remittanceIdentifier = null;
  }

  private static EPSRequest request(String remittanceIdentifier) {
    Properties properties = new Properties();
    // truncateDouble(55.678) gives "55.67": the amount is cut to two decimals, not rounded.
    properties.setProperty("amount", EPSRequest.truncateDouble(55.678));
    properties.setProperty("bank.id", "BANKATWW");
    properties.setProperty("currency", "EUR");
    properties.setProperty("application.id", "app-1");
    EPSRequest request = new EPSRequest(properties);
    request.setRemittanceIdentifier(remittanceIdentifier);
    return request;
  }

  private static String pay(EPSBank bank, EPSRequest request) throws Exception {
    return Http.request(bank.getURL(), "application/x-www-form-urlencoded", request.getRequestBody(KEY).getBytes("US-ASCII"));
  }

  @Test
  public void requestCarriesTokenAndHMAC() throws Exception {
    EPSRequest request = request("R-1");
    assertEquals("55.67", request.getAmount());
    assertEquals("5.00", EPSRequest.truncateDouble(5));
    // The HMAC input joins remittance identifier, amount, currency, application id and bank id in
    // that order. Here that is "R-1", "55.67", "EUR", "app-1" and "BANKATWW", hashed with
    // HMAC-SHA1 under KEY and hex-encoded.
    assertEquals(ConvertUtil.bin2Hex(CryptUtil.calcHMACSHA1("R-155.67EURapp-1BANKATWW".getBytes("UTF-8"), KEY.getBytes("UTF-8"))),
        request.getHMACHex(KEY));
    String body = request.getRequestBody(KEY);
    // The body starts with paymenttoken=, holding the URL-encoded Base64 of an XML token up to the
    // first "&", and it ends with hmac_hex.
    String token = new String(java.util.Base64.getDecoder().decode(URLDecoder.decode(
        body.substring("paymenttoken=".length(), body.indexOf('&')), "UTF-8")), "UTF-8");
    assertTrue(token, token.contains("<cio:Amount>55.67</cio:Amount>"));
    assertTrue(body.endsWith("&hmac_hex=" + request.getHMACHex(KEY)));
  }

  @Test
  public void bankConfirmsUnpaidAndPaid() throws Exception {
    EPSBank bank = new EPSBank(0, KEY, confirmationURL);
    // The bank answers OK, and its confirmation has already reached the servlet when pay returns,
    // reporting NOT_OK for an unpaid remittance.
    assertTrue(pay(bank, request("R-2")).contains("<OK/>"));
    assertEquals(EPSStatus.NOT_OK, Confirmation.status);
    assertEquals("R-2", Confirmation.remittanceIdentifier);
    bank.stop();

    EPSBank paying = new EPSBank(0, KEY, confirmationURL) {
      // Overriding isPaid makes the same flow report OK.
      protected boolean isPaid(String remittanceIdentifier) {
        return true;
      }
    };
    assertTrue(pay(paying, request("R-3")).contains("<OK/>"));
    assertEquals(EPSStatus.OK, Confirmation.status);
    paying.stop();
  }

  @Test
  public void confirmationWithWrongHMACIsRefused() throws Exception {
    EPSBank forging = new EPSBank(0, KEY, confirmationURL) {
      protected String hmac(String data) throws Exception {
        // the payment request is checked correctly, the confirmation is signed with another key
        return data.contains("EUR") ? super.hmac(data) : "00" + super.hmac(data).substring(2);
      }
    };
    // The servlet answers NOK and never calls finishPayment, so the status stays at the null set
    // by reset.
    assertTrue(pay(forging, request("R-4")).contains("<NOK/>"));
    assertNull(Confirmation.status);
    forging.stop();
  }
}
