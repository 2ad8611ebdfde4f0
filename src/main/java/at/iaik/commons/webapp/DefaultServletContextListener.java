package at.iaik.commons.webapp;

import at.iaik.commons.metadata.CommonsIAIK;
import at.iaik.commons.util.MiscUtil;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * Abstract Default implementation of a
 * {@link javax.servlet.ServletContextListener} that uses log4j and can be used
 * to perform all kinds of init tasks.
 */
public abstract class DefaultServletContextListener implements
		ServletContextListener {

	/** Instance of logger. */
	private Logger log = Logger.getLogger(this.getClass());

	/** Instance of a simple start/stop/watch. */
	private StopWatch stopWatch = new StopWatch();

	/**
	 * Prefix for context parameter names in the {@code web.xml} that will
	 * result in the value of this context parameter being set as the
	 * respective system property, if that system property has not already
	 * been set externally.
	 */
	public static final String WEB_XML_SYSTEMPROPERTY_PREFIX = "setSystemPropertyIfNotAlreadySet:";

	/**
	 * Simple helper method to obtain the application name.
	 * 
	 * @param sce
	 *            ServletContextEvent passed to this method.
	 * @return Application name to use.
	 */
	private String getApplicationName(ServletContextEvent sce) {
		// The overridable name is passed first, ahead of the servlet context name.
		return MiscUtil.getFirstNotEmpty(getApplicationName(), sce
				.getServletContext().getServletContextName());
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This class implements this method using a final mechanism. Instead, use
	 * the {@link #done(ServletContextEvent)} method to stop any services,
	 * background tasks, etc.
	 * 
	 * @see #done(ServletContextEvent)
	 */
	public final void contextDestroyed(ServletContextEvent sce) {
		log
				.info("---------------------- Shutting down "
						+ getApplicationName(sce)
						+ " ----------------------");
		log.info("Starting cleanup.");
		// Cleanup runs before the watch stops, so the reported uptime includes the time spent in
		// done().
		done(sce);
		log.info("Cleanup done.");
		// Needs the watch started in contextInitialized. Commons-lang StopWatch throws
		// IllegalStateException when a watch that is not running is stopped.
		stopWatch.stop();
		log.info("Uptime was "
				+ DurationFormatUtils.formatDurationWords(stopWatch.getTime(),
						true, false) + ".");

	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This class implements this method using a final mechanism. Instead, use
	 * the {@link #init(ServletContextEvent)} method to perform any
	 * initialization tasks.
	 * 
	 * @see #init(ServletContextEvent)
	 */
	public final void contextInitialized(ServletContextEvent sce) {
		log.info("---------------------- Starting up "
				+ getApplicationName(sce)
				+ " ----------------------");
		log.info("Startup (local) time is "
				+ DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")
				+ ".");
		log.info("Starting initialization.");
		// The watch starts here, so the reported initialization time covers library info, web.xml
		// evaluation and init().
		stopWatch.start();
		// First show infos about library.
		CommonsIAIK.showLibraryInfo();

		// Now go ahead and evaluate web.xml.
		evaluateInitParams(sce.getServletContext());
		// Runs after the web.xml system properties have been set, so init() can read them with
		// System.getProperty.
		init(sce);
		// Leading zero units are dropped and trailing ones kept. For example, 65000 ms reads as "1
		// minute 5 seconds".
		log
				.info("Initialization done (within "
						+ DurationFormatUtils.formatDurationWords(stopWatch
								.getTime(), true, false) + ").");
	}

	/**
	 * Evaluates the context parameters of the given servlet context and sets
	 * system properties for those whose names start with
	 * {@link #getWebXMLSystemPropertyPrefix()}.
	 * 
	 * @param sc
	 *            Servlet context to evaluate, may be {@code null}.
	 */
	private final void evaluateInitParams(ServletContext sc) {
		// Nothing to evaluate without a servlet context.
		if (sc != null) {
			log
					.debug("Looking for web.xml defined system properties (context parameter names \""
							+ getWebXMLSystemPropertyPrefix() + "*\").");
			Enumeration<String> paramNames = sc.getInitParameterNames();
			// An empty enumeration only logs once; the loop below then does nothing.
			if (!paramNames.hasMoreElements())
				log.debug("No web.xml system properties to set.");
			while (paramNames.hasMoreElements()) {
				String paramName = paramNames.nextElement();
				// The prefix is fetched again for each parameter, so an override applies to
				// matching and stripping alike. It must not return null, because startsWith(null)
				// throws NullPointerException.
				if (paramName.startsWith(getWebXMLSystemPropertyPrefix())) {
					// For example, "setSystemPropertyIfNotAlreadySet:foo" gives "foo". A parameter
					// named exactly the prefix gives an empty name, which is rejected below.
					String sysPropName = paramName
							.substring(getWebXMLSystemPropertyPrefix().length());
					// Check property name.
					if (!MiscUtil.isNotEmpty(sysPropName)) {
						log
								.warn("Found web.xml context parameter with prefix \""
										+ getWebXMLSystemPropertyPrefix()
										+ "\" but system property name was empty.");
					} else {
						String sysPropValue = sc.getInitParameter(paramName);
						// Replace sys props in value itself.
						sysPropValue = MiscUtil.substituteSysProps(sysPropValue);
						log
								.debug("Found web.xml context parameter for system property \""
										+ sysPropName
										+ "\": \""
										+ sysPropValue
										+ "\".");
						String systemSpecifiedSetting = System
								.getProperty(sysPropName);
						// Only a null result counts as unset. A property set externally, even to
						// an empty string, is never overwritten.
						if (systemSpecifiedSetting == null) {
							log.debug("Setting system property \""
									+ sysPropName + "\" to \"" + sysPropValue
									+ "\".");
							// System properties are JVM-wide, so a value set here stays after
							// undeploy and is visible to other applications in the same JVM. After
							// a redeploy the same property is already set and is logged as set
							// from outside.
							System.setProperty(sysPropName, sysPropValue);
						} else {
							log
									.debug("System property \""
											+ sysPropName
											+ "\" has already been set from outside to \""
											+ System.getProperty(sysPropName)
											+ "\".");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the application name.
	 * <p>
	 * This implementation returns {@code null} by default which results in
	 * using what is returned by
	 * {@link javax.servlet.ServletContextEvent#getServletContext()#getServletContextName()}.
	 * If you want to specify your own application name override this method and
	 * return the application name to use.
	 */
	public String getApplicationName() {
		return null;
	}

	/**
	 * To set system properties from a servlet's context parameters in 
	 * {@code web.xml}, this method needs to return a prefix for the context
	 * parameter names. If any context parameter name starts with this prefix,
	 * the value of the context parameter will be set as the respective
	 * system property, if that is not already set.
	 * <p>
	 * For example: If this method returns 
	 * {@code setSystemPropertyIfNotAlreadySet:} and the context parameters 
	 * contain
	 * <blockquote><pre>
	 * &lt;param-name&gt;setSystemPropertyIfNotAlreadySet:foo&lt;/param-name&gt;
	 * &lt;param-value&gt;bar&lt;/param-value&gt;
	 * </pre></blockquote>
	 * then the system property {@code foo} will be set to {@code bar} if it
	 * hasn't been set externally.
	 * <p>
	 * The default is {@value #WEB_XML_SYSTEMPROPERTY_PREFIX}.
	 * 
	 * @return Prefix for context parameter names in the {@code web.xml} to
	 * set system properties. 
	 */
	public String getWebXMLSystemPropertyPrefix() {
		return WEB_XML_SYSTEMPROPERTY_PREFIX;
	}

	/**
	 * Performs the initialization tasks of the application.
	 * 
	 * @param sce
	 *            ServletContextEvent of the starting context.
	 */
	public abstract void init(ServletContextEvent sce);

	/**
	 * Performs the cleanup tasks of the application.
	 * 
	 * @param sce
	 *            ServletContextEvent of the context being shut down.
	 */
	public abstract void done(ServletContextEvent sce);
}
