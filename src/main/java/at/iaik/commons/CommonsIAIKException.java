package at.iaik.commons;

/**
 * Base class of the library's checked exceptions.
 */
public class CommonsIAIKException extends Exception {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Carries neither a message nor a cause.
   */
  public CommonsIAIKException() {
    super();
  }

  /**
   * @param message the detail message.
   */
  public CommonsIAIKException(String message) {
    super(message);
  }

  /**
   * @param exception the cause.
   */
  public CommonsIAIKException(Exception exception) {
    super(exception);
  }

  /**
   * @param message the detail message.
   * @param exception the cause.
   */
  public CommonsIAIKException(String message, Exception exception) {
    super(message, exception);
  }
}
