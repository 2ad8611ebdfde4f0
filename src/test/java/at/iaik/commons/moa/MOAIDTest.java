/*
 * Runs an embedded Tomcat with a MOA-ID realm and two login servlets against a local MOA-ID
 * server, and drives them with HTTP requests that share one cookie session per test. Each artifact
 * is registered with the server before a login and can be resolved only once. The class setup
 * points the realm's client at the server before Tomcat starts, and the servlets read the server
 * URL through the static moaid field, so the server must exist first. RoleLogin keeps the last
 * role container it built in a static field, which the tests inspect after each request.
 */
package at.iaik.commons.moa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.startup.Embedded;
import org.apache.catalina.valves.ValveBase;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import asit.moa.client.exception.ClientException;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDPrincipal;
import at.iaik.commons.data.RoleContainer;
import at.iaik.commons.data.ssl.KeyStore;
import at.iaik.commons.example.Example;
import at.iaik.commons.moa.id.MOAIDAuthenticator;
import at.iaik.commons.moa.id.MOAIDRealm;
import at.iaik.commons.moa.id.generic.AbstractGenericMOAIDAuthenticationRoleServlet;
import at.iaik.commons.moa.id.generic.AbstractGenericMOAIDAuthenticationServlet;
import at.iaik.commons.moa.id.generic.GenericMOAIDClient;
import at.iaik.commons.webapp.Http;
import at.iaik.commons.webapp.filter.AuthenticationRoleFilter;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;
import stubs.servers.MOAIDServer;

/**
 * MOA-ID login servlets and realm in Tomcat 6 embedded, against the stand-in MOA-ID server.
 */
public class MOAIDTest {

  /**
   * Static so the servlet classes, which Tomcat instantiates, can reach the server URL.
   */
  static MOAIDServer moaid;

  private static Embedded tomcat;

  private static String app;

  /**
   * The realm installed in Tomcat; the tests also call it directly.
   */
  private static MOAIDRealm realm;

  /** The application's roles: everybody is "user". */
  static final MOAIDAuthenticator AUTHENTICATOR = new MOAIDAuthenticator() {
    // This role is merged with any roles from the assertion, as the sorted role list in the realm
    // test shows.
    public String[] getAutoRoles() {
      return new String[] { "user" };
    }

    public void updateRoles(MOAIDPrincipal principal) {
    }
  };

  /** The application's login by artifact through the realm. */
  public static class RealmLogin extends ValveBase {
    public void invoke(Request request, Response response) throws IOException, ServletException {
      // Only requests with an artifact parameter are authenticated; the principal, or null for a
      // failed login, is set before the rest of the pipeline runs, so the security constraint sees
      // it.
      String artifact = request.getParameter("artifact");
      if (artifact != null) {
        request.setUserPrincipal(((MOAIDRealm) request.getContext().getRealm()).authenticate(artifact, AUTHENTICATOR));
      }
      getNext().invoke(request, response);
    }
  }

  /** The application's configuration of the login servlet. */
  public static class Login extends AbstractGenericMOAIDAuthenticationServlet {
    private static final long serialVersionUID = 1L;

    public String getAuthenticatedPage(HttpServletRequest request, String originalURL) {
      return "/welcome";
    }

    public String getAuthDataSessionAttribute() {
      return "auth";
    }

    public String getStoredRequestURLSessionAttribute() {
      return "stored";
    }

    public String getErrorPage() {
      return "/error.jsp";
    }

    /**
     * The Issuer attribute of the assertion is what gets stored in the session under "auth".
     */
    public Object getAuthDataObject(SAMLAssertion samlAssertion) {
      return samlAssertion.getElement().getAttribute("Issuer");
    }

    public String getAuthDataURL() {
      return moaid.getURL();
    }

    public KeyStore getClientKeyStore() {
      return null;
    }

    public KeyStore getTrustKeyStore() {
      return null;
    }

    public String getSessionLostPage() {
      return null;
    }

    /**
     * Logins whose Target parameter differs from BF are refused, as the request with Target XY
     * shows.
     */
    public String getExpectedTarget() {
      return "BF";
    }
  }

  /** The application's configuration of the role login servlet. */
  public static class RoleLogin extends AbstractGenericMOAIDAuthenticationRoleServlet {
    private static final long serialVersionUID = 1L;

    static RoleContainer lastRoles;

    public String getAuthenticatedPage(HttpServletRequest request, String originalURL) {
      return "/welcome";
    }

    public String getAuthDataSessionAttribute() {
      // Uses the role filter's session keys, so the filter finds both the final data and the
      // temporary data kept for role selection.
      return AuthenticationRoleFilter.USER_AUTH_DATA_ID;
    }

    public String getAuthDataObjectForRoleSelection() {
      return AuthenticationRoleFilter.TMP_USER_AUTH_DATA_ID;
    }

    public String getStoredRequestURLSessionAttribute() {
      return "stored";
    }

    public String getErrorPage() {
      return "/error.jsp";
    }

    /**
     * Each call builds a fresh container holding user and admin and remembers it in lastRoles, so
     * the test can see how the servlet narrows it.
     */
    public RoleContainer getAuthDataObject(SAMLAssertion samlAssertion) {
      lastRoles = new RoleContainer() {
        private Set<String> roles = new HashSet<String>(Arrays.asList("user", "admin"));

        public Set<String> getRoles() {
          return roles;
        }

        public void setRoles(Set<String> roles) {
          this.roles = roles;
        }
      };
      return lastRoles;
    }

    public String getAuthDataURL() {
      return moaid.getURL();
    }

    public KeyStore getClientKeyStore() {
      return null;
    }

    public KeyStore getTrustKeyStore() {
      return null;
    }

    public String getSessionLostPage() {
      return null;
    }

    /**
     * With no expected target, role logins are accepted without a Target parameter.
     */
    public String getExpectedTarget() {
      return null;
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the server choose a free port; its URL is then read back from it.
    moaid = new MOAIDServer(0);
    realm = new MOAIDRealm();
    MOAIDClient client = new MOAIDClient();
    client.setDefaultAddress(moaid.getURL());
    realm.setMOAIDClient(client);
    // Tomcat gets its own free port, and the application URL joins that port with the example
    // context path.
    int port = Http.freePort();
    app = "http://127.0.0.1:" + port + Example.CONTEXT;
    // RealmLogin is added as a valve, so artifact requests are authenticated before the security
    // constraint is checked.
    tomcat = Example.start(port, "src/test/moa-webapp", realm, new RealmLogin());
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    moaid.stop();
  }

  @Before
  public void newSession() {
    // Each test starts a fresh cookie session, so a login in one test cannot carry over to
    // another.
    Http.newSession();
  }

  @Test
  public void genericClientResolvesArtifact() throws Exception {
    // Registers artifact, identifier, given name, family name and birth date with the server.
    moaid.register("art1", "bpk1", "Max", "Muster", "1970-01-02");
    GenericMOAIDClient client = ClientFactory.getGenericMOAIDClient();
    client.setDefaultAddress(moaid.getURL());
    client.setSAMLArtifact("art1");
    SAMLAssertion assertion = client.getAuthenticationData();
    // The NameIdentifier of the SAML assertion carries the registered identifier.
    assertEquals("bpk1", assertion.getElement().getElementsByTagNameNS(SAMLAssertion.URI, "NameIdentifier")
        .item(0).getTextContent());
    try {
      // artifacts are good for one request
      client.getAuthenticationData();
      fail();
    } catch (ClientException e) {
      // The error text must name the artifact and the SAML requester status code.
      assertTrue(e.getMessage(), e.getMessage().contains("Unknown artifact \"art1\"") && e.getMessage().contains("samlp:Requester"));
    }
  }

  @Test
  public void loginServletStoresAuthDataAndRedirects() throws Exception {
    moaid.register("art2", "bpk2", "Max", "Muster", "1970-01-02");
    Http.get(app + "/secure/page");
    // Keeps the cookie issued before login to compare it with the one after.
    String before = Http.last.getHeaderField("Set-Cookie");
    Http.get(app + "/moalogin?SAMLArtifact=art2&Target=BF");
    assertEquals(302, Http.status);
    assertTrue(Http.last.getHeaderField("Location").startsWith(app + "/welcome"));
    // the session from before the login is replaced
    assertNotEquals(before, Http.last.getHeaderField("Set-Cookie"));
    assertNotNull(Http.last.getHeaderField("Set-Cookie"));

    moaid.register("art3", "bpk3", "Max", "Muster", "1970-01-02");
    // A Target other than BF and an unregistered artifact both end on the error text.
    assertTrue(Http.get(app + "/moalogin?SAMLArtifact=art3&Target=XY").contains("does not match the expected target"));
    assertTrue(Http.get(app + "/moalogin?SAMLArtifact=unknown").contains("Unknown artifact"));
  }

  @Test
  public void roleLoginNarrowsToSelectedRole() throws Exception {
    moaid.register("art4", "bpk4", "Max", "Muster", "1970-01-02");
    Http.get(app + "/secure/page");
    String before = Http.last.getHeaderField("Set-Cookie");
    Http.get(app + "/moarolelogin?SAMLArtifact=art4");
    assertEquals(302, Http.status);
    assertNotEquals(before, Http.last.getHeaderField("Set-Cookie"));
    assertNotNull(Http.last.getHeaderField("Set-Cookie"));
    // The servlet has built the two-role container; with more than one role the role filter sends
    // the user to pick one.
    assertEquals(2, RoleLogin.lastRoles.getRoles().size());
    // the role filter sends the user with two roles to the selection page, which posts back
    assertTrue(Http.get(app + "/secure/page").contains("SELECT"));
    // Posting the selection narrows lastRoles to just the chosen role and redirects; the protected
    // page then loads with status 200.
    Http.get(app + "/moarolelogin?selectedRole=admin");
    assertEquals(302, Http.status);
    assertEquals(Collections.singleton("admin"), RoleLogin.lastRoles.getRoles());
    Http.get(app + "/secure/page");
    assertEquals(200, Http.status);
  }

  @Test
  public void realmMergesSortsAndChecksRoles() throws Exception {
    moaid.register("art5", "bpk5", "Max", "Muster", "1970-01-02", "zeta", "admin");
    MOAIDPrincipal principal = realm.authenticate("art5", AUTHENTICATOR);
    // The assertion's roles zeta and admin merge with the automatic role user and come back
    // sorted.
    assertArrayEquals(new String[] { "admin", "user", "zeta" }, principal.getRoles());
    // As asserted here, the pseudonym equals the artifact string rather than the registered
    // identifier.
    assertEquals("art5", principal.getPseudonym());
    assertEquals("Muster", principal.getFamilyName());

    moaid.register("art6", "bpk6", "Max", "Muster", "1970-01-02", "zeta", "admin");
    // Passing a role narrows the principal to that role alone.
    assertArrayEquals(new String[] { "admin" }, realm.authenticate("art6", AUTHENTICATOR, "admin").getRoles());

    moaid.register("art7", "bpk7", "Max", "Muster", "1970-01-02");
    // An authenticator without automatic roles for an assertion without roles yields no principal,
    // and an unknown artifact yields null too.
    assertNull(realm.authenticate("art7", new MOAIDAuthenticator() {
      public String[] getAutoRoles() {
        return null;
      }

      public void updateRoles(MOAIDPrincipal p) {
      }
    }));
    assertNull(realm.authenticate("unknown", AUTHENTICATOR));

    // the security constraint of /realm/* asks the realm for role admin
    moaid.register("art8", "bpk8", "Max", "Muster", "1970-01-02", "admin");
    Http.get(app + "/realm/page?artifact=art8");
    assertEquals(200, Http.status);
    moaid.register("art9", "bpk9", "Max", "Muster", "1970-01-02");
    Http.get(app + "/realm/page?artifact=art9");
    assertEquals(403, Http.status);
  }

  @Test
  public void realmKeepsConcurrentLoginsApart() throws Exception {
    moaid.register("art10", "bpk10", "Anna", "First", "1970-01-02");
    moaid.register("art11", "bpk11", "Bert", "Second", "1970-01-02");
    // A separate realm whose client waits 300 ms before each answer, so both logins are in flight
    // at the same time.
    final MOAIDRealm shared = new MOAIDRealm();
    // a slow MOA-ID answer: the other login comes in while this one waits
    MOAIDClient client = new MOAIDClient() {
      public MOAIDPrincipal getAuthenticationData() throws ClientException {
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        return super.getAuthenticationData();
      }
    };
    client.setDefaultAddress(moaid.getURL());
    shared.setMOAIDClient(client);
    final MOAIDPrincipal[] second = new MOAIDPrincipal[1];
    // The second login runs on another thread and stores its principal in a one-element array,
    // since the anonymous class can only write through a final reference.
    Thread other = new Thread() {
      public void run() {
        second[0] = shared.authenticate("art11", AUTHENTICATOR);
      }
    };
    other.start();
    MOAIDPrincipal first = shared.authenticate("art10", AUTHENTICATOR);
    other.join();
    // Each caller must get the principal of its own artifact, not the one resolved last.
    assertEquals("First", first.getFamilyName());
    assertEquals("Second", second[0].getFamilyName());
  }
}
