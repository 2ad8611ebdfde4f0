package at.iaik.commons.jconfig;

import at.iaik.commons.CommonsIAIKException;

/**
 * An exception that wraps a {@link org.jconfig.ConfigurationManagerException} and further problem
 * case like "cannot find main configuration file".
 */
public class JConfigDefaultConfigurationException extends CommonsIAIKException {

  /**
   * A fixed version keeps serialized instances readable across builds as long as the fields are
   * unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see CommonsIAIKException#CommonsIAIKException()
   */
  public JConfigDefaultConfigurationException() {
    super();
  } // JConfigDefaultConfigurationException

  /**
   * @see CommonsIAIKException#CommonsIAIKException(Exception)
   */
  public JConfigDefaultConfigurationException(final Exception exception) {
    // This wraps the ConfigurationManagerException thrown while parsing configuration data in the
    // factory methods.
    super(exception);
  } // JConfigDefaultConfigurationException

  /**
   * @see CommonsIAIKException#CommonsIAIKException(String, Exception)
   */
  public JConfigDefaultConfigurationException(final String message, final Exception exception) {
    super(message, exception);
  } // JConfigDefaultConfigurationException

  /**
   * @see CommonsIAIKException#CommonsIAIKException(String)
   */
  public JConfigDefaultConfigurationException(final String message) {
    super(message);
  } // JConfigDefaultConfigurationException
} // class JConfigDefaultConfigurationException
