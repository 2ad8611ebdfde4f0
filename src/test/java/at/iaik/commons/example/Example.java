package at.iaik.commons.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Realm;
import org.apache.catalina.Valve;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Embedded;
import org.apache.commons.io.FileUtils;

import at.iaik.commons.data.RoleContainer;
import at.iaik.commons.webapp.DefaultServletContextListener;
import at.iaik.commons.webapp.filter.AuthenticationFilter;
import at.iaik.commons.webapp.filter.AuthenticationRoleFilter;

/**
 * The README example: deploys the web application of <code>src/test/webapp</code> (the library's
 * listener, filters, servlets and Struts actions, registered in its web.xml) with the library's
 * tag library in Tomcat 6 embedded, on 127.0.0.1.
 */
public final class Example {

  /** The context path of the web application. */
  public static final String CONTEXT = "/app";

  private Example() {
  }

  /**
   * Starts Tomcat with a web application.
   * 
   * @param webapp the folder of the web application.
   * @param realm set on the context if not <code>null</code>.
   * @param valves added to the context.
   */
  public static Embedded start(int port, String webapp, Realm realm, Valve... valves) throws Exception {
    File base = Files.createTempDirectory("tomcat").toFile();
    File docBase = new File(base, "app");
    FileUtils.copyDirectory(new File(webapp), docBase);
    // deployed as an application deploys it: the library's tag library comes along
    InputStream tld = Example.class.getResourceAsStream("/META-INF/commons-iaik.tld");
    Files.copy(tld, new File(docBase, "WEB-INF/commons-iaik.tld").toPath(), StandardCopyOption.REPLACE_EXISTING);

    Embedded tomcat = new Embedded();
    tomcat.setCatalinaBase(base.getPath());
    Engine engine = tomcat.createEngine();
    engine.setDefaultHost("localhost");
    Host host = tomcat.createHost("localhost", base.getPath());
    engine.addChild(host);
    Context context = tomcat.createContext(CONTEXT, docBase.getPath());
    context.setParentClassLoader(Example.class.getClassLoader());
    if (realm != null) {
      context.setRealm(realm);
    }
    for (Valve valve : valves) {
      ((StandardContext) context).addValve(valve);
    }
    host.addChild(context);
    tomcat.addEngine(engine);
    tomcat.addConnector(tomcat.createConnector("127.0.0.1", port, false));
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    start(port, "src/test/webapp", null);
    System.out.println("Example running at http://127.0.0.1:" + port + CONTEXT + "/home.do (Ctrl-C stops it)");
    Thread.currentThread().join();
  }

  /** The application's part of the context listener. */
  public static class Listener extends DefaultServletContextListener {

    public void init(ServletContextEvent sce) {
      System.setProperty("example.state", "initialized");
    }

    public void done(ServletContextEvent sce) {
      System.setProperty("example.state", "done");
    }
  }

  /** The application's login: <code>/login?roles=a,b</code> authenticates with these roles. */
  public static class Login extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
      final Set<String> roles = new HashSet<String>(Arrays.asList(request.getParameter("roles").split(",")));
      request.getSession().setAttribute(AuthenticationRoleFilter.USER_AUTH_DATA_ID, new RoleContainer() {
        private Set<String> current = roles;

        public Set<String> getRoles() {
          return current;
        }

        public void setRoles(Set<String> selected) {
          current = selected;
        }
      });
      request.getSession().setAttribute(AuthenticationFilter.USER_AUTH_DATA_ID, roles);
      response.getWriter().print("logged in " + roles);
    }
  }
}
