package at.iaik.commons;

/**
 * Base class of the library's unchecked exceptions.
 */
public class CommonsIAIKRuntimeException extends RuntimeException {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Carries neither a message nor a cause.
   */
  public CommonsIAIKRuntimeException() {
    super();
  }

  /**
   * @param message the detail message.
   */
  public CommonsIAIKRuntimeException(String message) {
    super(message);
  }

  /**
   * @param exception the cause.
   */
  public CommonsIAIKRuntimeException(Exception exception) {
    super(exception);
  }

  /**
   * @param message the detail message.
   * @param exception the cause.
   */
  public CommonsIAIKRuntimeException(String message, Exception exception) {
    super(message, exception);
  }
}
