/*
 * Stand-in for the SMS gateway of the mobile operator's XML interface (a server that can't be
 * had here): reads the XML request (login, recipient, hex segment of ISO-8859-1 text), checks the
 * login it was started with and answers Response/Code, CodeDescription and TransferId: 2000
 * accepted, 4000 bad XML, 4001 wrong login, 4002 invalid recipient, 4007 invalid segment. The
 * accepted messages are kept as "recipient: text".
 */
package stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

public class SMSGatewayServer extends StandInServer {

  private final String login;
  private final String password;
  private final List<String> messages = new CopyOnWriteArrayList<String>();

  public SMSGatewayServer(int port, String login, String password) throws IOException {
    super(port, "/");
    this.login = login;
    this.password = password;
  }

  /** @return the messages accepted so far. */
  public List<String> getMessages() {
    return messages;
  }

  private static String first(Element root, String name) {
    org.w3c.dom.NodeList list = root.getElementsByTagName(name);
    return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
  }

  protected void serve(HttpExchange exchange) throws Exception {
    int code;
    String transferId = null;
    Element request = null;
    try {
      request = parse(readAll(exchange.getRequestBody())).getDocumentElement();
    } catch (Exception e) {
      request = null;
    }
    if (request == null || !"Request".equals(request.getNodeName())) {
      code = 4000;
    } else if (!login.equals(first(request, "AccountLogin")) || !password.equals(first(request, "AccountPass"))) {
      code = 4001;
    } else {
      String recipient = first(request, "Recipient");
      String segment = first(request, "Segment");
      if (recipient == null || !recipient.matches("\\+?\\d{6,15}")) {
        code = 4002;
      } else if (segment == null || segment.length() % 2 != 0 || !segment.matches("[0-9a-fA-F]*")) {
        code = 4007;
      } else {
        byte[] text = new byte[segment.length() / 2];
        for (int i = 0; i < text.length; i++) {
          text[i] = (byte) Integer.parseInt(segment.substring(2 * i, 2 * i + 2), 16);
        }
        messages.add(recipient + ": " + new String(text, StandardCharsets.ISO_8859_1));
        code = 2000;
        transferId = UUID.randomUUID().toString();
      }
    }
    String description = code == 2000 ? "The request has been accepted." : code == 4001 ? "Access denied."
        : "Invalid request.";
    respond(exchange, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Code>"
        + code + "</Code><CodeDescription>" + description + "</CodeDescription>"
        + (transferId != null ? "<TransferId>" + transferId + "</TransferId>" : "") + "</Response>")
        .getBytes(StandardCharsets.UTF_8));
  }
}
