package at.iaik.commons.util;

import at.iaik.commons.internal.InternalErrorException;
import at.iaik.commons.webapp.HttpServletRequestStrLookup;
import at.iaik.commons.webapp.WebLink;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.log4j.Logger;

/**
 * This class provides utility methods for implementing web applications.
 */
public final class WebAppUtil {

  /** This classes logging facility. */
  private static Logger log = Logger.getLogger(WebAppUtil.class);

  /**
   * Attribute names starting with one of these prefixes are left out when removeKnownElements is
   * set, e.g. "javax.servlet.error.message" or any "org.apache.struts..." key.
   */
  private static String[] knownElements = new String[] { "javax.servlet", "org.apache.struts" };

  /** Private constructor; this class only offers static methods. */
  private WebAppUtil() {

  }

  /**
   * Writes the text as UTF-8 bytes with content type "text/plain".
   */
  public static void sendToBrowser(HttpServletResponse response, String plainText)
      throws IOException

  {
    // Set before the bytes are produced so the declared charset matches the UTF-8 encoding used on
    // the next line.
    response.setCharacterEncoding("UTF-8");
    sendToBrowser(response, plainText.getBytes("UTF-8"));
  }

  public static void sendToBrowser(HttpServletResponse response, byte[] data)
      throws IOException {
    sendToBrowser(response, new ByteArrayInputStream(data));
  }

  /**
   * Compares bytes 2 to 21 of the decoded artifact with the SHA-1 digest of sourceID; the first
   * two bytes and the last 20 are not inspected.
   */
  public static boolean isArtifactFromSourceID(String artifact, String sourceID)
      throws Base64Exception, NoSuchAlgorithmException {
    MiscUtil.assertNotEmpty(artifact, "artifact");
    MiscUtil.assertNotEmpty(sourceID, "sourceID");
    byte[] artifactData = Util.Base64Decode(artifact.getBytes());
    // Only 42-byte artifacts are accepted: 2 leading bytes + 20 digest bytes + 20 further bytes.
    if (artifactData.length != 42)
      throw new IllegalArgumentException("Invalid artifact.");
    byte[] artifactSourceIDDigest = new byte[20];
    System.arraycopy(artifactData, 2, artifactSourceIDDigest, 0, 20);
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    byte[] refSourceIDDigest = md.digest(sourceID.getBytes());
    return Arrays.equals(refSourceIDDigest, artifactSourceIDDigest);
  }

  /**
   * Copies the stream to the response in 1024-byte chunks. The stream is not closed here; the
   * caller keeps ownership of it.
   */
  public static void sendToBrowser(HttpServletResponse response, InputStream inputStream)
      throws IOException {
    final int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];
    int len = -1;
    response.setContentType("text/plain");
    while ((len = inputStream.read(buffer)) != -1) {
      response.getOutputStream().write(buffer, 0, len);
    }
    // Flushing commits the response, so headers cannot be changed after this call.
    response.getOutputStream().flush();
  }

  /**
   * Checks if the given <code>URL</code> is valid with respect to the <code>java.net.URL</code> creating constructors
   * and returns true or false accordingly.
   * 
   * @param url
   *          The <code>URL</code> to check.
   * @return True, iff the given <code>URL</code> is valid with respect to the <code>java.net.URL</code> creating
   *         constructors.
   */
  public static boolean isFullQualifiedURL(String url) {
    // Null is rejected; any other string yields true or false. A relative path such as "/a/b" has
    // no protocol and gives false.
    MiscUtil.assertNotNull(url, "URL");
    try {
      new URL(url);
      return true;
    } catch (MalformedURLException e) {
      return false;
    }
  }

  /**
   * Searches for the given <code>name</code> in the given <code>ServletRequest</code>. It first looks in the
   * <code>ServletRequest</code>'s attributes for an attribute with the given <code>name</code>. If no such attribute
   * is found, it queries the <code>HttpSession</code> for an attribute with the given <code>name</code>.
   * 
   * @param request
   *          is queried for the attribute and used to access the <code>HttpSession</code> (created if necessary).
   * @param name
   *          The <code>name</code> of the attribute to search for.
   * @return The <code>Object</code> stored in the request or session under the <code>name</code>, or
   *         <code>null</code> if no attribute for the given <code>name</code> could be found.
   */
  public static Object getAttribute(HttpServletRequest request, String name) {
    log.trace("Looking for request attribute \"" + name + "\".");
    Object result = request.getAttribute(name);
    if (result == null) {
      log.trace("No request attribute \"" + name + "\" found. Looking for attribute in session.");
      // getSession(true) creates a session if none exists, so a lookup alone can start a session.
      // Request attributes take precedence over session attributes of the same name.
      result = request.getSession(true).getAttribute(name);

      if (result != null)
        log.trace("Session attribute \"" + name + "\" found.");
    } else {
      log.trace("Request attribute \"" + name + "\" found.");
    }

    return result;
  }

  public static String[] getSessionAttributeNames(HttpSession session, boolean removeKnownElements) {
    return getStringArrayOfEnumeration(session.getAttributeNames(), removeKnownElements);
  }

  public static String[] getRequestAttributeNames(HttpServletRequest request, boolean removeKnownElements) {
    return getStringArrayOfEnumeration(request.getAttributeNames(), removeKnownElements);
  }

  public static void disableBrowserCacheForResponse(HttpServletResponse response) {
    log.debug("Disabling browser cache for HttpServletResponse.");
    response.setHeader("Cache-Control", "no-cache,no-store,max-age=0");
    response.setHeader("Pragma", "no-cache");
    // One millisecond after the epoch is always in the past, so the response counts as already
    // expired.
    response.setDateHeader("Expires", 1L);
  }

  public static String[] getStringArrayOfEnumeration(Enumeration enumeration) {
    return getStringArrayOfEnumeration(enumeration, false);
  }

  /**
   * Every element must be a String, otherwise the cast throws ClassCastException. The order of the
   * enumeration is kept; an empty enumeration yields an empty array, never null.
   */
  public static String[] getStringArrayOfEnumeration(Enumeration enumeration,
      boolean removeKnownElements) {
    Vector<String> attributeNames = new Vector<String>();
    while (enumeration.hasMoreElements()) {
      String element = (String) enumeration.nextElement();
      if (removeKnownElements) {
        boolean found = false;
        for (String knownElement : knownElements) {
          if (element.startsWith(knownElement)) {
            found = true;
            break;
          }
        }
        if (!found)
          attributeNames.add(element);
      } else {
        attributeNames.add(element);
      }
    }

    String[] result = new String[attributeNames.size()];
    return attributeNames.toArray(result);
  }

  /**
   * This method returns the session id.
   * <p>
   * It first looks for the so-called jsessionid-cookie. If that cookie is missing or empty, it uses the session id
   * requested by the client with the given <code>request</code>.
   * </p>
   * 
   * @param request
   *          The <code>ServletRequest</code> to get the session id for.
   * @return The session id.
   */
  public static String getSessionId(HttpServletRequest request) {
    // The cookie takes precedence over the id reported by the container; the result may still be
    // null or empty after the warning.
    String jSessionId = getCookie("JSESSIONID", request);
    if (MiscUtil.isEmpty(jSessionId)) {
      jSessionId = request.getRequestedSessionId();
    }
    if (MiscUtil.isEmpty(jSessionId))
      log.warn("jsessionid-cookie not in session; unable to maintain session...");
    return jSessionId;
  }

  /**
   * Replaces the session of the given request by a new one holding the same attributes, so that a
   * session id known before a login is of no use after it.
   * 
   * @param request
   *          The request whose session is renewed.
   * @return The new session.
   */
  public static HttpSession renewSession(HttpServletRequest request) {
    HttpSession session = request.getSession();
    String[] names = getSessionAttributeNames(session, false);
    Object[] values = new Object[names.length];
    for (int i = 0; i < names.length; i++) {
      values[i] = session.getAttribute(names[i]);
    }
    session.invalidate();
    session = request.getSession();
    for (int i = 0; i < names.length; i++) {
      session.setAttribute(names[i], values[i]);
    }
    return session;
  }

  /**
   * This method is a helper method for extracting <code>Cookie</code> information.
   * 
   * @param name
   *          The name of the <code>Cookie</code> to extract e.g. <code>"JSESSIONID"</code> to extract the
   *          jsessionid-cookie.
   * @param request
   * @return The value of the <code>Cookie</code> with the given <code>name</code> or null, if no such name exists.
   */
  public static String getCookie(String name, HttpServletRequest request) {
    String value = null;
    Cookie[] cookies = request.getCookies();
    // A null name or a request without cookies gives null. With duplicate names, the first
    // matching cookie wins.
    if (cookies != null && name != null) {
      for (Cookie cookie : cookies) {
        if (cookie.getName().equals(name)) {
          value = cookie.getValue();
          break;
        }
      }
    }
    return value;
  }

  /**
   * This method returns the web application url.
   * 
   * @param request
   *          The servlet request to get the address for.
   * @return The address of the context this servlet is in.
   */
  public static String getRemoteURL(HttpServletRequest request) {
    return getWebAppURL(request);
  }

  /**
   * This method returns the web application url (protocol://localname:localport/context).
   * 
   * @param request
   *          The servlet request to get the address for.
   * @return The address of the context this servlet is in.
   */
  public static String getWebAppURL(HttpServletRequest request) {
    return getProtocol(request) + "://" + request.getLocalName() + ":" + request.getLocalPort() + request.getContextPath();
  }

  /**
   * Returns for example "http://servername/webapp/".
   * 
   * @param request
   * @return The absolute base url.
   */
  public static String getBaseURL(HttpServletRequest request) {
    StringBuffer buffer = new StringBuffer(getServerURL(request));
    String contextPath = request.getContextPath();
    if (MiscUtil.isNotEmpty(contextPath)) {
      buffer.append(contextPath).append("/");
    }
    return buffer.toString();
  }

  /**
   * Constructs the server URL from the given <code>HttpServletRequest</code> and returns it.
   * <p>
   * The URL is formatted according to the pattern [scheme]://[servername]:[port]. The port is omitted if it is the
   * default port of http or https.
   * </p>
   * 
   * @param request
   *          The <code>ServletRequest</code> to get the server URL for.
   * @return The server url.
   */
  public static String getServerURL(HttpServletRequest request) {
    StringBuffer buffer = new StringBuffer();
    String protocol = request.getScheme();
    buffer.append(protocol).append("://");
    buffer.append(request.getServerName());

    int port = request.getServerPort();
    if ((protocol.equals("http") && port != 80)
        || (protocol.equals("https") && port != 443)) {
      buffer.append(':');
      buffer.append(port);
    }

    return buffer.toString();
  }

  public static boolean isHTTPS(HttpServletRequest request) {
    return request.getScheme().equals("https");
  }

  public static String getProtocol(HttpServletRequest request) {
    String requestURL = request.getRequestURL().toString();
    return requestURL.substring(0, requestURL.indexOf("://"));
  }

  /**
   * Url-encodes the <code>text</code> and replaces white spaces with percent-encoded signs ("%20" instead of "+").
   * 
   * @param text
   * @return The url-encoded text.
   */
  public static String urlEncode(String text) {
    String result = null;
    try {
      // URLEncoder produces form encoding, where a space becomes "+". A literal "+" in the input
      // is already "%2B" at this point, so only spaces are changed: "a b+c" gives "a%20b%2Bc".
      result = URLEncoder.encode(text, "UTF-8").replaceAll("\\+", "%20");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported by the Java platform, so this is not expected at run time.
      throw new InternalErrorException(e);
    }
    return result;
  }

  /**
   * Generates a "mailto"-String for the specified <code>to</code>
   * 
   * @param to
   * @param subject
   *          textual part of <code>"subject"</code>-parameter. May be <code>null</code> or empty to omit the subject.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @param body
   *          textual part of <code>"body"</code>-parameter. May be <code>null</code> or empty to omit the body.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @return The "mailto"-String.
   */
  public static String generateMailTo(String to, String subject, String body) {
    return generateMailTo(to, subject, null, null, body);
  }

  /**
   * Generates a "mailto"-String for the specified <code>to</code>
   * 
   * @param to
   * @param subject
   *          textual part of <code>"subject"</code>-parameter. May be <code>null</code> or empty to omit the subject.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @return The "mailto"-String.
   */
  public static String generateMailTo(String to, String subject) {
    return generateMailTo(to, subject, null, null, null);
  }

  /**
   * Generates a "mailto"-String for the specified <code>to</code>
   * 
   * @param to
   * @return The "mailto"-String.
   */
  public static String generateMailTo(String to) {
    return generateMailTo(to, null, null, null, null);
  }

  /**
   * Generates a "mailto"-String for the specified <code>to</code>
   * 
   * @param to
   * @param subject
   *          textual part of <code>"subject"</code>-parameter. May be <code>null</code> or empty to omit the subject.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @param cc
   *          textual part of <code>"cc"</code>-parameter. May be <code>null</code> or empty to omit the cc.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @param bcc
   *          textual part of <code>"bcc"</code>-parameter. May be <code>null</code> or empty to omit the bcc.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @param body
   *          textual part of <code>"body"</code>-parameter. May be <code>null</code> or empty to omit the body.
   *          Will be formatted using {@link #urlEncode(String)}.
   * @return The "mailto"-String.
   */
  public static String generateMailTo(String to, String subject, String cc, String bcc,
      String body) {
    // A null recipient throws NullPointerException and an empty one IllegalArgumentException.
    if (to == null)
      throw new NullPointerException("TO must not be null.");
    if (MiscUtil.isEmpty(to))
      throw new IllegalArgumentException("TO must not be empty.");

    // The recipient is appended unencoded and no scheme prefix is added; the result starts with to
    // itself.
    StringBuffer buffer = new StringBuffer(to);
    // The first parameter present gets "?", every later one "&": to "a@b", subject "Hi there",
    // body "x" gives "a@b?subject=Hi%20there&body=x".
    char delim = '?';
    if (MiscUtil.isNotEmpty(subject)) {
      buffer.append(delim).append("subject=").append(urlEncode(subject));
      delim = '&';
    }
    if (MiscUtil.isNotEmpty(cc)) {
      buffer.append(delim).append("cc=").append(urlEncode(cc));
      delim = '&';
    }
    if (MiscUtil.isNotEmpty(bcc)) {
      buffer.append(delim).append("bcc=").append(urlEncode(bcc));
      delim = '&';
    }
    if (MiscUtil.isNotEmpty(body)) {
      buffer.append(delim).append("body=").append(urlEncode(body));
      delim = '&';
    }
    return buffer.toString();
  }

  public static URL appendPostParameter(URL url, NameValuePair... nameValuePairs)
      throws MalformedURLException {
    return appendURLParameter(url, nameValuePairs);
  }

  public static URL appendURLParameter(URL url, NameValuePair... nameValuePairs)
      throws MalformedURLException {
    // Null or empty pairs return the given URL unchanged.
    if (MiscUtil.isEmpty(nameValuePairs))
      return url;

    ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
    // --- skip null or empty pairs
    for (NameValuePair nvPair : nameValuePairs) {
      if (nvPair == null)
        continue;
      // Pairs with a null or empty name or value are dropped rather than written as "name=".
      if (!MiscUtil.areAllNotEmpty(nvPair.getName(), nvPair.getValue()))
        continue;
      // "?" and "&" in names and values are escaped by the form encoding.
      list.add(nvPair);
    }

    NameValuePair[] nvPairs = new NameValuePair[list.size()];
    nvPairs = list.toArray(nvPairs);
    String encodedNVPs = org.apache.commons.httpclient.util.EncodingUtil.formUrlEncode(
        nvPairs, "UTF-8");
    char concat = MiscUtil.isEmpty(url.getQuery()) ? '?' : '&';
    String urlString = url.toExternalForm() + concat + encodedNVPs;
    return new URL(urlString);
  }

  /**
   * Formats a name. Cares about the right form ("Affix Firstname Lastname").
   * 
   * @param affix
   *          Optional. May be <code>null</code>, empty or blank.
   * @param firstName
   *          Optional. May be <code>null</code>, empty or blank.
   * @param lastName
   *          Optional. May be <code>null</code>, empty or blank.
   * @param dateOfBirth
   *          Optional. May be <code>null</code>.
   * @return The right formatted form.
   */
  public static String formatName(String affix, String firstName, String lastName,
      Date dateOfBirth) {
    return TextUtil.formatName(affix, firstName, lastName, dateOfBirth);
  }

  /**
   * Formats a name. Cares about the right form ("Affix Firstname Lastname").
   * 
   * @param affix
   *          Optional. May be <code>null</code>, empty or blank.
   * @param firstName
   *          Optional. May be <code>null</code>, empty or blank.
   * @param lastName
   *          Optional. May be <code>null</code>, empty or blank.
   * @return The right formatted form.
   */
  public static String formatName(String affix, String firstName, String lastName) {
    return formatName(affix, firstName, lastName, null);
  }

  public static void prepareStatusData(HttpServletRequest request, String title,
      String infotext, String subtitle, String content) {
    prepareStatusData(request, title, infotext, subtitle, content, (String) null);
  }

  public static void prepareStatusData(HttpSession session, String title, String infotext,
      String subtitle, String content) {
    prepareStatusData(session, title, infotext, subtitle, content, (String) null);
  }

  public static void prepareStatusData(HttpServletRequest request, String title,
      String infotext, String subtitle, String content, Integer historyGo, WebLink webLink) {
    // These keys are read by status.jsp; the strings must stay identical on both sides. Per the
    // servlet API a null value removes an earlier attribute of the same name.
    request.setAttribute("status.jsp:java.lang.String:title", title);
    request.setAttribute("status.jsp:java.lang.String:infotext", infotext);
    request.setAttribute("status.jsp:java.lang.String:subtitle", subtitle);
    request.setAttribute("status.jsp:java.lang.String:content", content);
    request.setAttribute("status.jsp:at.iaik.commons.webapp.WebLink", webLink);
    // A null or zero historyGo leaves any earlier "history.go" attribute untouched.
    if (historyGo != null && historyGo != 0)
      request.setAttribute("status.jsp:java.lang.Integer:history.go", historyGo);
  }

  public static void prepareStatusData(HttpSession session, String title, String infotext,
      String subtitle, String content, Integer historyGo, WebLink webLink) {
    session.setAttribute("status.jsp:java.lang.String:title", title);
    session.setAttribute("status.jsp:java.lang.String:infotext", infotext);
    session.setAttribute("status.jsp:java.lang.String:subtitle", subtitle);
    session.setAttribute("status.jsp:java.lang.String:content", content);
    session.setAttribute("status.jsp:at.iaik.commons.webapp.WebLink", webLink);
    if (historyGo != null && historyGo != 0)
      session.setAttribute("status.jsp:java.lang.Integer:history.go", historyGo);
  }

  public static void prepareStatusData(HttpServletRequest request, String title,
      String infotext, String subtitle, String content, Integer historyGo) {
    prepareStatusData(request, title, infotext, subtitle, content, historyGo, null);
  }

  public static void prepareStatusData(HttpSession session, String title, String infotext,
      String subtitle, String content, Integer historyGo) {
    prepareStatusData(session, title, infotext, subtitle, content, historyGo, null);
  }

  /**
   * Variant taking a forward target instead of historyGo; it never sets "history.go".
   */
  public static void prepareStatusData(HttpServletRequest request, String title,
      String infotext, String subtitle, String content, String forward, WebLink webLink) {
    request.setAttribute("status.jsp:java.lang.String:title", title);
    request.setAttribute("status.jsp:java.lang.String:infotext", infotext);
    request.setAttribute("status.jsp:java.lang.String:subtitle", subtitle);
    request.setAttribute("status.jsp:java.lang.String:content", content);
    request.setAttribute("status.jsp:java.lang.String:forward", forward);
    request.setAttribute("status.jsp:at.iaik.commons.webapp.WebLink", webLink);
  }

  public static void prepareStatusData(HttpSession session, String title, String infotext,
      String subtitle, String content, String forward, WebLink webLink) {
    session.setAttribute("status.jsp:java.lang.String:title", title);
    session.setAttribute("status.jsp:java.lang.String:infotext", infotext);
    session.setAttribute("status.jsp:java.lang.String:subtitle", subtitle);
    session.setAttribute("status.jsp:java.lang.String:content", content);
    session.setAttribute("status.jsp:java.lang.String:forward", forward);
    session.setAttribute("status.jsp:at.iaik.commons.webapp.WebLink", webLink);
  }

  /**
   * <code>status.jsp</code>-specific method to clear prepared instances from the given <code>HttpSession</code>.
   * 
   * @param session
   */
  public static void clearPreparedStatusData(HttpSession session) {
    // Removes the same keys the session variants set, so a later status page does not show stale
    // data.
    session.removeAttribute("status.jsp:java.lang.String:title");
    session.removeAttribute("status.jsp:java.lang.String:infotext");
    session.removeAttribute("status.jsp:java.lang.String:subtitle");
    session.removeAttribute("status.jsp:java.lang.String:content");
    session.removeAttribute("status.jsp:java.lang.String:forward");
    session.removeAttribute("status.jsp:at.iaik.commons.webapp.WebLink");
    session.removeAttribute("status.jsp:java.lang.Integer:history.go");
  }

  public static void prepareStatusData(HttpServletRequest request, String title,
      String infotext, String subtitle, String content, String forward) {
    prepareStatusData(request, title, infotext, subtitle, content, forward, null);
  }

  public static void prepareStatusData(HttpSession session, String title, String infotext,
      String subtitle, String content, String forward) {
    prepareStatusData(session, title, infotext, subtitle, content, forward, null);
  }

  /**
   * This method looks for the window position data in a <code>ServletRequest</code> provided by the browser after
   * reloading a page.
   * <p>
   * The request parameters "pageXOffset" and "pageYOffset" are stored as request attributes with the same names. If a
   * parameter is missing, the respective attribute is set to "0".
   * </p>
   * 
   * @param request
   *          The <code>HttpServletRequest</code> to read the parameters from and store the attributes in.
   */
  @SuppressWarnings("nls")
  public static void handOverWindowPosition(HttpServletRequest request) {
    // Values are passed on as strings without parsing; only a missing parameter is replaced by
    // "0", an empty one is kept.
    String xOffset = request.getParameter("pageXOffset");
    String yOffset = request.getParameter("pageYOffset");
    if (xOffset != null)
      log.trace("window xOffset = " + xOffset);
    else {
      xOffset = "0";
      log.trace("no window xOffset data provided; assuming xOffset = 0");
    }

    if (yOffset != null)
      log.trace("window yOffset = " + yOffset);
    else {
      yOffset = "0";
      log.trace("no window yOffset data provided; assuming yOffset = 0");
    }
    request.setAttribute("pageXOffset", xOffset);
    request.setAttribute("pageYOffset", yOffset);
  }

  /**
   * This method takes a <code>HttpServletRequest</code> and returns the request-url as a <code>String</code>. It
   * appends the query string, if any, but does not rebuild the request parameters.
   * 
   * @param request
   *          The <code>HttpServletRequest</code> object to get the request url from.
   * @return The request url.
   */
  public static String getRequestURLWithParameters(HttpServletRequest request) {
    return getRequestURLWithParameters(request, false);
  }

  /**
   * This method takes a <code>HttpServletRequest</code> and returns the request-url as a <code>String</code>.
   * 
   * @param request
   *          The <code>HttpServletRequest</code> object to get the request url from.
   * @param includeRequestParameters
   *          Controls, whether the request parameters will be url-encoded and added to the resulting string; otherwise
   *          the query string is appended.
   * @return The request url.
   */
  public static String getRequestURLWithParameters(HttpServletRequest request,
      boolean includeRequestParameters) {
    // getRequestURL returns a new buffer for each call, so appending here does not change the
    // request.
    StringBuffer buffer = request.getRequestURL();
    if (includeRequestParameters) {
      Enumeration paramEnum = request.getParameterNames();
      // "?" is added only if at least one parameter exists, and "&" only between parameters, never
      // after the last one.
      if (paramEnum.hasMoreElements()) {
        buffer.append("?");
        while (paramEnum.hasMoreElements()) {
          String param = (String) paramEnum.nextElement();
          try {
            // Only the first value of a multi-valued parameter is included. Order follows the
            // parameter enumeration, which may differ from the original query string.
            buffer.append(URLEncoder.encode(param, "UTF-8")).append("=").append(
                URLEncoder.encode(request.getParameter(param), "UTF-8"));
          } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException(e);
          }
          if (paramEnum.hasMoreElements())
            buffer.append("&");
        }
      }
    } else {
      // The query string is appended as received, without re-encoding.
      String queryString = request.getQueryString();
      if (MiscUtil.isNotEmpty(queryString)) {
        buffer.append("?").append(queryString);
      }
    }

    String requestURL = buffer.toString();
    log.debug("Returning request url "
        + (includeRequestParameters ? "including request parameters" : "") + " \""
        + requestURL + "\".");

    return requestURL;
  }

  /**
   * Replaces all variables contained in <code>source</code> with real content-values.
   * 
   * @see HttpServletRequestStrLookup
   * @see StrSubstitutor
   * @param source
   * @param request
   */
  public static String substituteHttpServletRequestData(String source,
      HttpServletRequest request) {
    // Null or empty input is returned as is, without creating a substitutor.
    if (MiscUtil.isEmpty(source))
      return source;
    // Variables such as "${name}" are resolved from request data by HttpServletRequestStrLookup;
    // unresolved ones are left as written by StrSubstitutor.
    StrSubstitutor strSubstitutor = new StrSubstitutor(new HttpServletRequestStrLookup(
        request));
    return strSubstitutor.replace(source);
  }

}
