package at.iaik.commons.jconfig;

import at.iaik.commons.data.Wrapper;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.text.StrLookup;
import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.DefaultConfiguration;

/**
 * An easy-to-use wrapper for the jConfig configuration. <br>
 * It actually does very little, except to enable convenient access to the {@link Configuration}
 * object while adding an external default configuration as fallback if a property is missing.
 * <p>
 * <code>JConfigDefaultConfiguration</code> requires that a main and a default configuration will be
 * given. Passing a default configuration is optional. If no default configuration configuration is
 * given, an empty {@link DefaultConfiguration} will be created.
 * </p>
 * <p>
 * To create a new <code>JConfigDefaultConfiguration</code> there are several convenience methods
 * available. These methods may make it necessary to get the component´s {@link ClassLoader}.
 * Refer to <code>IOUtil.getResourceAsStream</code> for further information.
 * </p>
 * <p>
 * An example that creates an instance of JConfigDefaultConfiguration by passing two <code>URI</code>
 * 's as Strings: <br/>
 * <code>String mainConfigURI = "classpath:main-config.xml";<br/>
 * String defaultConfigURI = "classpath:main-config.xml";<br/>
 * configuration = JConfigDefaultConfiguration.getInstance(mainConfigURI, defaultConfigURI);<br/></code>
 * </p>
 * <p>
 * An example that creates an instance of JConfigDefaultConfiguration by passing a <code>File</code>
 * an an <code>URI</code> as String: <br/>
 * <code>File file = new File("C:\\main-config.xml");<br/>
 * String defaultConfigURI = "file:test_data/conf/main-config.xml";<br/>
 * configuration = JConfigDefaultConfiguration.getInstance(file, defaultConfigURI);<br/></code>
 * </p>
 * <p>
 * The method {@link JConfigDefaultConfiguration#toString(boolean)} can be used to obtain
 * information about which configuration files have been used.
 * </p>
 */
public class JConfigDefaultConfiguration {

  /**
   * The default logger.
   */
  private static final Logger LOG = Logger.getLogger(JConfigDefaultConfiguration.class);

  /**
   * The main configuration file. Should not be null.
   */
  private Configuration mainConfig;

  /**
   * The external default configuration file.
   */
  private Configuration defaultConfig;

  /**
   * A flag that indicates whether default configuration is used.
   */
  private boolean defaultConfigUsed;

  /**
   * The URI (resource identifier) of the main configuration.
   */
  private String mainConfigURI;

  /**
   * The URI (resource identifier) of the default configuration, might be null.
   */
  private String defaultConfigURI;

  /**
   * Returns the default configuration.
   * 
   * @return The default configuration.
   */
  public Configuration getDefaultConfig() {
    return this.defaultConfig;
  }

  /**
   * Returns the main configuration.
   * 
   * @return The main configuration. Should not be null.
   */
  public Configuration getMainConfig() {
    return this.mainConfig;
  }

  /**
   * Returns the identifier of the main configuration.
   * 
   * @return The identifier of the main configuration.
   */
  public String getMainConfigURI() {
    return this.mainConfigURI;
  }

  /**
   * Returns the identifier of the default configuration.
   * 
   * @return The identifier of the default configuration. May be null if no default configuration
   *         has been set.
   */
  public String getDefaultConfigURI() {
    return this.defaultConfigURI;
  }

  /**
   * Sets the identifier of the main configuration.
   * 
   * @param mainConfigURI
   *          The identifier of the main configuration.
   */
  void setMainConfigURI(final String mainConfigURI) {
    this.mainConfigURI = mainConfigURI;
  }

  /**
   * Sets the identifier of the default configuration.
   * 
   * @param defaultConfigURI
   *          The identifier of the default configuration. May be null when no default
   *          configuration should be set.
   */
  void setDefaultConfigURI(final String defaultConfigURI) {
    this.defaultConfigURI = defaultConfigURI;
  }

  /**
   * Creates a new instance. The main configuration file is given via its identifier (can be any URI
   * string as defined in the java.net package. Any <i>transfer protocol</i> supported by Java can
   * be used, as well as <code>file</code> and <code>classpath</code>. If the <i>transfer
   * protocol</i> part of the URI is not specified <code>file</code> will be used. The optional
   * default configuration can be also specified by URI. The default configuration enables having
   * backup entries in case some properties in the main configuration cannot be found.
   * 
   * @param resourceURIOfMainConfig
   *          The identifier of the main configuration file.
   * @param resourceURIOfDefaultConfig
   *          The identifier of the optional default configuration file, might be null.
   * @return The JConfigDefaultConfiguration instance.
   * @throws JConfigDefaultConfigurationException
   *           if the the main config cannot be loaded as file or as resource or configuration data
   *           of any configuration file is not well formatted.
   */
  public static JConfigDefaultConfiguration getInstance(final String resourceURIOfMainConfig,
          final String resourceURIOfDefaultConfig) throws JConfigDefaultConfigurationException {

    return getInstance(null, resourceURIOfMainConfig, resourceURIOfDefaultConfig);
  } // getInstance

  /**
   * Creates a new instance. The main configuration file is specified as a file. The optional
   * default configuration can be also specified by URI. The default configuration enables having
   * backup entries in case some properties in the main configuration cannot be found.
   * 
   * @param mainConfigFile
   *          The main configuration file.
   * @param resourceURIOfDefaultConfig
   *          The identifier of the optional default configuration file, might be null.
   * @return The JConfigDefaultConfiguration instance.
   * @throws JConfigDefaultConfigurationException
   *           if the the main config cannot be loaded as file or as resource or configuration data
   *           of any configuration file is not well formatted.
   */
  public static JConfigDefaultConfiguration getInstance(final File mainConfigFile,
          final String resourceURIOfDefaultConfig) throws JConfigDefaultConfigurationException {

    MiscUtil.assertNotNull(mainConfigFile, "Main config file");

    FileInputStream fin = null;
    String mainConfigFileURI = null;
    try {
      // Opening the file here turns a missing or unreadable file into a
      // JConfigDefaultConfigurationException that names the absolute path. The stream overload
      // would only see an already opened stream.
      fin = new FileInputStream(mainConfigFile);
      mainConfigFileURI = null;
    } catch (final FileNotFoundException e) {
      LOG.fatal("Cannot load main configuration file \"" + mainConfigFile.getAbsolutePath() + "\".");
      throw new JConfigDefaultConfigurationException("Cannot load main configuration file \""
              + mainConfigFile.getAbsolutePath() + "\".");
    }

    try {
      // The canonical path is preferred for reporting. If resolving it fails with an IOException,
      // the absolute path is used instead.
      mainConfigFileURI = mainConfigFile.getCanonicalPath();
    } catch (final IOException e) {
      mainConfigFileURI = mainConfigFile.getAbsolutePath();
    }

    JConfigDefaultConfiguration instance =
            getInstance(fin, resourceURIOfDefaultConfig);
    // The delegate leaves the main URI null, so the file path is recorded only after it returns.
    instance.setMainConfigURI(mainConfigFileURI);

    return instance;
  } // getInstance

  /**
   * Creates a new instance. The main configuration is loaded via an InputStream. The optional
   * default configuration can be also specified by URI. The default configuration enables having
   * backup entries in case some properties in the main configuration cannot be found.
   * 
   * @param mainConfigInputStream
   *          The main configuration.
   * @param resourceURIOfDefaultConfig
   *          The identifier of the optional default configuration file, might be null.
   * @return The JConfigDefaultConfiguration instance.
   * @throws JConfigDefaultConfigurationException
   *           if the the main config cannot be loaded as file or as resource or configuration data
   *           of the main configuration file or of the default configuration file is not well
   *           formatted.
   */
  public static JConfigDefaultConfiguration getInstance(final InputStream mainConfigInputStream,
          final String resourceURIOfDefaultConfig) throws JConfigDefaultConfigurationException {

    MiscUtil.assertNotNull(mainConfigInputStream, "Main config inputstream");

    Configuration mainConfig = null;
    // This starts as an empty configuration and is replaced only when a default resource is
    // actually read. A missing or unreadable default therefore still leaves a usable fallback.
    Configuration defaultConfigValue = new DefaultConfiguration("default-config");
    // getResourceAsStream fills this with the location it resolved. It is only passed there when a
    // default URI is given.
    Wrapper<String> resolvedDefaultConfigURI = new Wrapper<String>();

    try {

      byte[] mainConfigData = IOUtil.loadBinaryFromInputStream(mainConfigInputStream);
      // The main configuration is mandatory. A stream that yields no bytes aborts here, whereas an
      // unreadable default configuration only logs a warning.
      if (MiscUtil.isEmpty(mainConfigData)) {
        LOG.fatal("Cannot load main configuration.");
        throw new JConfigDefaultConfigurationException("Cannot load main configuration.");
      }
      // Malformed XML surfaces as ConfigurationManagerException and is rethrown wrapped in the
      // catch below.
      mainConfig = JConfigUtil.loadJConfig(mainConfigData, "main-config");

      if (MiscUtil.isNotEmpty(resourceURIOfDefaultConfig)) {

        // Try to read the default-configuration.
        // Do not abort if the default-configuration cannot
        // be read as we have a proper fallback.
        InputStream defaultConfigInputStream =
                IOUtil.getResourceAsStream(resourceURIOfDefaultConfig,
                        JConfigDefaultConfiguration.class.getClassLoader(), resolvedDefaultConfigURI);

        byte[] defaultConfigData =
                (defaultConfigInputStream != null) ? IOUtil
                        .loadBinaryFromInputStream(defaultConfigInputStream) : null;
        // A null stream and empty content are treated alike. The warning is logged and the empty
        // configuration created above stays in place.
        if (MiscUtil.isEmpty(defaultConfigData)) {
          LOG.warn("Cannot load default config resource uri \"" + resourceURIOfDefaultConfig
                  + "\".");
        } else {
          defaultConfigValue = JConfigUtil.loadJConfig(defaultConfigData, "default-config");
        }

      }
    } catch (final ConfigurationManagerException e) {
      throw new JConfigDefaultConfigurationException(e);
    }

    JConfigDefaultConfiguration instance =
            new JConfigDefaultConfiguration(mainConfig, defaultConfigValue);

    // The default URI is set after construction because the constructor clears it. The main URI
    // stays null here.
    instance.setDefaultConfigURI(resolvedDefaultConfigURI.unwrap());

    return instance;
  } // getInstance

  /**
   * Creates a new instance. The main configuration is loaded from a location that might either be
   * specified via a system property or via its main configuration resource uri. The optional
   * default configuration can be also specified by URI. The default configuration enables having
   * backup entries in case some properties in the main configuration cannot be found.
   * <p>
   * Note that systemPropertyKeyOfMainConfig and resourceURIOfMainConfig may be null or empty, but
   * not both of them.
   * </p>
   * 
   * @param systemPropertyKeyOfMainConfig
   *          The key of the system property used to specify the location of the main configuration.
   * @param resourceURIOfMainConfig
   *          The main configuration resource uri.
   * @param resourceURIOfDefaultConfig
   *          The identifier of the optional default configuration file, might be null.
   * @return The JConfigDefaultConfiguration instance.
   * @throws JConfigDefaultConfigurationException
   *           if the the main config cannot be loaded as file or as resource, both
   *           systemPropertyKeyOfMainConfig and resourceURIOfMainConfig are empty, or
   *           configuration data of the main configuration file or of the default configuration
   *           file is not well formatted.
   */
  public static JConfigDefaultConfiguration getInstance(
          final String systemPropertyKeyOfMainConfig,
          final String resourceURIOfMainConfig, final String resourceURIOfDefaultConfig)
          throws JConfigDefaultConfigurationException {

    Configuration mainConfig = null;
    Configuration defaultConfig = null;

    // At least one source must be named, otherwise there is nothing to load from. Both null and ""
    // count as empty.
    if (MiscUtil.areAllEmpty(systemPropertyKeyOfMainConfig, resourceURIOfMainConfig)) {
      throw new JConfigDefaultConfigurationException(
              "One of main configuration system property uri or main configuration resource must be set.");
    }

    // The system property, when named and set, takes precedence over resourceURIOfMainConfig. If
    // the key is given but the property is unset, getProperty returns null and the resource URI is
    // used. For example, an unset "app.config" falls back to the resource URI.
    String mainConfigURI =
            MiscUtil.isNotEmpty(systemPropertyKeyOfMainConfig) ? System
                    .getProperty(systemPropertyKeyOfMainConfig) : null;

    Wrapper<String> resolvedMainConfigURI = new Wrapper<String>();
    Wrapper<String> resolvedDefaultConfigURI = new Wrapper<String>();

    InputStream mainConfigInputStream = null;
    byte[] mainConfigData = null;

    try {

      // An empty property value ("") falls back to the resource URI just like an unset one.
      if (MiscUtil.isEmpty(mainConfigURI)) {

        if (MiscUtil.isEmpty(systemPropertyKeyOfMainConfig)) {
          LOG
                  .debug("No system property for main config declared. Trying to retrieve config file via resource uri \""
                          + resourceURIOfMainConfig + "\".");
        } else {
          LOG.debug("System property \"" + systemPropertyKeyOfMainConfig
                  + "\" for main config uri is not set. "
                  + "Trying to retrieve config file via resource uri \""
                  + resourceURIOfMainConfig + "\".");
        }

        // Read the main-configuration via resourceURIOfMainConfig.
        mainConfigInputStream =
                IOUtil.getResourceAsStream(resourceURIOfMainConfig, true, JConfigDefaultConfiguration.class
                        .getClassLoader(), resolvedMainConfigURI);
        mainConfigData =
                (mainConfigInputStream != null) ? IOUtil
                        .loadBinaryFromInputStream(mainConfigInputStream) : null;
        if (MiscUtil.isEmpty(mainConfigData)) {
          LOG.fatal("Cannot load main configuration via resource uri \"" + resourceURIOfMainConfig
                  + "\".");
          throw new JConfigDefaultConfigurationException(
                  "Cannot load main configuration via resource uri \""
                          + resourceURIOfMainConfig + "\".");
        }
        mainConfig = JConfigUtil.loadJConfig(mainConfigData, "main-config");

      } else {

        mainConfigInputStream =
                IOUtil.getResourceAsStream(mainConfigURI, true, JConfigDefaultConfiguration.class
                        .getClassLoader(), resolvedMainConfigURI);
        mainConfigData =
                (mainConfigInputStream != null) ? IOUtil
                        .loadBinaryFromInputStream(mainConfigInputStream) : null;
        if (MiscUtil.isEmpty(mainConfigData)) {
          LOG.fatal("Cannot load main configuration \"" + mainConfigURI + "\".");
          throw new JConfigDefaultConfigurationException("Cannot load main configuration \""
                  + mainConfigURI + "\".");
        }
        mainConfig = JConfigUtil.loadJConfig(mainConfigData, "main-config");

      }

      // In this overload the default lookup always runs. A missing default leaves defaultConfig
      // null, and the constructor then substitutes an empty configuration.
      InputStream defaultConfigInputStream =
              IOUtil.getResourceAsStream(resourceURIOfDefaultConfig, true, JConfigDefaultConfiguration.class
                      .getClassLoader(), resolvedDefaultConfigURI);
      byte[] defaultConfigData =
              (defaultConfigInputStream != null) ? IOUtil
                      .loadBinaryFromInputStream(defaultConfigInputStream) : null;
      // An unreadable default configuration is not fatal here either; only the main configuration
      // aborts the call.
      if (MiscUtil.isEmpty(defaultConfigData)) {
        LOG.warn("Cannot load default config resource \"" + resourceURIOfDefaultConfig + "\".");
      } else {
        defaultConfig = JConfigUtil.loadJConfig(defaultConfigData, "default-config");
      }

    } catch (final ConfigurationManagerException e) {
      throw new JConfigDefaultConfigurationException(e);
    }

    JConfigDefaultConfiguration instance =
            new JConfigDefaultConfiguration(mainConfig, defaultConfig);

    // Both URIs are set after construction because the constructor clears them. They hold the
    // resolved locations, not necessarily the strings passed in.
    instance.setDefaultConfigURI(resolvedDefaultConfigURI.unwrap());
    instance.setMainConfigURI(resolvedMainConfigURI.unwrap());

    return instance;
  } // getInstance

  /**
   * Creates a new instance. The main configuration and the default configuration are loaded via
   * <code>InputStream</code>'s.
   * 
   * @param mainConfigInputStream
   *          The main configuration.
   * @param defaultConfigInputStream
   *          The default configuration.
   * @return The JConfigDefaultConfiguration instance.
   * @throws JConfigDefaultConfigurationException
   *           if configuration data of the main configuration file or of the default configuration
   *           file is not well formatted.
   */
  public static JConfigDefaultConfiguration getInstance(final InputStream mainConfigInputStream,
          final InputStream defaultConfigInputStream) throws JConfigDefaultConfigurationException {

    // Unlike the URI overloads, both streams are mandatory here.
    MiscUtil.assertNotNull(mainConfigInputStream, "main config inputstream");
    MiscUtil.assertNotNull(defaultConfigInputStream, "default config inputstream");

    Configuration mainConfig = null;
    Configuration defaultConfig = null;

    try {
      mainConfig = JConfigUtil.loadJConfig(mainConfigInputStream, "main-config");
      defaultConfig = JConfigUtil.loadJConfig(defaultConfigInputStream, "default-config");
    } catch (final ConfigurationManagerException e) {
      throw new JConfigDefaultConfigurationException(e);
    }

    // No URIs are known for raw streams, so both stay null and toString(true) shows "<n/a>" for
    // each.
    return new JConfigDefaultConfiguration(mainConfig, defaultConfig);
  } // getInstance

  /**
   * Creates a new instance with the given main and optional default configuration.
   * 
   * @param config
   *          The main configuration. Must not be null.
   * @param defaultConfig
   *          The default configuration. Might be null.
   */
  public JConfigDefaultConfiguration(final Configuration config, final Configuration defaultConfig) {

    // A null default configuration is replaced by an empty DefaultConfiguration named after the
    // main one, so the getters can call defaultConfig without null checks. For example, a main
    // configuration named "main-config" gets an empty "main-config.default".
    Configuration effectiveDefaultConfig = defaultConfig;

    if (config == null) {
      throw new NullPointerException("Main configuration must not be null.");
    }
    if (effectiveDefaultConfig == null) {
      effectiveDefaultConfig =
              new DefaultConfiguration(config.getConfigName() + ".default");
    }
    this.mainConfig = config;
    this.defaultConfig = effectiveDefaultConfig;
    // A new instance starts with the flag cleared and both URIs null. The factories set the URIs
    // only after construction, because this constructor would overwrite earlier values.
    this.defaultConfigUsed = false;
    this.defaultConfigURI = null;
    this.mainConfigURI = null;

  } // JConfigDefaultConfiguration

  /**
   * Only creates a new instance with the given main configuration. A default configuration with the
   * name of the main configuration ending with ".default" will be created. If this "default"
   * applies specific getXXX-methods without a default parameter will return <code>null</code>.
   * 
   * @param config
   *          The main configuration.
   */
  public JConfigDefaultConfiguration(final Configuration config) {

    this(config, null);

  } // JConfigDefaultConfiguration

  /**
   * Gets the String property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          The default value, might be null.
   * @param category
   *          The category to look for the property, might be null.
   * @return The String value of the property, might be null if the property does not exist.
   */
  public String getProperty(final String key, final String defaultValue, final String category) {

    // Every lookup resets the flag first, so isDefaultConfigUsed describes only the most recent
    // lookup on this instance. All callers share this one field.
    defaultConfigUsed = false;

    // The main configuration is queried with a null default so that a missing key shows up as
    // null. Passing defaultValue here would return it before the default configuration is ever
    // consulted.
    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      // The caller's defaultValue takes effect only when the key is missing from both
      // configurations.
      value = this.defaultConfig.getProperty(key, defaultValue, category);
    }

    return value;
  } // getProperty

  /**
   * Gets the String property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          The default value, might be null.
   * @return The String value of the property, might be null if the property does not exist.
   */
  public String getProperty(final String key, final String defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, defaultValue);
    }

    return value;
  } // getProperty

  /**
   * Gets the String property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @return The String value of the property, might be null if the property does not exist.
   */
  public String getProperty(final String key) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key);
    }

    return value;
  } // getProperty

  /**
   * Gets the array property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of the property.
   * @param defaultValue
   *          The default value, might be null.
   * @param category
   *          The name of the category to search for the value, might be null.
   * @return The String array value of the property, might be null if the property does not exist.
   */
  public String[] getArrayProperty(final String key, final String[] defaultValue,
          final String category) {

    defaultConfigUsed = false;

    String[] values = this.mainConfig.getArray(key, null, category);
    if (values == null) {
      defaultConfigUsed = true;
      values = this.defaultConfig.getArray(key, defaultValue, category);
    }

    return MiscUtil.trim(values);
  } // getArrayProperty

  /**
   * Gets the array property identified by <code>key</code>.
   * 
   * @param key
   *          The key of the property.
   * @param defaultValue
   *          The default value, might be null.
   * @return The String array value of the property, might be null if the property does not exist.
   */
  public String[] getArrayProperty(final String key, final String[] defaultValue) {

    defaultConfigUsed = false;

    String[] values = this.mainConfig.getArray(key, null);
    if (values == null) {
      defaultConfigUsed = true;
      values = this.defaultConfig.getArray(key, defaultValue);
    }

    return MiscUtil.trim(values);
  } // getArrayProperty

  /**
   * Gets the array property identified by <code>key</code>.
   * 
   * @param key
   *          The key of the property.
   * @return The String array value of the property, might be null if the property does not exist.
   */
  public String[] getArrayProperty(final String key) {

    defaultConfigUsed = false;

    String[] values = this.mainConfig.getArray(key);
    if (values == null) {
      defaultConfigUsed = true;
      values = this.defaultConfig.getArray(key);
    }

    return MiscUtil.trim(values);
  } // getArrayProperty

  /**
   * Obtain the category identified by <code>name</code>.
   * 
   * @param name
   *          The name of the category.
   * @return The category identified by <code>name</code> or null if it does not exist.
   */
  public Category getCategory(String name) {

    defaultConfigUsed = false;

    // A category present in the main configuration is returned whole. Its missing keys are not
    // filled from the default here, unlike in getProperties.
    if (this.mainConfig.containsCategory(name)) {
      return this.mainConfig.getCategory(name);
    }
    defaultConfigUsed = true;
    return this.defaultConfig.getCategory(name);
  } // getCategory

  /**
   * Gets the boolean property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key for the given category,
   *          <code>defaultValue</code> is returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The boolean value of the property.
   */
  public boolean getBooleanProperty(final String key, final boolean defaultValue,
          final String category) {

    // The default is passed down as "true" or "false" so it goes through the same fallback chain.
    // Boolean.valueOf yields true only for "true" in any case. A configured "yes" or "1" therefore
    // gives false, not defaultValue.
    String value = getProperty(key, String.valueOf(defaultValue), category);

    return Boolean.valueOf(value).booleanValue();
  } // getBooleanProperty

  /**
   * Gets the boolean property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @return The boolean value of the property.
   */
  public boolean getBooleanProperty(final String key, final boolean defaultValue) {

    String value = getProperty(key, String.valueOf(defaultValue));

    return Boolean.valueOf(value).booleanValue();
  } // getBooleanProperty

  /**
   * Gets the boolean property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @return The boolean value of the property, <code>false</code> if the property does not exist.
   */
  public boolean getBooleanProperty(final String key) {

    // A key missing from both configurations gives null, and Boolean.valueOf(null) is false.
    String value = getProperty(key);

    return Boolean.valueOf(value).booleanValue();
  } // getBooleanProperty

  /**
   * Gets the char property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The character value of the property.
   */
  public char getCharProperty(String key, char defaultValue, String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    // A main value that is not exactly one character, such as "" or "ab", is treated as missing
    // and the default configuration is consulted. defaultValue is not passed down here; it is
    // applied in the check below.
    if (value == null || value.length() != 1) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, null, category);
    }

    // If neither configuration holds a single-character value, the caller's default is returned. A
    // value of "ab" in both gives defaultValue.
    if (value == null || value.length() != 1) {
      return defaultValue;
    }

    return value.charAt(0);
  } // getCharProperty

  /**
   * Gets the character property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @return The character value of the property.
   */
  public char getCharProperty(String key, char defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null || value.length() != 1) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key);
    }

    if (value == null || value.length() != 1) {
      return defaultValue;
    }

    return value.charAt(0);
  } // getCharProperty

  /**
   * Gets the double property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The double value of the property.
   */
  public double getDoubleProperty(final String key, final double defaultValue, final String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      // The default is stringified so that a miss in both configurations parses back to it. For
      // example, 2.5 becomes "2.5" and then 2.5 again.
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
    }

    try {
      return Double.parseDouble(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getDoubleProperty

  /**
   * Gets the double property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @return The double value of the property.
   */
  public double getDoubleProperty(final String key, final double defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue));
    }

    try {
      return Double.parseDouble(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getDoubleProperty

  /**
   * Gets the int property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The int value of the property.
   */
  public int getIntProperty(final String key, final int defaultValue, final String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
    }

    try {
      // Integer.parseInt rejects decimals, surrounding blanks and out-of-range values. "5.0", " 5"
      // and "3000000000" all end in the catch below and return defaultValue.
      return Integer.parseInt(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getIntProperty

  /**
   * Gets the int property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @return The int value of the property.
   */
  public int getIntProperty(final String key, final int defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue));
    }

    try {
      return Integer.parseInt(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getIntProperty

  /**
   * Gets the float property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The float value of the property.
   */
  public float getFloatProperty(final String key, final float defaultValue, final String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
    }

    try {
      // Float.parseFloat tolerates surrounding whitespace and a trailing type suffix, so " 1.5f"
      // parses to 1.5.
      return Float.parseFloat(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getFloatProperty

  /**
   * Gets the float property identified by <code>key</code>.
   * 
   * @param key
   *          The key of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          returned.
   * @return The float value of the property.
   */
  public float getFloatProperty(final String key, final int defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      // An int default is stringified, for example 3 becomes "3", which Float.parseFloat reads as
      // 3.0.
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue));
    }

    try {
      return Float.parseFloat(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getFloatProperty

  /**
   * Gets the resourceBundle for the property identified by <code>key</code>.
   * 
   * @param key
   *          The key of the property.
   * @param defaultValue
   *          If no value can be retrieved based on the given key, <code>defaultValue</code> is
   *          used as resource bundle name.
   * @param locale
   *          Locale to retrieve the ResourceBundle for.
   * @param category
   *          Property category to search for the property.
   * @return The resourceBundle with the given name using Locale. Null if resource bundle could not
   *         be loaded.
   */
  public ResourceBundle getResourceBundleProperty(String key, String defaultValue, Locale locale,
          String category) {
    defaultConfigUsed = false;

    String resourceBundleName = this.mainConfig.getProperty(key, null, category);
    if (resourceBundleName == null) {
      defaultConfigUsed = true;
      resourceBundleName = this.defaultConfig.getProperty(key, defaultValue, category);
    }

    ResourceBundle rb = null;

    // A null or empty bundle name returns null without any lookup. defaultValue serves as a bundle
    // name, not as a bundle.
    if (MiscUtil.isNotEmpty(resourceBundleName)) {
      try {
        rb =
                (locale != null) ? ResourceBundle.getBundle(resourceBundleName, locale)
                        : ResourceBundle.getBundle(resourceBundleName);
      } catch (MissingResourceException e) {
        LOG.error(e.getMessage(), e);
      }
    }

    return rb;
  } // getResourceBundleProperty

  /**
   * Returns the long value of property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given keyword, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The long value of the property.
   */
  public long getLongProperty(String key, long defaultValue, String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
    }

    try {
      // Long.parseLong accepts only plain decimal digits with an optional sign. "10L" or "1e3"
      // falls back to defaultValue.
      return Long.parseLong(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getLongProperty

  /**
   * Returns the URL value of property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given keyword, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The URL of the property or <code>defaultValue</code> if no URL can be retrieved from
   *         the property.
   */
  public URL getURLProperty(String key, URL defaultValue, String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      // A URL default travels through the chain as its string form. A value without a protocol
      // makes new URL throw MalformedURLException, so the caller's default is returned after an
      // error is logged.
      value = this.defaultConfig.getProperty(key, defaultValue != null ? defaultValue.toString() : null, category);
    }

    // If both configurations lack the key and defaultValue is null, construction fails. The error
    // is logged and null is returned.
    try {
      return new URL(value);

    } catch (final MalformedURLException e) {
      LOG.error(e.getMessage(), e);
      return defaultValue;
    }
  } // getURLProperty

  /**
   * Returns the base64 value of property identified by <code>key</code> of <code>category</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given keyword, <code>defaultValue</code> is
   *          returned.
   * @param category
   *          The category to look for the property, might be null.
   * @return The base64 encoded value of the property decoded, or <code>defaultValue</code> if no
   *         base64 can be retrieved from the property.
   */
  public byte[] getBase64Property(String key, byte[] defaultValue, String category) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key, null, category);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, null, category);
    }
    // A missing key returns the caller's array unchanged and skips decoding.
    if (value == null) {
      return defaultValue;
    }
    // All whitespace is removed, so a value wrapped across several indented XML lines is decoded
    // as one token.
    value = value.replaceAll("\\s", "");

    // A value made only of whitespace yields an empty array, not defaultValue.
    if (MiscUtil.isEmpty(value)) {
      return new byte[0];
    }

    try {
      // Base64 text is plain ASCII, so the platform charset used by getBytes does not change the
      // bytes.
      return Util.Base64Decode(value.getBytes());

    } catch (final Base64Exception e) {
      LOG.error(e.getMessage(), e);
      return defaultValue;
    }
  } // getBase64Property

  /**
   * Returns the long value of property identified by <code>key</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given keyword, <code>defaultValue</code> is
   *          returned.
   * @return The long value of the property.
   */
  public long getLongProperty(String key, long defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, String.valueOf(defaultValue));
    }

    try {
      return Long.parseLong(value);

    } catch (final NumberFormatException nfe) {
      LOG.error(nfe.getMessage(), nfe);
      return defaultValue;
    }
  } // getLongProperty

  /**
   * Returns the URL value of property identified by <code>key</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given keyword, <code>defaultValue</code> is
   *          returned.
   * @return The URL of the property or <code>defaultValue</code> if no URL can be retrieved from
   *         the property.
   */
  public URL getURLProperty(final String key, final URL defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, defaultValue != null ? defaultValue.toString() : null);
    }

    try {
      return new URL(value);

    } catch (final MalformedURLException e) {
      LOG.error(e.getMessage(), e);
      return defaultValue;
    }
  } // getURLProperty

  /**
   * Returns the Base64 decoded byte array value of property identified by <code>key</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param defaultValue
   *          If no value can be retrieved based on the given keyword, <code>defaultValue</code> is
   *          returned.
   * @return The Base64 decoded byte array value of the property or <code>defaultValue</code> if no
   *         base64 can be retrieved from the property.
   */
  public byte[] getBase64Property(final String key, final byte[] defaultValue) {

    defaultConfigUsed = false;

    String value = this.mainConfig.getProperty(key);
    if (value == null) {
      defaultConfigUsed = true;
      value = this.defaultConfig.getProperty(key, null);
    }
    // A missing key returns the caller's array unchanged and skips decoding.
    if (value == null) {
      return defaultValue;
    }
    // All whitespace is removed, so a value wrapped across several indented XML lines is decoded
    // as one token.
    value = value.replaceAll("\\s", "");

    // A value made only of whitespace yields an empty array, not defaultValue.
    if (MiscUtil.isEmpty(value)) {
      return new byte[0];
    }

    try {
      return Util.Base64Decode(value.getBytes());

    } catch (final Base64Exception e) {
      LOG.error(e.getMessage(), e);
      return defaultValue;
    }
  } // getBase64Property

  /**
   * Returns the URL value of property identified by <code>key</code> of <code>category</code> or
   * just <code>null</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param category
   *          The category to look for the property, might be null.
   * @return The URL of the property or <code>null</code> if no URL can be retrieved from the
   *         property.
   * @see #getURLProperty(String, URL, String)
   */
  public URL getURLProperty(String key, String category) {
    return getURLProperty(key, null, category);
  } // getURLProperty

  /**
   * Returns the Base64 decoded byte array value of property identified by <code>key</code> of
   * <code>category</code> or just <code>null</code>.
   * 
   * @param key
   *          The keyword of property.
   * @param category
   *          The category to look for the property, might be null.
   * @return The Base64 decoded byte array value of the property or <code>null</code> if no base64
   *         can be retrieved from the property.
   * @see #getBase64Property(String, byte[], String)
   */
  public byte[] getBase64Property(String key, String category) {
    return getBase64Property(key, null, category);
  } // getBase64Property

  /**
   * Checks if a category identified by <code>category</code> exists in the config or in the default
   * config as well.
   * 
   * @param category
   *          The name of the category to check.
   * @return <code>true</code> if the config or the default config contains the category identified
   *         by <code>category</code>, <code>false</code> otherwise.
   */
  public boolean containsCategory(final String category) {

    defaultConfigUsed = false;

    if (this.mainConfig.containsCategory(category)) {
      return true;
    }

    // The flag is left true even when neither configuration contains the category.
    defaultConfigUsed = true;
    if (this.defaultConfig.containsCategory(category)) {
      return true;
    }

    return false;
  } // containsCategory

  /**
   * Returns the value of a variable identified by <code>variableName</code> that have been defined
   * in a <variables/> XML tag of the config or default config files. Variables can also be defined
   * as <code>StaticVariable</code>s in the static method
   * {@link Configuration#setStaticVariable(String, String)} or as a system property via the static
   * method {@link Configuration#setSystemPropertiesEnabled(boolean)}.
   * 
   * @param variableName
   *          The key of the variable whose value should be obtained.
   * @return The value of the variable identified by <code>variableName</code> or <code>null</code>
   *         if such variable is not defined.
   */
  public String getVariable(final String variableName) {

    defaultConfigUsed = false;

    // A variable defined in the main configuration hides one of the same name in the default
    // configuration.
    String var = this.mainConfig.getVariable(variableName);
    if (var == null) {
      defaultConfigUsed = true;
      var = this.defaultConfig.getVariable(variableName);
    }

    return var;
  } // getVariable

  /**
   * States whether the main configuration has been newly created or was loaded by the
   * <code>ConfigurationManager</code> from the cache.
   * 
   * @return <code>true</code> if the main config is new and <code>false</code> if it has been
   *         loaded from the cache.
   */
  public boolean isMainNew() {
    return this.mainConfig.isNew();
  } // isMainNew

  /**
   * States whether the default configuration has been newly created or was loaded by the
   * <code>ConfigurationManager</code> from the cache.
   * 
   * @return <code>true</code> if the default config is new and <code>false</code> if it has been
   *         loaded from the cache.
   */
  public boolean isDefaultNew() {
    return this.defaultConfig.isNew();
  } // isDefaultNew

  /**
   * Retrieves a sorted String array that contains all the category names configured in the main
   * configuration.
   * 
   * @return The category names specified in this Configuration.
   */
  public String[] getMainCategoryNames() {
    String[] categories = this.mainConfig.getCategoryNames();
    // The array is sorted in place in natural String order, which is case-sensitive, so "B" sorts
    // before "a".
    Arrays.sort(categories);
    return categories;
  } // getMainCategoryNames

  /**
   * Retrieves a sorted String array that contains all the category names configured in the default
   * configuration.
   * 
   * @return The category names specified in this Configuration.
   */
  public String[] getDefaultCategoryNames() {
    String[] categories = this.defaultConfig.getCategoryNames();
    Arrays.sort(categories);
    return categories;
  } // getDefaultCategoryNames

  /**
   * Returns a properties object for the given category identified by <code>categoryName</code>
   * merged with the external default configuration if present.
   * 
   * @param categoryName
   *          The name of the category.
   * @return A Properties object for the given category identified by <code>categoryName</code>.
   *         This Properties object might be an empty <code>Properties</code> if the {@link Category}
   *         identified by <code>categoryName</code> does not exist.
   */
  public Properties getProperties(String categoryName) {

    defaultConfigUsed = false;

    Properties props = new Properties();
    if (this.mainConfig.containsCategory(categoryName)) {
      Category category = this.mainConfig.getCategory(categoryName);
      // The main category's Properties are cloned so that filling in defaults below never writes
      // into the main configuration's own object.
      props = (Properties) category.getProperties().clone();
    }
    // add all missing default properties.
    if (this.defaultConfig.containsCategory(categoryName)) {
      Category category = this.defaultConfig.getCategory(categoryName);
      Properties defaultProps = (Properties) category.getProperties().clone();
      Iterator defaultIt = defaultProps.keySet().iterator();
      while (defaultIt.hasNext()) {
        // String.valueOf tolerates keys that are not strings.
        String key = String.valueOf(defaultIt.next());
        String value = props.getProperty(key);
        if (value == null) {
          defaultConfigUsed = true;
          props.setProperty(key, defaultProps.getProperty(key));
        }
      }
    }
    return props;
  } // getProperties

  /**
   * Not implemented yet; always throws a {@link NotImplementedException}.
   * 
   * @param strLookup
   *          The lookup to apply.
   */
  public void applySubstitution(final StrLookup strLookup) {
    throw new NotImplementedException("This method has not been implemented yet.");
  }

  /**
   * Indicates whether default configuration has been used to access a value. Only in case a value
   * has been looked up and the main configuration did not contain the key this flag has been set to
   * <code>true</code>. If this flag is <code>true</code> the value could have been returned from
   * the default configuration.
   * 
   * @return <code>true</code> if default configuration was used, <code>false</code> if main was
   *         used.
   */
  public boolean isDefaultConfigUsed() {
    return this.defaultConfigUsed;
  } // isDefaultConfigUsed

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return toString(false);
  }

  /**
   * Returns a string representation of this configuration.
   * 
   * @param verbose
   *          If <code>true</code> an overview string that shows the used configuration files is
   *          returned.
   * @return A string representation of this configuration.
   */
  public String toString(boolean verbose) {
    if (verbose) {
      StringBuffer cfgInfo = new StringBuffer();
      String cfgOverviewTitle = " CONFIGURATION OVERVIEW";
      String cfgOverviewMain =
              " Main configuration    = " + ((this.getMainConfigURI() != null) ? this.getMainConfigURI() : "<n/a>");
      String cfgOverviewDefault =
              " Default configuration = "
                      + ((this.getDefaultConfigURI() != null) ? this.getDefaultConfigURI() : "<n/a>");
      // The frame is sized to the longest of the three lines plus one. With both URIs null, each
      // configuration line is 30 characters long, giving a row of 31 asterisks.
      int maxLength =
              MiscUtil.max(new Integer[] {cfgOverviewTitle.length(), cfgOverviewMain.length(),
                      cfgOverviewDefault.length()});
      String splitter = StringUtils.repeat("*", maxLength + 1);
      cfgInfo.append(splitter).append("\n");
      cfgInfo.append(cfgOverviewTitle).append("\n");
      cfgInfo.append(cfgOverviewMain).append("\n");
      cfgInfo.append(cfgOverviewDefault).append("\n");
      cfgInfo.append(splitter);
      return cfgInfo.toString();
    } else {
      // The compact form also reports the flag from the last lookup and whether each configuration
      // is new.
      return new ToStringBuilder(this).append("mainConfigURI", this.mainConfigURI)
              .append("defaultConfigURI", this.defaultConfigURI).append("isMainNew()", this.isMainNew())
              .append("isDefaultNew()", this.isDefaultNew()).append("isDefaultConfigUsed()", this.isDefaultConfigUsed())
              .toString();
    }
  }

} // class JConfigDefaultConfiguration
