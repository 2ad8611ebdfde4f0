/*
 * Runs the example web application in embedded Tomcat once for the whole class and drives it over
 * HTTP through Http. start picks a free port and sets the base URL, each test gets a fresh cookie
 * session, and stop checks that the application shut down. The tests cover the role and
 * authentication filters, the echo servlet and the relaying HttpProxy, the language decorator, and
 * Struts forwards and message tags. They also cover lookup helpers, WebAppUtil and two small data
 * classes.
 */
package at.iaik.commons.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Base64;

import at.iaik.commons.example.Example;
import at.iaik.commons.util.WebAppUtil;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.catalina.startup.Embedded;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web parts, registered in src/test/webapp/WEB-INF/web.xml, in Tomcat 6 embedded.
 */
public class WebTest {

  private static Embedded tomcat;

  private static String app;

  /** The application's relay: posts to the echo servlet. */
  public static class Proxy extends HttpProxy {

    private static final long serialVersionUID = 1L;

    static String received;

    /**
     * Keeps the relayed request body so the test can compare it with what it posted.
     */
    public void processRequest(String request) {
      received = request;
    }

    /**
     * Reads app, so this works only after start has set the base URL.
     */
    public String getPostURL() {
      return app + "/show";
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    // Cleared so the value checked later must come from the application's listener, not from a
    // leftover setting.
    System.clearProperty("example.home");
    int port = Http.freePort();
    app = "http://127.0.0.1:" + port + Example.CONTEXT;
    tomcat = Example.start(port, "src/test/webapp", null);
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    // The state must read done once Tomcat has stopped, showing the application went through its
    // shutdown.
    assertEquals("done", System.getProperty("example.state"));
  }

  @Before
  public void newSession() {
    Http.newSession();
  }

  @Test
  public void listenerSetsSystemPropertiesAndInitialises() {
    assertEquals(System.getProperty("java.io.tmpdir") + "/example", System.getProperty("example.home"));
    assertEquals("initialized", System.getProperty("example.state"));
  }

  @Test
  public void roleFilter() throws Exception {
    // Without login, a protected page shows the login page instead, while a public path under the
    // filter answers 200.
    assertTrue(Http.get(app + "/secure/user").contains("LOGIN"));
    Http.get(app + "/secure/public");
    assertEquals(200, Http.status);
    // The login servlet grants the listed roles, and the session cookie carries them into the
    // following requests.
    Http.get(app + "/login?roles=user");
    Http.get(app + "/secure/user");
    assertEquals(200, Http.status);
    Http.get(app + "/secure/admin");
    assertEquals(403, Http.status);

    // A new cookie session drops the user login before logging in with both roles; only the admin
    // page then asks to select a role.
    newSession();
    Http.get(app + "/login?roles=user,admin");
    assertFalse(Http.get(app + "/secure/public").contains("SELECT-ROLE"));
    assertTrue(Http.get(app + "/secure/admin").contains("SELECT-ROLE"));
  }

  @Test
  public void authenticationFilter() throws Exception {
    assertTrue(Http.get(app + "/auth/page").contains("LOGIN"));
    // a path parameter is no part of the page the container serves
    assertTrue(Http.get(app + "/auth/page;x.css").contains("LOGIN"));
    assertTrue(Http.get(app + "/auth/page;x.png").contains("LOGIN"));
    Http.get(app + "/auth/open");
    assertEquals(200, Http.status);
    Http.get(app + "/login?roles=any");
    assertFalse(Http.get(app + "/auth/page").contains("LOGIN"));
    assertEquals(200, Http.status);
  }

  @Test
  public void echoProxyAndEncoding() throws Exception {
    byte[] body = "a%20b+%3Cc%3E".getBytes("UTF-8");
    String echoed = Http.request(app + "/show", "text/plain", body);
    // The echo URL-decodes the body, turning %20 and + into spaces, and HTML-escapes the result.
    assertTrue(echoed, echoed.contains("a b &lt;c&gt;"));
    assertTrue(Http.last.getContentType(), Http.last.getContentType().endsWith("charset=UTF-8"));
    assertEquals(echoed, Http.request(app + "/proxy", "text/plain", body));
    // The proxy forwards the body undecoded, so received still holds the encoded text.
    assertEquals("a%20b+%3Cc%3E", Proxy.received);
  }

  @Test
  public void languageDecorator() throws Exception {
    assertTrue(Http.get(app + "/decorated/page.jsp?locale=de").contains("decorator deutsch: page body"));
    // the locale stays in the session
    assertTrue(Http.get(app + "/decorated/page.jsp").contains("decorator deutsch"));
    newSession();
    assertTrue(Http.get(app + "/decorated/page.jsp?locale=en").contains("decorator default: page body"));
  }

  @Test
  public void strutsForwardsAndMessageTags() throws Exception {
    String home = Http.get(app + "/home.do");
    assertTrue(home.contains("title available"));
    assertTrue(home.contains("subtitle missing"));
    assertFalse(home.contains("subtitle available"));
    Http.get(app + "/go.do?to=show");
    assertEquals(200, Http.status);
    Http.get(app + "/go.do");
    // Without to, the forward fails with 500; an unknown forward name and a broken action give
    // 404.
    assertEquals(500, Http.status);
    Http.get(app + "/go.do?to=nowhere");
    assertEquals(404, Http.status);
    Http.get(app + "/broken.do");
    assertEquals(404, Http.status);
  }

  @Test
  public void lookupsAndStatusData() throws Exception {
    // The echo servlet is called first in the same session, before the lookups page is read.
    Http.get(app + "/show");
    String page = Http.get(app + "/go.do?to=lookups");
    assertTrue(page, page.contains("request=http|/app|none|http://127.0.0.1:"));
    assertTrue(page, page.contains("bundle=Welcome/other"));
    assertTrue(page, page.contains("struts=Welcome"));
    assertTrue(page, page.contains("base=" + app + "/"));
    assertTrue(page, page.contains("cookie=true"));
    assertTrue(page, page.contains("status=Title"));
    assertTrue(page, page.contains("cleared=true"));
  }

  @Test
  public void webAppUtilChecksTheSourceIDAndEncodesParametersOnce() throws Exception {
    try {
      WebAppUtil.isArtifactFromSourceID(Base64.getEncoder().encodeToString(new byte[42]), "");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // The ? and & inside the value are percent-encoded once, and the pair is appended after the
    // existing query with &.
    assertEquals("http://h/p?x=y&a=1%3F2%263", WebAppUtil.appendURLParameter(new URL("http://h/p?x=y"),
        new NameValuePair("a", "1?2&3"), null).toExternalForm());
  }

  @Test
  public void tasksMatrixAndWebLink() throws Exception {
    TasksMatrix tasks = new TasksMatrix(TasksMatrix.VIEW, TasksMatrix.EDIT);
    tasks.setNotAllowed(TasksMatrix.EDIT);
    assertTrue(tasks.isAllowed(TasksMatrix.VIEW));
    assertTrue(tasks.isNotAllowed(TasksMatrix.EDIT));
    try {
      // The failing call leaves DELETE not allowed, as the catch checks.
      tasks.setAllowed(TasksMatrix.DELETE, "");
      org.junit.Assert.fail();
    } catch (IllegalArgumentException expected) {
      assertFalse(tasks.isAllowed(TasksMatrix.DELETE));
    }
    tasks.reset();
    assertEquals(0, tasks.getNumberOfAllowedTasks());
    WebLink link = new WebLink("/a", "A & B", null);
    // The label is HTML-escaped, and a null description yields an empty string.
    assertEquals("A &amp; B", link.getHTMLLabel());
    assertEquals("", link.getHTMLDescription());
  }
}
