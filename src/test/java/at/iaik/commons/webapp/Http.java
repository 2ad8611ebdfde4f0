/*
 * Holds a minimal HTTP client for the web tests. newSession installs a fresh JVM-wide cookie
 * manager, which HttpURLConnection then uses, so a session lasts until the next call. request
 * stores the status and the connection in static fields that the tests read after each call.
 */
package at.iaik.commons.webapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * A small HTTP client for tests: keeps cookies (the session) until {@link #newSession()}.
 */
public final class Http {

  /** Status code of the last request. */
  public static int status;

  /** Headers of the last request. */
  public static HttpURLConnection last;

  private Http() {
  }

  public static void newSession() {
    CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
  }

  /**
   * Opens and closes a socket on port 0 to learn a port the system deems free.
   */
  public static int freePort() throws IOException {
    ServerSocket socket = new ServerSocket(0);
    try {
      return socket.getLocalPort();
    } finally {
      socket.close();
    }
  }

  public static String get(String url) throws IOException {
    return request(url, null, null);
  }

  /** Sends the body (if not <code>null</code>) by POST; follows no redirects. */
  public static String request(String url, String contentType, byte[] body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // Redirect responses come back as they are, so status holds the redirect code.
    connection.setInstanceFollowRedirects(false);
    if (body != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", contentType);
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
    }
    // Status codes from 400 up make getInputStream throw, so the error stream is read instead; it
    // may be null, which gives an empty string.
    status = connection.getResponseCode();
    last = connection;
    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1;) {
        data.write(buffer, 0, n);
      }
      in.close();
    }
    // The body is always decoded as UTF-8, whatever charset the response names.
    return data.toString("UTF-8");
  }
}
