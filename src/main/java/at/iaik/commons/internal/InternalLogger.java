package at.iaik.commons.internal;

/**
 * This class only holds static state; the private constructor prevents instances.
 */
public final class InternalLogger {
 
  /**
   * The property to be checked for the internal logging state.
   * The flag is enabled if the property is set to <code>true</code>, equals ignored
   * case sensitivity; any other string is treated as disabled.
   */
  private static final String SYSTEM_PROPERTY_KEY = "iaik.commons.debug";
  
  /**
   * The flag whether internal logging is enabled or disabled. Default is disabled.
   */
  private static boolean enabled = "true".equalsIgnoreCase( System.getProperty(SYSTEM_PROPERTY_KEY) );

  /**
   * @return <code>true</code> if internal logging is enabled; <code>false</code>
   *         otherwise.
   */
  public static boolean isEnabled() {
    // Reflects the system property as read once at class initialisation, or the last setEnabled
    // value. Later changes to the property are not seen.
    return enabled;
  }
  
  /**
   * If <code>enabled</code> is <code>true</code>, internal logging will be enabled,
   * disabled otherwise.
   * 
   * @param enabled <code>true</code> if internal logging should be enabled;
   *        <code>false</code> if internal logging should not be enabled.
   */
  public static void setEnabled( final boolean enabled ) {
    // Overrides the property-derived value for every caller that shares this class.
    InternalLogger.enabled = enabled;
  }
  
  /**
   * The private Constructor.
   */
  private InternalLogger() {
    // nothing to do.
  }
  
}
