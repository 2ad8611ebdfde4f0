package at.iaik.commons.webapp.filter;

import at.iaik.commons.data.RoleContainer;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.WebAppUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * Role based access control filter. The authentication data ({@link RoleContainer}) is looked up in the session under
 * {@link #USER_AUTH_DATA_ID}.
 * 
 * Init parameters:
 * 
 * - <code>loginPage</code> (mandatory): page unauthenticated users are forwarded to (redirected to if it is a fully
 * qualified url).
 * 
 * - <code>errorPage</code> (mandatory): error page.
 * 
 * - <code>selectRolePage</code>: page used to select one of multiple roles.
 * 
 * - <code>sessionLostPage</code>: failsafe url if the original url has been lost due to session timeout.
 * 
 * - <code>authenticatedPage</code>: url the user is sent to (instead of the original url) on successful
 * authentication.
 * 
 * - <code>enabled</code>: disables the filter if set to false.
 * 
 * - <code>allowed</code>: regular expression of pages accessible by everybody (authenticated or not).
 * 
 * - <code>allowed:&lt;rolename&gt;</code>: regular expression of pages accessible for the given role.
 * 
 * - <code>autoSelectRole:&lt;rolename&gt;</code>: regular expression of urls for which the given role is selected
 * automatically if the user has multiple roles.
 * 
 * Error page, login page and select role page are always publicly accessible.
 */
public class AuthenticationRoleFilter implements Filter {
  /**
   * Log4j logger shared by all instances; the filter logs at debug and trace level throughout.
   */
  private static final Logger LOG = Logger.getLogger(AuthenticationRoleFilter.class);

  /**
   * Session key of the active RoleContainer. Its presence is what counts as logged in.
   */
  public static final String USER_AUTH_DATA_ID = RoleContainer.class.getName() + ":authenticatedUser";
  /**
   * Session key of the container with several roles, kept while the user is on the role selection
   * page.
   */
  public static final String TMP_USER_AUTH_DATA_ID = RoleContainer.class.getName() + ":tempAuthDataForRoleSelection";
  /**
   * Session key of the URL requested before login or role selection. It is only stored when no
   * authenticatedPage is configured.
   */
  public static final String STORED_REQUEST_URL_ID = String.class.getName() + ":storedRequestURL";

  public static final String WEB_XML_INIT_PARAM_LOGIN_PAGE = "loginPage";
  public static final String WEB_XML_INIT_PARAM_ENABLED = "enabled";
  public static final String WEB_XML_INIT_PARAM_ERROR_PAGE = "errorPage";
  public static final String WEB_XML_INIT_PARAM_SELECT_ROLE_PAGE = "selectRolePage";
  public static final String WEB_XML_INIT_PARAM_SESSION_LOST_PAGE = "sessionLostPage";
  public static final String WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE = "authenticatedPage";
  public static final String WEB_XML_INIT_PARAM_ALLOWED_PAGES = "allowed";
  public static final String WEB_XML_INIT_PARAM_AUTOSELECT_ROLE = "autoSelectRole";
  /**
   * Role key for patterns open to everybody. "allowed" alone is filed under this key.
   */
  public static final String WEB_XML_INIT_PARAM_ANY_ROLE = "*";
  
  private boolean enabled = true;
  /**
   * The page settings are static, so all instances of this filter share them and the last init()
   * to run wins.
   */
  private static String loginPage = null;
  private boolean loginPageForward = true;
  private static String errorPage = null;
  private static String authenticatedPage = null;
  private static String sessionLostPage = null;
  private static String selectRolePage = null;

  // <role|WEB_XML_INIT_PARAM_ANY_ROLE, regexp pattern>
  private static Hashtable<String, Pattern[]> allowedPatterns = new Hashtable<String, Pattern[]>();

  // <regexp pattern, role>
  private static Hashtable<Pattern, String> autoSelectRoles = new Hashtable<Pattern, String>();


  @Override
  public void destroy() {
    LOG.debug("Shutting down " + this.getClass().getName() + "...");
  }

  public static synchronized String getErrorPage() {
    return errorPage;
  }

  public static synchronized String getLoginPage() {
    return loginPage;
  }

  public static String getAuthenticatedPage() {
    return authenticatedPage;
  }

  public static synchronized String getSelectRolePage() {
    return selectRolePage;
  }
  
  public static String getSessionLostPage() {
    return sessionLostPage;
  }

  /**
   * Returns true if any pattern of the role matches the whole URL. matches() is used rather than
   * find(), so a pattern must cover the full URL including its parameters. A role without patterns
   * is always forbidden.
   */
  private static boolean isAllowed(String role, String url) {
    Pattern[] patterns = allowedPatterns.get(role);
    if (MiscUtil.isNotEmpty(patterns)) {
      for (Pattern pattern : patterns) {
        if (pattern.matcher(url).matches()) {
          LOG.debug("Checking role \"" + role + "\" for url \"" + url + "\": ALLOWED");
          return true;
        }
      } // for
    } // if
    LOG.debug("Checking role \"" + role + "\" for url \"" + url + "\": FORBIDDEN");
    return false;
  } // isAllowed()

  /**
   * Checks whether the url is publicly accessible or accessible for any of the roles of the given role container.
   * 
   * @param roleObject
   * @param url
   * @return
   */
  private static boolean isAllowed(RoleContainer roleObject, String url) {
    // Public patterns are checked first, so public pages pass even with a null container or an
    // empty role set.
    if (isAllowed(WEB_XML_INIT_PARAM_ANY_ROLE, url)) {
      return true;
    }

    if ((roleObject != null) && MiscUtil.isNotEmpty(roleObject.getRoles())) {
      for (Iterator<String> roleIt = roleObject.getRoles().iterator(); roleIt.hasNext();) {
        if (isAllowed(roleIt.next(), url)) {
          return true;
        }
      } // for
    } // if
    else {
      LOG.debug("Auth object does not contain any roles.");
    } // else

    return false;
  }

  /**
   * Returns the first role whose pattern matches the URL and which the user actually holds, or
   * null. Hashtable key order is not the order of the config, so when several patterns match, the
   * order in which they are tried is not fixed.
   */
  private static String getAutoSelectedRole(RoleContainer roleObject, String url) {
    if ((roleObject == null) || (roleObject.getRoles() == null) || roleObject.getRoles().isEmpty()) {
      LOG.warn("Unable to perform auto role selection because supplied role container does not contain any roles.");
      return null;
    } // if

    Enumeration<Pattern> patternEnum = autoSelectRoles.keys();
    while (patternEnum.hasMoreElements()) {
      Pattern pattern = patternEnum.nextElement();
      if (pattern.matcher(url).matches()) {
        String role = autoSelectRoles.get(pattern);
        LOG.debug("Checking if pattern \"" + pattern.toString() + "\" matches in order to apply role auto selection: MATCHES (-> role = \"" + role + "\")");
        if (roleObject.getRoles().contains(role)) {
          LOG.debug("Checking if role container allows usage of role \"" + role + "\": ALLOWED");
          return role;
        } // if
        else {
          LOG.debug("Checking if role container allows usage of role \"" + role + "\": NOT ALLOWED");
        } // else
      } // if
      else {
        LOG.debug("Checking if pattern \"" + pattern.toString() + "\" matches in order to apply role auto selection: NO MATCH");
      } // else
    } // while

    // no role for autoselection selected
    return null;
  } // getAutoSelectedRole()

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {

    if (this.enabled) {
      LOG.debug("Applying " + this.getClass().getSimpleName() + "...");
      HttpServletRequest httpServletRequest = (HttpServletRequest) request;
      HttpServletResponse httpServletResponse = (HttpServletResponse) response;

      // getSession() creates a session if none exists, so every filtered request has one.
      HttpSession session = httpServletRequest.getSession();
      LOG.debug("Using session " + session.getId() + ", created at " + DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(session.getCreationTime()) + ".");
      RoleContainer roleObject = (RoleContainer) session.getAttribute(USER_AUTH_DATA_ID);
      // All access patterns are matched against this exact string.
      String requestURL = WebAppUtil.getRequestURLWithParameters(httpServletRequest, true);

      if (roleObject == null) {
        LOG.debug("No auth data object found in session.");

        // is requested page publicly available?
        if (isAllowed(WEB_XML_INIT_PARAM_ANY_ROLE, requestURL)) {
          LOG.trace("Access to \"" + requestURL + "\" is allowed without authentication.");
          filterChain.doFilter(request, response);
          return;
        } // if

        // subclasses may provide dummy authentication data instead of a real login
        roleObject = provideDummyAuthenticationData();

        // With dummy data and no authenticatedPage, the request goes on to the role checks below
        // as if the user had logged in.
        if (roleObject != null) {
          LOG.warn("Using dummy authentication data instead of " + "MOA-ID based authentication data: " + roleObject + ".");
          LOG.warn("Putting dummy authentication data into session.");
          session.setAttribute(USER_AUTH_DATA_ID, roleObject);

          if (MiscUtil.isNotEmpty(getAuthenticatedPage())) {
            LOG.debug("Authenticated page is set. Forwarding to \"" + getAuthenticatedPage() + "\".");

            RequestDispatcher dispatcher = request.getRequestDispatcher(getAuthenticatedPage());
            dispatcher.forward(httpServletRequest, httpServletResponse);

            return;
          } // if
        } // if
      } // if

      // are we logged in now?
      if (roleObject != null) {
        // check if we need to select a role
        if ((roleObject.getRoles() != null) && (roleObject.getRoles().size() > 1)) {
          // Several roles: either narrow them to one for this URL, serve a public page as it is,
          // or send the user to choose.
          // Without a selectRolePage, all roles stay and any one of them can grant access.
          String autoSelectedRole = getAutoSelectedRole(roleObject, requestURL);

          if (MiscUtil.isNotEmpty(autoSelectedRole)) {
            // auto-select role
            Set<String> singleRole = new HashSet<String>();
            singleRole.add(autoSelectedRole);
            // The same container instance is changed, so the other roles are gone for the rest of
            // the session.
            roleObject.setRoles(singleRole);
            LOG.debug("Setting auto role: " + autoSelectedRole);
            session.setAttribute(USER_AUTH_DATA_ID, roleObject);
          } // if
          else if (isAllowed(WEB_XML_INIT_PARAM_ANY_ROLE, requestURL)) {
            // public pages, among them the login, error and role selection page, need no role
            filterChain.doFilter(request, response);
            return;
          } // else if
          else if (MiscUtil.isNotEmpty(getSelectRolePage())) {
            if (MiscUtil.isNotEmpty(getAuthenticatedPage())) {
              LOG.debug("Multiple roles found. Role selection page has been set." + " Authenticated page has been set so there is not need to store the original requested url." + " Auth object with multiple roles has been temporarily stored in session."
                  + " Forwarding to role selection page \"" + getSelectRolePage() + "\".");
            } // if
            else {
              LOG.debug("Multiple roles found. Role selection page has been set." + " Storing original request and auth object with multiple roles temporarily in session" + " and forwarding to role selection page \"" + getSelectRolePage() + "\".");
              session.setAttribute(STORED_REQUEST_URL_ID, requestURL);
            } // else

            // The full container is parked under the temporary key. It is removed again once
            // access is granted below.
            session.setAttribute(TMP_USER_AUTH_DATA_ID, roleObject);

            RequestDispatcher dispatcher = request.getRequestDispatcher(getSelectRolePage());
            dispatcher.forward(request, response);

            return;
          } // else
        } // if

        // we have a role selected now, check if we are allowed access
        if (isAllowed(roleObject, requestURL)) {
          String message;
          if (MiscUtil.isEmpty(roleObject.getRoles())) {
            message = "Permitting access to \"" + requestURL + "\".";
          } // if
          else {
            message = "Permitting access to \"" + requestURL + "\" for role" + (roleObject.getRoles().size() > 1 ? "s" : "") + " " + ToStringUtil.toString(roleObject.getRoles(), ", ", "\"") + ".";
          } // else
          LOG.debug(message);
          // Role selection and login are finished, so the temporary container and the stored URL
          // are no longer needed.
          session.removeAttribute(TMP_USER_AUTH_DATA_ID);
          session.removeAttribute(STORED_REQUEST_URL_ID);
          filterChain.doFilter(request, response);
          return;
        } // if
        else {
          String message;
          if (MiscUtil.isEmpty(roleObject.getRoles())) {
            message = "Access denied to \"" + requestURL + "\".";
          } // if
          else {
            message = "Access denied to \"" + requestURL + "\" for role" + (roleObject.getRoles().size() > 1 ? "s" : "") + " " + ToStringUtil.toString(roleObject.getRoles(), ", ", "\"") + ".";
          } // else
          LOG.debug(message);
          // Sends a 403 whose message names the URL and the user's roles.
          httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN, message);
          return;
        } // else
      } // if
      else {
        // Not logged in and not public. The original URL is kept only when there is no fixed page
        // to go to after login.
        if (MiscUtil.isNotEmpty(getAuthenticatedPage())) {
          // do NOT save original request url as we have an authenticatedPage set
          LOG.debug("Unable to find authentication data. Authenticated page is given so there is no need to save original request url. " + (loginPageForward ? "Forward" : "Redirecting") + " to login page \"" + loginPage + "\".");
        } // if
        else {
          // there is no default page to go after authentication,
          // so we store the original url to be able to go there
          // after authentication
          LOG.debug("Unable to find authentication data. Storing original request url and " + (loginPageForward ? "forwarding" : "redirecting") + " to login page \"" + loginPage
              + "\".");
          session.setAttribute(STORED_REQUEST_URL_ID, requestURL);
        } // else

        // Relative login pages are forwarded inside the container. Fully qualified ones are
        // redirected, and encodeRedirectURL may append the session id.
        if (this.loginPageForward) {
          RequestDispatcher dispatcher = request.getRequestDispatcher(loginPage);
          dispatcher.forward(httpServletRequest, httpServletResponse);
        } // if
        else {
          httpServletResponse.sendRedirect(httpServletResponse.encodeRedirectURL(loginPage));
        } // else

        return;
      } // else
    } // if

    // filter disabled: skip the role based access control
    filterChain.doFilter(request, response);
  } // doFilter()

  /**
   * Appends to the role's pattern array. When the role has no array yet, ArrayUtils.add builds a
   * one-element array typed from the Pattern, so the cast holds.
   */
  private static void addRolePattern(String role, Pattern pattern) {
    Pattern[] patterns = allowedPatterns.get(role);
    patterns = (Pattern[]) ArrayUtils.add(patterns, pattern);
    allowedPatterns.put(role, patterns);
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    LOG.debug("Starting init of " + this.getClass().getName() + ".");

    String enabledValue = StringUtils.trimToNull(filterConfig.getInitParameter(WEB_XML_INIT_PARAM_ENABLED));
    // Only a value BooleanUtils reads as false ("false", "no", "off") disables the filter. A
    // missing or unrecognised value leaves it enabled.
    this.enabled = BooleanUtils.isNotFalse(BooleanUtils.toBooleanObject(enabledValue));

    // mandatory parameter
    loginPage = StringUtils.trim(filterConfig.getInitParameter(WEB_XML_INIT_PARAM_LOGIN_PAGE));

    if (MiscUtil.isEmpty(loginPage)) {
      throw new ServletException("ServletInitParameter \"" + WEB_XML_INIT_PARAM_LOGIN_PAGE + "\" must not be empty.");
    } // if

    // A fully qualified login URL cannot be reached with a RequestDispatcher forward, so it
    // switches to redirecting.
    loginPageForward = !WebAppUtil.isFullQualifiedURL(loginPage);

    // mandatory parameter
    errorPage = StringUtils.trim(filterConfig.getInitParameter(WEB_XML_INIT_PARAM_ERROR_PAGE));

    if (MiscUtil.isEmpty(errorPage)) {
      throw new ServletException("ServletInitParameter \"" + WEB_XML_INIT_PARAM_ERROR_PAGE + "\" must not be empty.");
    } // if

    selectRolePage = StringUtils.trim(filterConfig.getInitParameter(WEB_XML_INIT_PARAM_SELECT_ROLE_PAGE));
    if (MiscUtil.isEmpty(selectRolePage)) {
      // An empty value is normalised to null. The log output below tests for null.
      selectRolePage = null;
    } // if

    // This value is only validated and logged here. Without it there is just a warning.
    sessionLostPage = StringUtils.trim(filterConfig.getInitParameter(WEB_XML_INIT_PARAM_SESSION_LOST_PAGE));
    if (MiscUtil.isEmpty(sessionLostPage)) {
      LOG.warn("ServletInitParameter \"" + WEB_XML_INIT_PARAM_SESSION_LOST_PAGE + "\" is empty. " + "This parameter defines a failsafe url the browser is redirected to if the original url has been lost due to session timeout.");
    } // if

    authenticatedPage = StringUtils.trim(filterConfig.getInitParameter(WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE));
    if (MiscUtil.isEmpty(authenticatedPage)) {
      LOG.debug("ServletInitParameter \"" + WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE + "\" is empty. " + "This parameter defines the url the user is redirected to (instead of the original url) on successful authentication.");
    } // if

    // parse allowed pages per role
    for (Enumeration initParamNames = filterConfig.getInitParameterNames(); initParamNames.hasMoreElements();) {
      String initParam = (String) initParamNames.nextElement();

      parseAllowedPages(initParam, filterConfig);
      parseAutoSelectRoles(initParam, filterConfig);
    } // for

    // add error page, login page and select role page to the list of publicly available pages
    try {
      addRolePattern(WEB_XML_INIT_PARAM_ANY_ROLE, Pattern.compile("^[^?;]*" + Pattern.quote(AuthenticationRoleFilter.errorPage) + "$"));
      addRolePattern(WEB_XML_INIT_PARAM_ANY_ROLE, Pattern.compile("^[^?;]*" + Pattern.quote(AuthenticationRoleFilter.loginPage) + "$"));
      if (MiscUtil.isNotEmpty(AuthenticationRoleFilter.selectRolePage)) {
        addRolePattern(WEB_XML_INIT_PARAM_ANY_ROLE, Pattern.compile("^[^?;]*" + Pattern.quote(AuthenticationRoleFilter.selectRolePage) + "$"));
      } // if
    } // try
    catch (PatternSyntaxException ex) {
      throw new ServletException(ex);
    } // catch

    // log configured values
    if (!this.enabled) {
      LOG.info(this.getClass().getName() + " is DISABLED");
    } // if
    else {
      LOG.debug(WEB_XML_INIT_PARAM_ENABLED + " = \"" + this.enabled + "\"");
    } // else
    LOG.debug(WEB_XML_INIT_PARAM_LOGIN_PAGE + " [" + (loginPageForward ? "forward" : "redirect") + "] = \"" + loginPage + "\"");
    LOG.debug(WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE + " = \"" + (MiscUtil.isNotEmpty(authenticatedPage) ? authenticatedPage : "<n/a>") + "\"");
    LOG.debug(WEB_XML_INIT_PARAM_ERROR_PAGE + " = \"" + errorPage + "\"");
    LOG.debug(WEB_XML_INIT_PARAM_SESSION_LOST_PAGE + " = \"" + (MiscUtil.isNotEmpty(sessionLostPage) ? sessionLostPage : "<n/a>") + "\"");
    LOG.debug(WEB_XML_INIT_PARAM_SELECT_ROLE_PAGE + " = " + (selectRolePage != null ? "\"" + selectRolePage + "\"" : "<n/a>"));

    // log allowed pages per role
    Enumeration<String> roles = allowedPatterns.keys();
    while (roles.hasMoreElements()) {
      String role = roles.nextElement();
      Pattern[] patterns = allowedPatterns.get(role);
      LOG.debug(WEB_XML_INIT_PARAM_ALLOWED_PAGES + ":" + role + " = " + ToStringUtil.toString(patterns, ", ", "\""));
    } // while

    // log auto select roles
    Enumeration<Pattern> patterns = autoSelectRoles.keys();
    while (patterns.hasMoreElements()) {
      Pattern pattern = patterns.nextElement();
      String role = autoSelectRoles.get(pattern);
      LOG.debug(WEB_XML_INIT_PARAM_AUTOSELECT_ROLE + ": pattern \"" + pattern.toString() + "\" " + "-> role \"" + role + "\"");
    } // while

  } // init

  private void parseAutoSelectRoles(String initParam, FilterConfig filterConfig) throws ServletException {
    if (initParam.startsWith(WEB_XML_INIT_PARAM_AUTOSELECT_ROLE + ":")) {
      // With max 2, everything after the first ':' is the role. "autoSelectRole:a:b" gives role
      // "a:b". "autoSelectRole:" yields one element and is skipped without error.
      String[] parsedParam = StringUtils.split(initParam, ":", 2);
      if (parsedParam.length == 2) {
        String role = parsedParam[1];
        String patternString = StringUtils.trim(filterConfig.getInitParameter(initParam));

        // A missing or blank value is a configuration error and stops the init.
        if (MiscUtil.isAnyEmpty(role, patternString)) {
          throw new ServletException("AutoSelect roles have to be defined by ServletInitParameter " + "\"" + WEB_XML_INIT_PARAM_AUTOSELECT_ROLE + ":<rolename>\". The value must be a valid " + "regular expression.");
        } // if

        // check syntax of regular expression
        Pattern pattern;
        try {
          pattern = Pattern.compile(patternString);
        } catch (PatternSyntaxException ex) {
          throw new ServletException(ex);
        }

        // Pattern does not override equals, so two parameters with the same regex are separate
        // keys and both are kept.
        autoSelectRoles.put(pattern, role);
      } // if
    } // if
  } // parseAutoSelectRoles()

  private void parseAllowedPages(String initParam, FilterConfig filterConfig) throws ServletException {
    // 'allowed' is treated like 'allowed:*'; its value is read under the name it was given
    String paramName = initParam;
    if (initParam.equals(WEB_XML_INIT_PARAM_ALLOWED_PAGES)) {
      initParam += ":" + WEB_XML_INIT_PARAM_ANY_ROLE;
    } // if

    if (initParam.startsWith(WEB_XML_INIT_PARAM_ALLOWED_PAGES + ":")) {
      // "allowed:admin" gives role "admin". As with auto selection, the role may itself contain
      // ':'.
      String[] parsedParam = StringUtils.split(initParam, ":", 2);
      if (parsedParam.length == 2) {
        String role = parsedParam[1];
        String patternString = StringUtils.trim(filterConfig.getInitParameter(paramName));

        if (MiscUtil.isAnyEmpty(role, patternString)) {
          throw new ServletException("Allowed pages for roles have to be defined by ServletInitParameter " + "\"" + WEB_XML_INIT_PARAM_ALLOWED_PAGES + ":<rolename>\". The value must be a valid " + "regular expression.");
        } // if

        // check syntax of regular expression
        Pattern pattern;
        try {
          pattern = Pattern.compile(patternString);
        } catch (PatternSyntaxException ex) {
          throw new ServletException(ex);
        }

        // Several parameters for the same role add up. Any one of their patterns grants access.
        addRolePattern(role, pattern);
      } // if
    } // if
  } // parseAllowedPages()


  /**
   * Hook for subclasses. A non-null result is stored in the session in place of a real login. It
   * is only consulted when the session holds no container and the URL is not public.
   */
  public RoleContainer provideDummyAuthenticationData() {
    // basic init, do nothing; subclasses can override this method

    return null;
  }
} // AuthenticationRoleFilter
