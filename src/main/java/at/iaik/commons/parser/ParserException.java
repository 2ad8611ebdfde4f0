/*
 * Checked exception that keeps its cause in its own wrappedException field instead of Throwable's
 * cause, so getCause returns null. When no message was given, getMessage falls back to the wrapped
 * exception's message, and toString shows the wrapped exception's text instead of its own.
 */
package at.iaik.commons.parser;

public class ParserException extends Exception {
  private static final long serialVersionUID = 1L;
  private Exception wrappedException;

  public Exception getException() {
    return wrappedException;
  }

 public String getMessage() {
    String message = super.getMessage();
    if (message == null && wrappedException != null) {
      return wrappedException.getMessage();
    } else {
      return message;
    }
  }

  public ParserException(String message, Exception exception) {
    super(message);
    this.wrappedException = exception;
  }

  public ParserException(String message) {
    super(message);
    this.wrappedException = null;
  }

  public ParserException(Exception exception) {
    this.wrappedException = exception;
  }

  public ParserException() {
    this.wrappedException = null;
  }

  public String toString() {
    if (wrappedException != null) {
      return wrappedException.toString();
    } else {
      return super.toString();
    }
  }
}
