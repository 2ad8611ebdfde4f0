package at.iaik.commons.helper;

import at.iaik.commons.util.MiscUtil;

import org.apache.commons.lang.text.StrLookup;
import org.apache.log4j.Logger;

/**
 * The <code>EnhancedStrLookup</code>.  
 * 
 * <br />
 * Enhanced <code>org.apache.commons.lang.text.StrLookup</code>:
 * <ul>
 * <li> determines value for method "lookup" by searching for system properties first, then environment
 * variables</li>
 * <li> allows to define default values, that are returned if no value has been found (this default value
 * is specified by appending ":-" and the default value to the key string </li>
 * </ul>
 * 
 * <br />
 * Example:
 * <p><code>strLookup.lookup("user.home:-F:/");</code></p>
 * If neither a value nor a default value has been found, <code>null</code> is returned.
 * 
 * @see org.apache.commons.lang.text.StrLookup
 */
public class EnhancedStrLookup
	extends StrLookup {

	//
	// Constants
	//
	/** The DEFAULT DELIMITER. */
	public static final String DEFAULT_DELIMITER = ":-";

	//
	// Attributes
	//

	/** The log. */
	private final Logger log =
		Logger.getLogger(EnhancedStrLookup.class);

	//
	// Constructor
	//

	/**
	 * Instantiates a new enhanced str lookup.
	 */
	public EnhancedStrLookup() {
		super();
	}

	//
	// Methods
	//

	/* (non-Javadoc)
	 * @see org.apache.commons.lang.text.StrLookup#lookup(java.lang.String)
	 */
	public String lookup(String key) {
		MiscUtil.assertNotEmpty(key, "key");
		log.trace("Provided key string was \"" + key + "\".");

		// Search for default value
		String defaultValue = null;
		// Splits at the first delimiter only, so "a:-b:-c" looks up "a" with the default "b:-c".
		int defaultIndex = key.indexOf(DEFAULT_DELIMITER);
		if (defaultIndex != -1) {
			defaultValue = key.substring(defaultIndex + DEFAULT_DELIMITER.length());
			key = key.substring(0, defaultIndex);
			log.trace(
				"Found default value declaration. " +
				"Default value is \"" + defaultValue + "\", new key is \"" + key + "\"."
			);
		}

		String value = null;
		// Search for system property
		try {
			log.trace("Looking for system property \"" + key + "\".");
			// A system property takes precedence over an environment variable of the same name.
			value = System.getProperty(key);
		} catch (SecurityException ex) {
			// A denied property read counts as not found, so the lookup falls through to the
			// environment.
			log.trace("SecurityException (" + ex.getMessage() + ") occurred.");
		}

		if (value == null) {
			log.trace("Value for system property \"" + key + "\" was null.");

			// Search for environment variable
			try {
				log.trace("Looking for environment variable \"" + key + "\".");
				value = System.getenv(key);
			} catch (SecurityException ex) {
				// A denied environment read likewise counts as not found and falls through to the
				// default.
				log.trace("SecurityException (" + ex.getMessage() + ") occurred.");
			}

			if (value == null) {
				log.trace("Environment variable was null.");

				// Define default value
				if (defaultValue != null) {
					// The default is used only when both sources return null. A value that exists
					// but is empty is returned unchanged.
					value = defaultValue;
					log.trace("Returning default value \"" + defaultValue + "\".");
				}
			}
		}

		// Return the value, or null if nothing was found and no default value was given
		return value;
	}
}
