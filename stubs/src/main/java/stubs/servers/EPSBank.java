/*
 * Stand-in for an EPS bank (an e-payment service, not rebuilt): takes a payment request
 * (paymenttoken, hmac_hex, as the EPS form posts it), checks its HMAC-SHA1 with the key it shares
 * with the application, and posts the payment confirmation (paymentconfirmation,
 * paymentconfirmationtoken, hmac_hex) to the application's confirmation URL; it answers the payer
 * with what that URL answered. The bank never reports a payment as made: the status is NOK unless
 * a subclass overrides isPaid.
 */
package stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

import iaik.utils.Util;

public class EPSBank extends StandInServer {

  public static final String CIO = "http://labs.cio.gv.at/namespaces/dummy";
  public static final String EPS = "http://www.stuzza.at/namespaces/eps/payment/20031001";

  private final String hmacKey;
  private final String confirmationURL;

  public EPSBank(int port, String hmacKey, String confirmationURL) throws IOException {
    super(port, "/eps");
    this.hmacKey = hmacKey;
    this.confirmationURL = confirmationURL;
  }

  /** @return the address the payment form posts to. */
  public String getURL() {
    return getBaseURL() + "/eps";
  }

  /** @return whether the payment was made; this bank never takes a payment. */
  protected boolean isPaid(String remittanceIdentifier) {
    return false;
  }

  /** @return the HMAC-SHA1 of the data with the shared key, in hex. */
  protected String hmac(String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    return Util.toString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), "");
  }

  private static String b64(String text) {
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String form(String... pairs) throws IOException {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      out.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
    }
    return out.toString();
  }

  protected void serve(HttpExchange exchange) throws Exception {
    Map<String, String> request = new HashMap<String, String>();
    for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.US_ASCII).split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        request.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    Element token = parse(Base64.getMimeDecoder().decode(request.get("paymenttoken"))).getDocumentElement();
    String remittanceIdentifier = text(token, CIO, "RemittanceIdentifier");
    String signed = remittanceIdentifier + text(token, CIO, "Amount") + text(token, CIO, "Currency")
        + text(token, CIO, "Procedure_ID") + text(token, CIO, "Bank_ID");
    if (!hmac(signed).equalsIgnoreCase(request.get("hmac_hex"))) {
      respond(exchange, 400, "text/plain", "Invalid payment request.".getBytes(StandardCharsets.UTF_8));
      return;
    }

    String confirmation = "<ns2:PaymentConfirmationDetails xmlns:ns2=\"" + EPS + "\"><ns2:RemittanceIdentifier>"
        + escape(remittanceIdentifier) + "</ns2:RemittanceIdentifier><ns2:StatusCode>"
        + (isPaid(remittanceIdentifier) ? "OK" : "NOK") + "</ns2:StatusCode></ns2:PaymentConfirmationDetails>";
    String digest = Util.toString(MessageDigest.getInstance("SHA-1").digest(confirmation.getBytes(StandardCharsets.UTF_8)), "");
    String confirmationToken = "<cio:Token xmlns:cio=\"" + CIO + "\"><cio:RemittanceIdentifier>"
        + escape(remittanceIdentifier) + "</cio:RemittanceIdentifier><cio:Digest>" + digest + "</cio:Digest></cio:Token>";
    byte[] body = form("paymentconfirmation", b64(confirmation), "paymentconfirmationtoken", b64(confirmationToken),
        "hmac_hex", hmac(remittanceIdentifier + digest)).getBytes(StandardCharsets.US_ASCII);

    HttpURLConnection connection = (HttpURLConnection) new URL(confirmationURL).openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    OutputStream out = connection.getOutputStream();
    out.write(body);
    out.close();
    int status = connection.getResponseCode();
    InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    respond(exchange, status, "text/xml", answer != null ? readAll(answer) : new byte[0]);
  }
}
