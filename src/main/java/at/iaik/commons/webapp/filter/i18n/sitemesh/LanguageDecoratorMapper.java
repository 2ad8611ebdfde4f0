/*
 * Picks a language-specific version of the decorator chosen by the parent SiteMesh mapper chain.
 * The locale comes from the session, under the key LocaleParamFilter writes by default. If the
 * session has none, it falls back to the first two characters of the Accept-Language header and
 * stores that in the session. getDecorator inserts "-" and the language code before the decorator
 * page's extension. If that file exists under the servlet context, it returns a decorator for it
 * with the original's name and init parameters; otherwise it returns the superclass's decorator.
 */
package at.iaik.commons.webapp.filter.i18n.sitemesh;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.webapp.filter.i18n.LocaleParamFilter;

import com.opensymphony.module.sitemesh.Config;
import com.opensymphony.module.sitemesh.Decorator;
import com.opensymphony.module.sitemesh.DecoratorMapper;
import com.opensymphony.module.sitemesh.Page;
import com.opensymphony.module.sitemesh.mapper.AbstractDecoratorMapper;
import com.opensymphony.module.sitemesh.mapper.DefaultDecorator;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LanguageDecoratorMapper extends AbstractDecoratorMapper {

    public static final String CONFIG_KEY_SESSION_KEY = "sessionKey";

    /**
     * Read once, when this class is initialized, so it holds whatever key LocaleParamFilter had at
     * that moment.
     */
    private static final String DEFAULT_LOCALE_SESSION_KEY = LocaleParamFilter.getSessionKey();

    private static String LOCALE_SESSION_KEY = DEFAULT_LOCALE_SESSION_KEY;

    private static final Logger LOG = Logger.getLogger(LanguageDecoratorMapper.class);

    public synchronized void init(Config config, Properties properties, DecoratorMapper parent)
	    throws InstantiationException {
	LOG.debug("Initializing LanguageDecoratorMapper.");
	super.init(config, properties, parent);
	// A missing "sessionKey" property falls back to the default. A given value is stored trimmed
	// and overwrites the static key for all instances.
	String localeSessionKey = properties.getProperty(CONFIG_KEY_SESSION_KEY, DEFAULT_LOCALE_SESSION_KEY);
	if (MiscUtil.isNotEmpty(localeSessionKey)) {
	    LOCALE_SESSION_KEY = localeSessionKey.trim();
	}
    }

    public synchronized static String getSessionKey() {
	return LOCALE_SESSION_KEY;
    }

    /**
     * Returns the first non-null element, or null for a null array or one holding only nulls. The
     * log calls below end their arrays with "<n/a>", so they never get null.
     */
    public static Object getFirstNotNull(Object[] objects) {
	if (objects == null) {
	    return null;
	}
	for (int i = 0; i < objects.length; i++) {
	    if (objects[i] != null) {
		return objects[i];
	    }
	}
	return null;
    }

    /**
     * A locale already in the session takes priority over the header. "de-AT,de;q=0.9" yields
     * Locale("de") with no country. A missing header or one shorter than two characters returns
     * null and stores nothing.
     */
    public static Locale getLocale(HttpServletRequest request) {

	Locale locale = null;

	HttpSession session = request.getSession();

	// Check if we already have a locale in our session
	LOG.trace("Looking for locale in session (ID=" + session.getId() + ", key=" + getSessionKey() + ").");
	// The attribute must be a Locale or be absent; any other type stored under this key makes the
	// cast throw ClassCastException.
	locale = (Locale) session.getAttribute(getSessionKey());

	if (locale == null) { // if there isn't one to be found
	    LOG
		    .debug("Unable to find locale in session. Trying to create new locale based on Accept-Language header entry.");
	    // Check for Accept-Language header entry
	    String acceptLanguage = request.getHeader("Accept-Language");
	    if (acceptLanguage != null) {
		LOG.trace("Accept-Language header entry: " + acceptLanguage);
	    } else {
		LOG.trace("No header entry found.");
	    }

	    // Check the accepted language (split off country code, if any)
	    if ((acceptLanguage != null) && (acceptLanguage.length() >= 2)) {
		locale = new Locale(acceptLanguage.substring(0, 2));
		LOG.debug("New Locale created: " + locale);
		LOG.trace("Setting language to " + locale.getDisplayLanguage() + ".");
		// Save locale in session
		session.setAttribute(getSessionKey(), locale);
	    }
	} else {
	    LOG.trace("Locale found: " + locale);
	}

	return locale;
    }

    public Decorator getDecorator(HttpServletRequest request, final Page page) {

	LOG.trace("LanguageDecoratorMapper invoked.");

	try {

	    // Try super class first
	    DefaultDecorator languageDecorator = null;
	    // If the superclass returns null, decorator.getPage() below throws NullPointerException.
	    // The catch at the end handles it by asking the superclass again.
	    final Decorator decorator = super.getDecorator(request, page);

	    String path;
	    Locale locale = getLocale(request);
	    if (locale != null) {
		// With "/decorators/main.jsp" and language "de" the candidate is
		// "/decorators/main-de.jsp".
		path = modifyPath(decorator.getPage(), locale.getLanguage());
	    } else {
		path = decorator.getPage();
	    }
	    // getRealPath returns null when the path cannot be mapped to the file system; new
	    // File(null) then throws NullPointerException, which also ends in the superclass fallback.
	    File decFile = new File(config.getServletContext().getRealPath(path));

	    LOG.trace("Looking for decorator \"" + path + "\".");

	    if (decFile.isFile()) {
		// Passes null as the URI path and forwards init-parameter lookups to the original
		// decorator, so the variant is configured like the decorator it replaces.
		languageDecorator = new DefaultDecorator(decorator.getName(), path, null) {
		    public String getInitParameter(String paramName) {
			return decorator.getInitParameter(paramName);
		    }
		};
	    }

	    if (languageDecorator != null) {
		LOG.debug("Decorator found (\"" + languageDecorator.getName() + "\", \""
			+ getFirstNotNull(new Object[] { languageDecorator.getURIPath(), languageDecorator.getPage(), "<n/a>" }) + "\").");
		return languageDecorator;
	    } else {
		LOG.trace("No decorator found. Delegating to super class.");
		Decorator result = super.getDecorator(request, page);
		if (result != null) {
		    LOG.trace("Super class returned decorator (\"" + result.getName() + "\", \""
			    + getFirstNotNull(new Object[] { result.getURIPath(), result.getPage(), "<n/a>" })
			    + "\").");
		} else {
		    LOG.trace("Super class did not return a decorator.");
		}
		return result;
	    }

	} catch (NullPointerException e) {
	    return super.getDecorator(request, page);
	}
    }

    /**
     * Null or empty ext returns path unchanged. Otherwise "-" and ext go before the last dot
     * anywhere in the path, or at the end when there is no dot: "/dec/main" with "de" gives
     * "/dec/main-de".
     */
    private static String modifyPath(String path, String ext) {
	if ((ext == null) || (ext.length() == 0)) {
	    return path;
	}

	int dot = path.lastIndexOf('.');
	if (dot > -1) {
	    return path.substring(0, dot) + '-' + ext + path.substring(dot);
	}

	return path + '-' + ext;
    }

}
