/*
 * Stand-in for the e-delivery header lookup service ZKopf (a server that can't be had here):
 * answers GET queries from a table of recipients that the caller fills. A recipient is described
 * by the same parameters the queries use (sn, givenName, gvBirthdate, mail, tel, StreetName,
 * postalCode, Municipality, CountryCode, gvZbPK, gvSourcePin, cn); a query matches a recipient when
 * all its parameters equal the recipient's values. One match gives zk:Success with the
 * recipient's delivery servers, none the zk:Error 404, several the zk:Error 403.
 */
package stubs.servers;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;

public class ZKopfQueryServer extends StandInServer {

  public static final String NAMESPACE = "http://reference.e-government.gv.at/namespaces/zustellung/kopf";

  /** One recipient: its parameters and delivery servers. */
  public static class Recipient {
    final Map<String, String> parameters = new HashMap<String, String>();
    final List<String> servers = new ArrayList<String>();

    /** Adds a delivery server with its MIME types (comma separated) and its Base64 encryption certificate (may be null). */
    public Recipient server(String url, String mimeTypes, String certificate) {
      servers.add("<zk:Server><zk:ZUSEUrlID>" + escape(url) + "</zk:ZUSEUrlID><zk:MIMETypes>" + escape(mimeTypes)
          + "</zk:MIMETypes>" + (certificate != null ? "<zk:X509>" + certificate + "</zk:X509>" : "") + "</zk:Server>");
      return this;
    }
  }

  private final List<Recipient> recipients = new CopyOnWriteArrayList<Recipient>();

  public ZKopfQueryServer(int port) throws IOException {
    super(port, "/Query");
  }

  /** @return the address of the query service. */
  public String getURL() {
    return getBaseURL() + "/Query";
  }

  /** @param nameValuePairs parameter names and values, alternating. */
  public Recipient addRecipient(String... nameValuePairs) {
    Recipient recipient = new Recipient();
    for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
      recipient.parameters.put(nameValuePairs[i], nameValuePairs[i + 1]);
    }
    recipients.add(recipient);
    return recipient;
  }

  protected void serve(HttpExchange exchange) throws Exception {
    Map<String, String> query = new HashMap<String, String>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw != null ? raw.split("&") : new String[0]) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    query.remove("private");
    List<Recipient> matches = new ArrayList<Recipient>();
    for (Recipient recipient : recipients) {
      boolean match = !query.isEmpty();
      for (Map.Entry<String, String> parameter : query.entrySet()) {
        match &= parameter.getValue().equalsIgnoreCase(recipient.parameters.get(parameter.getKey()));
      }
      if (match) {
        matches.add(recipient);
      }
    }
    String answer;
    if (query.isEmpty()) {
      answer = "<zk:Error>410</zk:Error>";
    } else if (matches.size() == 1) {
      StringBuilder servers = new StringBuilder();
      for (String server : matches.get(0).servers) {
        servers.append(server);
      }
      answer = "<zk:Success><zk:gvZbPK>" + UUID.randomUUID() + "</zk:gvZbPK>" + servers + "</zk:Success>";
    } else {
      answer = "<zk:Error>" + (matches.isEmpty() ? 404 : 403) + "</zk:Error>";
    }
    respond(exchange, 200, "text/xml; charset=UTF-8", ("<zk:StdAnswer xmlns:zk=\"" + NAMESPACE + "\">" + answer
        + "</zk:StdAnswer>").getBytes(StandardCharsets.UTF_8));
  }
}
