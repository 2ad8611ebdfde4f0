/*
 * Stores a locale chosen by a request parameter in the HTTP session on every request, then passes
 * the request on. The parameter name and session key are static fields shared by all instances;
 * init overwrites them from init parameters, and LanguageDecoratorMapper reads the session key as
 * its default. doFilter calls getLocale, which normalizes the parameter, parses it with
 * LocaleUtils and checks the language and country against the ISO lists. Only a valid locale that
 * differs from the one already stored is written to the session, and the chain always continues.
 */
package at.iaik.commons.webapp.filter.i18n;

import at.iaik.commons.util.MiscUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LocaleParamFilter implements Filter {

    private static final Logger LOG = Logger.getLogger(LocaleParamFilter.class);

    private static final String DEFAULT_LOCALE_SESSION_KEY = "at.iaik.commons.webapp.filter.i18n:currentLocale";

    private static final String DEFAULT_LOCALE_PARAM_NAME = "locale";

    public static final String CONFIG_KEY_SESSION_KEY = "sessionKey";

    public static final String CONFIG_KEY_LOCALE_PARAM_NAME = "localeParamName";
    
    /**
     * Static and mutable, so the value from the most recent init that supplied a non-empty key
     * applies to every instance and to the static getLocale.
     */
    private static String LOCALE_SESSION_KEY = DEFAULT_LOCALE_SESSION_KEY;
    
    private static String LOCALE_PARAM_NAME = DEFAULT_LOCALE_PARAM_NAME;

    public synchronized static String getSessionKey() {
	return LOCALE_SESSION_KEY;
    }

    public synchronized static String getParamName() {
	return LOCALE_PARAM_NAME;
    }

    public synchronized void init(FilterConfig filterConfig) throws ServletException {
	LOG.debug("Initializing LocaleParamFilter.");

	// A missing or empty init parameter keeps the current name; a given one is stored trimmed, so
	// " lang " becomes "lang".
	String localeParamName = filterConfig.getInitParameter(CONFIG_KEY_LOCALE_PARAM_NAME);
	if (MiscUtil.isNotEmpty(localeParamName)) {
	    LOCALE_PARAM_NAME = localeParamName.trim();
	}

	String localeSessionKey = filterConfig.getInitParameter(CONFIG_KEY_SESSION_KEY);
	if (MiscUtil.isNotEmpty(localeSessionKey)) {
	    LOCALE_SESSION_KEY = localeSessionKey.trim();
	}
	
	LOG.debug("Using session key \"" + LOCALE_SESSION_KEY + "\".");
	LOG.debug("Using locale param name \"" + LOCALE_PARAM_NAME + "\".");
    }

    public void destroy() {
    }

    /**
     * Cuts off everything from ";jsessionid" in any case, then splits on underscores: the first
     * token is lowercased, the second uppercased and the rest left as they are.
     * "EN_us;JSESSIONID=x" gives "en_US". StringTokenizer skips empty tokens, so "de__AT" gives
     * "de_AT" and a leading or trailing underscore is dropped. Null gives null.
     */
    public static String normalizeLocaleString(String localeString) {
	if (localeString == null) {
	    return null;
	}
	
	int jsessionIdIndex = localeString.toLowerCase().indexOf(";jsessionid");
	if (jsessionIdIndex != -1) {
	    localeString = localeString.substring(0, jsessionIdIndex);
	}
	
        StringTokenizer tokenizer = new StringTokenizer(localeString, "_", false);
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            switch (++index) {
            case 1:
        	buffer.append(token.toLowerCase());
        	break;
            case 2:
        	buffer.append(token.toUpperCase());
        	break;
            default:
        	buffer.append(token);
            }
            // The separator goes only between tokens, so the result never ends in "_".
            if (tokenizer.hasMoreTokens()) {
        	buffer.append("_");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns null when the parameter is absent or cannot be parsed. A locale with an unknown
     * language is still returned but is not stored. A locale with an unknown country is returned
     * and stored without its country.
     */
    public static Locale getLocale(HttpServletRequest request) {
	Locale locale = null;

	// getSession() with no argument creates a session if there is none, so every request that
	// reaches this method ends up with one.
	HttpSession session = request.getSession();

	// Look for parameter
	LOG.trace("Looking for locale parameter \"" + getParamName() + "\".");
	String language = request.getParameter(getParamName());
	if (!StringUtils.isEmpty(language)) {
	    LOG.debug("Locale parameter \"" + language + "\" found.");
	    String code = normalizeLocaleString(language.trim());	   
	    LOG.debug("Normalizing locale -> " + code);
	    try {
		// LocaleUtils.toLocale throws IllegalArgumentException for codes outside its ll, ll_CC and
		// ll_CC_variant forms; the catch below logs these and leaves locale null.
		locale = LocaleUtils.toLocale(code);
		if (!MiscUtil.in(locale.getLanguage(), Locale.getISOLanguages())) {
		    LOG.error("Locale language \"" + locale.getLanguage() + "\" is not valid. Flag will not be set.");
		} else {
    		    // An unknown country is dropped and the variant is kept: "de_XX" becomes language
    		    // "de" with an empty country.
    		    if (MiscUtil.isNotEmpty(locale.getCountry()) && !MiscUtil.in(locale.getCountry(), Locale.getISOCountries())) {
     			LOG.warn("Locale country \"" + locale.getCountry() + "\" is not valid. Ignoring country.");
     			locale = new Locale(locale.getLanguage(), "", locale.getVariant());
     		    }		    
    		    // Equal locales are not written again, so an unchanged choice leaves the session
    		    // attribute as it is.
    		    if (locale.equals(session.getAttribute(getSessionKey()))) {
    			LOG.debug("Session flag for locale " + locale.toString() + " has already been set.");
    		    } else {
    			LOG.debug("Setting locale flag in session (ID=" + session.getId() + ", key=" + getSessionKey() + ") to \"" + locale.toString() + "\".");
    			session.setAttribute(getSessionKey(), locale);
    		    }
		}
	    } catch (IllegalArgumentException e) {
		LOG.error("Locale \"" + code + "\" is not valid. Flag will not be set.");
	    }
	} else {
	    LOG.trace("No locale parameter found.");
	}

	return locale;
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

	HttpServletRequest request = (HttpServletRequest) servletRequest;

	LOG.trace("LocaleParamFilter invoked.");

	// The return value is ignored; only the session attribute written as a side effect matters
	// here.
	getLocale(request);

	filterChain.doFilter(servletRequest, servletResponse);
    }

}
