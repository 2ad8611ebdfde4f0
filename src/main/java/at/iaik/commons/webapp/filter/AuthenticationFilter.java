package at.iaik.commons.webapp.filter;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.WebAppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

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

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * AuthenticationFilter is used to protect resources for authenticated users only. It ensures that every request is
 * accompanied with user authentication data. If no authentication data is found the user is forewarded to a configurable
 * login page. The authentication data must hereby be stored in a session attribute.
 * <p/>
 * AuthenticationFilter works only for applications using a session scoped authentication concept.
 * <p/>
 * It provides a standard implementation of
 * {@link at.iaik.commons.webapp.filter.AuthenticationFilter#provideDummyAuthenticationData()}
 * which may be overwritten if a dummy user is required for demo or test applications.
 * <p/>
 * AuthenticationFilter supports explicit URL excludes (web.xml init param "allowedList") and also URL excludes based on a regular
 * expression (web.xml init param "allowed").
 * <p/>
 * It has the following mandatory parameters in web.xml:
 * <ul>
 * <li><b>loginPage</b>: The URL address to forward user to login page.</li>
 * <li><b>errorPage</b>: The URL address to forward user if an error occurred preventing the login procedure.</li>
 * </ul>
 * For further available parameters see available String constants.
 * <h1>Usage example - mandatory parameters (web.xml)</h1>
 * <p/>
 * <code>
 * <pre>
 * &lt;filter&gt;
 * 	&lt;filter-name&gt;AuthenticationFilter&lt;/filter-name&gt;
 * 	&lt;filter-class&gt;at.iaik.commons.webapp.filter.AuthenticationFilter&lt;/filter-class&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;loginPage&lt;/param-name&gt;
 * 		&lt;param-value&gt;hauswartLogin.xhtml&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;errorPage&lt;/param-name&gt;
 * 		&lt;param-value&gt;error.xhtml&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * &lt;/filter&gt;
 * 
 * &lt;filter-mapping&gt;
 * 	&lt;filter-name&gt;AuthenticationFilter&lt;/filter-name&gt;
 * 	&lt;url-pattern&gt;*.xhtml&lt;/url-pattern&gt;
 * &lt;/filter-mapping&gt;
 * &lt;filter-mapping&gt;
 * 	&lt;filter-name&gt;AuthenticationFilter&lt;/filter-name&gt;
 * 	&lt;url-pattern&gt;*.jsp&lt;/url-pattern&gt;
 * &lt;/filter-mapping&gt;
 * 
 * ...
 * 
 * &lt;error-page&gt;
 * 	&lt;error-code&gt;404&lt;/error-code&gt;
 * 	&lt;location&gt;error.xhtml&lt;/location&gt;
 * &lt;/error-page&gt;
 * &lt;error-page&gt;
 * 	&lt;error-code&gt;500&lt;/error-code&gt;
 * 	&lt;location&gt;error.xhtml&lt;/location&gt;
 * &lt;/error-page&gt;
 * </pre>
 * 
 * </code>
 * <h1>Usage example - optional parameters (web.xml)</h1>
 * 
 * <code>
 * <pre>
 *     ...
 *     &lt;init-param&gt;
 *       &lt;param-description&gt;Enable/disable the usage of AuthenticationFilter.&lt;/param-description&gt;
 *       &lt;param-name&gt;enabled&lt;/param-name&gt;
 *       &lt;param-value&gt;true&lt;/param-value&gt;
 *     &lt;/init-param&gt;
 *     &lt;init-param&gt;
 *       &lt;param-description&gt;
 *         Set the URL to redirect to on authentication.
 *         If this parameter is empty, the original request URL is stored, the user redirected to the login page and then
 *         forwarded to the original request URL after successful user authentication.
 *       &lt;/param-description&gt;
 *       &lt;param-name&gt;authenticatedPage&lt;/param-name&gt;
 *       &lt;param-value&gt;someUrl&lt;/param-value&gt;
 *     &lt;/init-param&gt;
 *     &lt;init-param&gt;
 *       &lt;param-description&gt;Some urls excluded from authentication checks.&lt;/param-description&gt;
 *       &lt;param-name&gt;allowedList&lt;/param-name&gt;
 *       &lt;param-value&gt;faces/index.xhtml,index.jsp&lt;/param-value&gt;
 *     &lt;/init-param&gt;
 *     &lt;init-param&gt;
 *       &lt;param-description&gt;URLs matching this regex are excluded from authentication checks.&lt;/param-description&gt;
 *       &lt;param-name&gt;allowed&lt;/param-name&gt;
 *       &lt;param-value&gt;.*(-beans.xml|-fileitem|-graphics)&lt;/param-value&gt; <p/>
 *       Filters for: <i>/applicationContext-beans.xml</i> <i>/log4j-fileitem</i> <i>/background-graphics</i>
 *       etc.
 *     &lt;/init-param&gt;
 *      ...
 * </pre>
 * 
 * </code>
 * 
 */
public class AuthenticationFilter implements Filter {
	/**
	 * Logger instance.
	 */
	private final Logger log = Logger.getLogger(AuthenticationFilter.class);

	/**
	 * The session attribute name which holds an instance of authentication data.
	 */
	public static final String USER_AUTH_DATA_ID = "AnyAuthDataObject:authenticatedUser";

	/**
	 * Name of the attribute that is stored in session by {@link AuthenticationFilter} to store the request url if the
	 * filter has forwarded to the login page. After successful authentication this field is used to redirect the user
	 * to the original requested url.
	 * 
	 * @see {@link AuthenticationFilter#WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE}
	 */
	public static final String STORED_REQUEST_URL_ID = String.class.getName() + ":storedRequestURL";

	/**
	 * Web.xml init parameter for login page.
	 */
	public static final String WEB_XML_INIT_PARAM_LOGIN_PAGE = "loginPage";

	/**
	 * Web.xml init parameter for enabled-flag. Disables the filter if set to <code>false</code>.
	 */
	public static final String WEB_XML_INIT_PARAM_ENABLED = "enabled";

	/**
	 * Web.xml init parameter for error page.
	 */
	public static final String WEB_XML_INIT_PARAM_ERROR_PAGE = "errorPage";

	/**
	 * Web.xml init parameter for the authenticated page to redirect to. If this parameter is empty, the original
	 * request URL is stored, the user redirected to the login page and then forwarded to the original request URL
	 * after successful user authentication. If it is not empty, the user is redirected to the logged in page (instead
	 * of the originally requested page) after successful user authentication.
	 */
	public static final String WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE = "authenticatedPage";

	/**
	 * Web.xml init parameter for session lost page.
	 */
	public static final String WEB_XML_INIT_PARAM_SESSION_LOST_PAGE = "sessionLostPage";

	/**
	 * Web.xml init parameter for allowed list. This parameter takes a comma separated list of URL fragments. If a URL
	 * ends with one of these fragments it is excluded from authentication checks. Otherwise the user is redirect to the
	 * login page. Regular expressions are not supported.
	 */
	public static final String WEB_XML_INIT_PARAM_ALLOWED_LIST = "allowedList";

	/**
	 * Web.xml init parameter for allowed URLs. This parameter takes a regular expression whose URLs are *not* subject
	 * to any authentication checks.
	 */
	public static final String WEB_XML_INIT_PARAM_ALLOWED_REGEX = "allowed";

	/**
	 * The delimiter to separate excluded pages.
	 */
	private static final String WEB_XML_INIT_PARAM_EXCLUDED_PAGES_DELIMITER = ",";

	/**
	 * Initial value for enabled-flag.
	 */
	private boolean enabled = true;

	/**
	 * The URL address to forward user to login page.
	 */
	private static String loginPage = null;
	
	/**
	 * Whether the login page is forwarded to (relative URL) or redirected to (full qualified URL).
	 */
	private boolean loginPageForward = true;

	/**
	 * The URL address to forward user if an error occurred preventing the login procedure.
	 */
	private static String errorPage = null;
	
	/**
	 * The URL address the user is sent to after successful authentication. This parameter is optional.
	 */
	private static String authenticatedPage = null;

	/**
	 * The URL address to redirect to if the original request is no longer valid, i.e. the session timed out.
	 * This parameter is optional.
	 */
	private static String sessionLostPage = null;

	/**
	 * The array of pages to exclude, i.e. not check authentication.
	 */
	private static String[] excludedPages = null;

	/**
	 * The regex of pages to exclude, i.e. which not check for authentication.
	 */
	private static Pattern excludedRegEx = null;

	/** @inheritDoc */
	public void destroy() {
		this.log.trace("Shutting down " + this.getClass().getName() + "...");
	}

	/**
	 * @return the errorPage
	 */
	public static String getErrorPage() {
		return AuthenticationFilter.errorPage;
	}

	/**
	 * @return the authenticatedPage
	 */
	public static String getAuthenticatedPage() {
		return AuthenticationFilter.authenticatedPage;
	}

	/**
	 * @return the loginPage
	 */
	public static String getLoginPage() {
		return AuthenticationFilter.loginPage;
	}

	/**
	 * @return the sessionLostPage
	 */
	public static String getSessionLostPage() {
		return AuthenticationFilter.sessionLostPage;
	}

	/**
	 * Checks if the given URL is allowed to be requested without authentication.
	 * 
	 * @param url
	 *          the URL to check
	 * @return <code>true</code> if URL is excluded from authentication check
	 */
	private boolean isExcluded(String url) {
		boolean excluded = false;

		// check excluded pages
		if (MiscUtil.isNotEmpty(AuthenticationFilter.excludedPages)) {
			for (String testPage : AuthenticationFilter.excludedPages) {
				if (StringUtils.upperCase(url).endsWith(StringUtils.upperCase(testPage))) {
					excluded = true;
					break;
				}
			}
		}

		// check excluded regular expression
		if ((AuthenticationFilter.excludedRegEx != null) && !excluded) {
			if (AuthenticationFilter.excludedRegEx.matcher(url).matches()) {
				excluded = true;
			}
		}

		this.log.debug("URL \"" + url + "\" is " + (excluded ? "" : "NOT ") + "excluded from filter.");

		return excluded;
	}

	/**
	 * Returns the given URL without its query string and without the path parameters of its
	 * segments (";name=value"), which the container leaves out when it maps the request.
	 * 
	 * @param url
	 *          the URL
	 * @return the URL up to (excluding) the first '?', without path parameters
	 */
	private static String stripQueryString(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return ((index >= 0) ? url.substring(0, index) : url).replaceAll(";[^/]*", "");
	}

	/** @inheritDoc */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException,
	    ServletException {
		if (this.enabled) {
			this.log.debug("Applying " + this.getClass().getSimpleName() + "...");

			HttpServletRequest httpServletRequest = (HttpServletRequest) request;
			HttpServletResponse httpServletResponse = (HttpServletResponse) response;

			HttpSession session = httpServletRequest.getSession();
			this.log.debug("Using session " + session.getId() + ", created at "
			    + DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(session.getCreationTime()) + ".");

			Object anyObject = session.getAttribute(AuthenticationFilter.USER_AUTH_DATA_ID);
			String requestURL = WebAppUtil.getRequestURLWithParameters(httpServletRequest, true);
			if ((anyObject == null) && !isExcluded(stripQueryString(requestURL))) {
				Object dummyAuthData = provideDummyAuthenticationData();
				if (dummyAuthData == null) {
					if (MiscUtil.isNotEmpty(AuthenticationFilter.getAuthenticatedPage())) {
						this.log.debug("Unable to find authentication data. Authenticated page is given so there is no need to save original request url. " +
							(this.loginPageForward ? "Forwarding" : "Redirecting") + " to login page \"" + 
							AuthenticationFilter.loginPage + "\".");
					} else {
						this.log.debug("Unable to find authentication data. Storing request url and " +
							(this.loginPageForward ? "forwarding" : "redirecting") + " to login page \"" + 
							AuthenticationFilter.loginPage + "\".");
						session.setAttribute(AuthenticationFilter.STORED_REQUEST_URL_ID, requestURL);
					}
					if (this.loginPageForward) {
						// relative URL
						RequestDispatcher dispatcher = request.getRequestDispatcher(AuthenticationFilter.loginPage);
						dispatcher.forward(httpServletRequest, httpServletResponse);
					} else {
						// full qualified URL
						httpServletResponse.sendRedirect(httpServletResponse.encodeRedirectURL(AuthenticationFilter.loginPage));
					}
					return;
				} else {
					this.log.warn("Unable to find regular authentication data but dummy authentication data is provided.");
					this.log.debug("Authentication data = " + dummyAuthData.toString());
					this.log.warn("Putting dummy authentication data into session.");
					session.setAttribute(AuthenticationFilter.USER_AUTH_DATA_ID, dummyAuthData);
					if (MiscUtil.isNotEmpty(AuthenticationFilter.getAuthenticatedPage())) {
						this.log.debug("Authenticated page is set. Forwarding to \"" + AuthenticationFilter.getAuthenticatedPage() + "\".");
						RequestDispatcher dispatcher = request.getRequestDispatcher(AuthenticationFilter.getAuthenticatedPage());
						dispatcher.forward(httpServletRequest, httpServletResponse);
						return;
					}
				}
			}
		}

		filterChain.doFilter(request, response);
	}

	/** @inheritDoc */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.log.debug("Starting init of " + this.getClass().getName() + ".");

		// set/check enabled
		String enabledValue = StringUtils.trimToNull(filterConfig
		    .getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_ENABLED));
		this.enabled = BooleanUtils.isNotFalse(BooleanUtils.toBooleanObject(enabledValue));

		// set/check login page
		AuthenticationFilter.loginPage = StringUtils.trim(filterConfig
		    .getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_LOGIN_PAGE));
		if (MiscUtil.isEmpty(AuthenticationFilter.loginPage)) {
			throw new ServletException("ServletInitParameter \"" + AuthenticationFilter.WEB_XML_INIT_PARAM_LOGIN_PAGE
			    + "\" must not be empty.");
		}
		this.loginPageForward = !WebAppUtil.isFullQualifiedURL(loginPage);

		// set/check error page
		AuthenticationFilter.errorPage = StringUtils.trim(filterConfig
		    .getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_ERROR_PAGE));
		if (MiscUtil.isEmpty(AuthenticationFilter.errorPage)) {
			throw new ServletException("ServletInitParameter \"" + AuthenticationFilter.WEB_XML_INIT_PARAM_ERROR_PAGE
			    + "\" must not be empty.");
		}

		// set/check session lost page
		AuthenticationFilter.sessionLostPage = StringUtils.trim(filterConfig
		    .getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_SESSION_LOST_PAGE));
		if (MiscUtil.isEmpty(AuthenticationFilter.sessionLostPage)) {
			this.log.warn("ServletInitParameter \"" + AuthenticationFilter.WEB_XML_INIT_PARAM_SESSION_LOST_PAGE
			    + "\" is empty. " + "This parameter defines a failsafe url the browser is redirected to "
			    + "if the original url has been lost due to session timeout.");
		}
		
		// set/check authenticated page
		AuthenticationFilter.authenticatedPage = StringUtils.trim(filterConfig
		    .getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE));
		if (MiscUtil.isEmpty(AuthenticationFilter.authenticatedPage)) {
			this.log.debug("ServletInitParameter \"" + AuthenticationFilter.WEB_XML_INIT_PARAM_AUTHENTICATED_PAGE
			    + "\" is empty. " + "This parameter defines the url the user is redirected to (instead of the original url) "
			    + "on successful authentication.");
		}

		// set/check allowed list
		String excluded = filterConfig.getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_ALLOWED_LIST);
		ArrayList<String> excludedList = new ArrayList<String>();
		if (MiscUtil.isNotEmpty(excluded)) {
			StringTokenizer tokenizer = new StringTokenizer(excluded,
			    AuthenticationFilter.WEB_XML_INIT_PARAM_EXCLUDED_PAGES_DELIMITER);
			while (tokenizer.hasMoreTokens()) {
				String ex = StringUtils.trim(tokenizer.nextToken());
				if (MiscUtil.isNotEmpty(ex)) {
					excludedList.add(ex);
				}
			}
		}

		/*
		 * add default values to excluded list
		 */
		excludedList.add(AuthenticationFilter.loginPage);
		excludedList.add(AuthenticationFilter.errorPage);

		AuthenticationFilter.excludedPages = new String[excludedList.size()];
		AuthenticationFilter.excludedPages = excludedList.toArray(AuthenticationFilter.excludedPages);

		// set/check allowed reg exp
		String excludedRegEx = StringUtils.trim(filterConfig
		    .getInitParameter(AuthenticationFilter.WEB_XML_INIT_PARAM_ALLOWED_REGEX));
		if (MiscUtil.isNotEmpty(excludedRegEx)) {
			AuthenticationFilter.excludedRegEx = Pattern.compile(excludedRegEx);
		}

		if (!this.enabled) {
			this.log.info(this.getClass().getName() + " is DISABLED");
		} else {
			this.log.debug("enabled = \"" + this.enabled + "\"");
		}
		this.log.debug("loginPage [" + (this.loginPageForward ? "forward" : "redirect") + "] = \"" + 
			AuthenticationFilter.loginPage + "\"");
		this.log.debug("authenticatedPage = \"" + 
			(MiscUtil.isNotEmpty(AuthenticationFilter.authenticatedPage) ? AuthenticationFilter.authenticatedPage : "<n/a>") + "\"");
		this.log.debug("errorPage = \"" + AuthenticationFilter.errorPage + "\"");
		this.log.debug("sessionLostPage = \"" + 
			(MiscUtil.isNotEmpty(AuthenticationFilter.sessionLostPage) ? AuthenticationFilter.sessionLostPage : "<n/a>") + "\"");
		this.log.debug("allowedList = " + ToStringUtil.toString(excludedPages, ", ", "\""));
		this.log.debug("allowed = \"" + (AuthenticationFilter.excludedRegEx != null ? 
			AuthenticationFilter.excludedRegEx.pattern() : "<n/a>") + "\"");
	}

	/**
	 * This method should be overwritten if UserObject cannot be accessed due to missing information in provided requests
	 * (i.e. the AuthenticationFilter is used on an URL not requested form some authenticated page). This method gets
	 * called immediately after the UserObject lookup in the session scope failed.
	 * 
	 * @return AuthDataInstance
	 */
	public Object provideDummyAuthenticationData() {
		return null;
	}
}
