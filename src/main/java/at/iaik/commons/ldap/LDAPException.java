package at.iaik.commons.ldap;

import at.iaik.commons.CommonsIAIKException;

/**
 * Thrown when a directory cannot be reached or does not hold what is asked for.
 */
public class LDAPException extends CommonsIAIKException {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * @param message describes the failure.
   */
  public LDAPException(String message) {
    super(message);
  }

  /**
   * @param message describes the failure.
   * @param exception the cause.
   */
  public LDAPException(String message, Exception exception) {
    super(message, exception);
  }
}
