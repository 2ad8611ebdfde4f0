package at.iaik.commons.internal;

import at.iaik.commons.CommonsIAIKRuntimeException;

/**
 * Every constructor passes its arguments unchanged to CommonsIAIKRuntimeException.
 */
public class InternalErrorException extends CommonsIAIKRuntimeException {

  /**
   * Serial UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param message the message that occurred.
   * @param exception the exception to be thrown.
   */
  public InternalErrorException( final String message, final Exception exception ) {
    super( message, exception );
  }

  /**
   * Carries neither a message nor a cause.
   */
  public InternalErrorException() {
    super();
  }

  /**
   * @param exception the exception that occurred.
   */
  public InternalErrorException( final Exception exception ) {
    // The cause is kept, so its stack trace stays reachable.
    super( exception );
  }

  /**
   * @param message the message that occurred.
   */
  public InternalErrorException( final String message ) {
    super( message );
  }
}
