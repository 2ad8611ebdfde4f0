package at.iaik.commons.data;

import at.iaik.commons.CommonsIAIKException;

/**
 * Thrown when data do not pass their validation (see {@link ValidData#validateData()}).
 */
public class InvalidDataException extends CommonsIAIKException {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * @param message describes what is invalid.
   */
  public InvalidDataException(String message) {
    super(message);
  }

  /**
   * @param exception the cause.
   */
  public InvalidDataException(Exception exception) {
    super(exception);
  }
}
