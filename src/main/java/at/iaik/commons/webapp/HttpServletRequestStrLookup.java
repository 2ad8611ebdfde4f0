package at.iaik.commons.webapp;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.WebAppUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.text.StrLookup;
import org.apache.log4j.Logger;

/**
 * Simple implementation of a {@link org.apache.commons.lang.text.StrLookup} 
 * that can be used to obtain information from a 
 * {@link javax.servlet.http.HttpServletRequest}.
 * <p> 
 * Default values are supported using {@code key:-default} syntax:
 * <blockquote><pre>
 * Hello ${param:-World}
 * </pre></blockquote>
 */
public class HttpServletRequestStrLookup extends StrLookup {

	/** Default delimiter to use. */
	public static final String DEFAULT_DELIMITER = ":-";

	/** Instance of a logger. */
	private final Logger log = Logger.getLogger(HttpServletRequestStrLookup.class);

	/** Public constant for specifying the replacement symbol to use for the session id. */
	public static final String REPLACE_KEY_SESSION_ID = "sessionid";

	/** Public constant for specifying the replacement symbol to use for the context path. */
	public static final String REPLACE_KEY_CONTEXT_PATH = "contextpath";

	/** Public constant for specifying the replacement symbol to use for the scheme, i.e. http or https. */
	public static final String REPLACE_KEY_SCHEME = "scheme";

	/** Public constant for specifying the replacement symbol to use for the server name, i.e. www.google.at. */
	public static final String REPLACE_KEY_SERVER_NAME = "servername";

	/** 
	 * Public constant for specifying the replacement symbol to use for the server port, i.e. if an application
	 * runs on http://www.google.at:8080, the server port is 8080.
	 */
	public static final String REPLACE_KEY_SERVER_PORT = "serverport";

	/** 
	 * Public constant for specifying the replacement symbol to use for the server's url, i.e. if an application
	 * runs on http://www.google.at:8080/search, the server url would be http://www.google.at:8080
	 */
	public static final String REPLACE_KEY_SERVER_URL = "serverurl";

	/** 
	 * Public constant for specifying the replacement symbol to use for the web application's url, i.e. if an application
	 * runs on http://www.google.at:8080/search, the web application's url would be http://www.google.at:8080/search
	 */
	public static final String REPLACE_KEY_WEBAPP_URL = "webappurl";
	
	/** Internal HashMap used to speed up replacements. */
	private Map<String, String> replacementDataMap = new HashMap<String, String>();

	/**
	 * All values are captured once, at construction. Building a lookup creates an HTTP session if
	 * none exists. Under the Servlet spec that throws IllegalStateException once the response is
	 * committed, so construct it before output is sent.
	 */
	public HttpServletRequestStrLookup(HttpServletRequest request) {
		// First build a "cache" Map.
		// Create a session.
		replacementDataMap.put(REPLACE_KEY_SESSION_ID, request.getSession(true).getId());
		replacementDataMap.put(REPLACE_KEY_CONTEXT_PATH, request.getContextPath());
		replacementDataMap.put(REPLACE_KEY_SCHEME, request.getScheme());
		replacementDataMap.put(REPLACE_KEY_SERVER_NAME, request.getServerName());
		replacementDataMap.put(REPLACE_KEY_SERVER_URL, WebAppUtil.getServerURL(request));
		replacementDataMap.put(REPLACE_KEY_WEBAPP_URL, WebAppUtil.getBaseURL(request));
		// The port is stored as text; for example, 8080 becomes "8080".
		replacementDataMap.put(REPLACE_KEY_SERVER_PORT, String.valueOf(request.getServerPort()));

		log.trace("Replacing " + replacementDataMap.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String lookup(String key) {
		// Sanity checks first.
		MiscUtil.assertNotEmpty(key, "key");
		log.trace("Provided key string was \"" + key + "\".");

		// First check for a default value.
		String defaultValue = null;
		// Splits at the first ":-". For example, "scheme:-http" gives key "scheme" and default
		// "http", and "a:-b:-c" gives key "a" and default "b:-c". ":-x" gives an empty key, which
		// matches nothing and yields "x".
		int defaultIndex = key.indexOf(DEFAULT_DELIMITER);
		if (defaultIndex != -1) {
			defaultValue = key.substring(defaultIndex
					+ DEFAULT_DELIMITER.length());
			key = key.substring(0, defaultIndex);
			log.trace("Found default value declaration. Default value is \""
					+ defaultValue + "\", new key is \"" + key + "\".");
		}
		String value = null;

		log.trace("Evaluating key \"" + key + "\".");
		// Matching is exact and case-sensitive against the seven keys above. An unknown key
		// without a default returns null, and StrSubstitutor then leaves the variable unreplaced.
		value = replacementDataMap.get(key);

		// If no value was found, fall back to the default value
		// (which is null if none was specified).
		if (value == null) {
			log.trace("No value found for key \"" + key
					+ "\". Using default value \"" + defaultValue + "\".");
			// A value from the map always wins, even an empty one such as the context path "" of a
			// root application.
			value = defaultValue;
		}
		return value;
	}

}
