package at.iaik.commons.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.text.StrLookup;
import org.apache.log4j.Logger;

/**
 * Simple implementation of a {@code StrLookup} that uses a
 * {@code ResourceBundle} to resolve values.
 */
public class ResourceBundleStrLookup extends StrLookup {

	/**
	 * Instance of the {@code ResourceBundle} used by this
	 * {@code ResourceBundleStrLookup}.
	 */
	private ResourceBundle bundle;

	/**
	 * Instance of a {@code Logger}.
	 */
	private final Logger log = Logger.getLogger(ResourceBundleStrLookup.class);

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method tries to find the value for the given key in the resource
	 * bundle of this {@code ResourceBundleStrLookup}. If no value could be
	 * found, the given key will be returned.
	 * <p>
	 * Example: For the resource bundle with the entries {@code
	hello.world=HelloWorld},
	 * if the given key is {@code hello.world}, the method returns {@code
	HelloWorld}.
	 * If no value could be found for the given key, the given key is returned.
	 */
	@Override
	public String lookup(String key) {
		String value = null;
		try {
			value = bundle.getString(key);
		} catch (MissingResourceException e) {
			// keep the value null
			log.warn(e);
		}
		// A missing key resolves to the key itself, so "${no.such}" becomes "no.such" rather than
		// staying unreplaced. Each miss also logs a warning.
		return (value != null) ? value : key;
	}

	/**
	 * Constructs a new {@code ResourceBundleStrLookup} with the given resource
	 * bundle.
	 * 
	 * @param bundle
	 *            the resource bundle used to resolve the keys
	 */
	public ResourceBundleStrLookup(ResourceBundle bundle) {
		super();
		// The bundle is kept as given and used for every lookup.
		this.bundle = bundle;
	}

}
