package at.iaik.commons.moa;

import at.iaik.commons.CommonsIAIKRuntimeException;

/**
 * Thrown when a request to a MOA service fails.
 */
public class MOAException extends CommonsIAIKRuntimeException {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * @param message describes the failure.
   * @param exception the cause.
   */
  public MOAException(String message, Exception exception) {
    super(message, exception);
  }
}
