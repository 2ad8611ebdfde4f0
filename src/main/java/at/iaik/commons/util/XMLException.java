/*
 * An exception type whose constructors each pass their message, cause or both unchanged to the
 * matching superclass constructor.
 */
package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKRuntimeException;

public class XMLException extends CommonsIAIKRuntimeException {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Sets no message or cause itself; the implicit superclass no-argument constructor decides them.
   */
  public XMLException() {
  }

  public XMLException(Exception exception) {
    super(exception);
  }

  public XMLException(String message, Exception exception) {
    super(message, exception);
  }

  public XMLException(String message) {
    super(message);
  }

}
