package at.iaik.commons.xmlschema;

import at.iaik.commons.CommonsIAIKException;

/**
 * Thrown when an {@link XMLObject} cannot be parsed from or converted to XML.
 */
public class XMLObjectException extends CommonsIAIKException {

  /** The serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * @param message describes the failure.
   */
  public XMLObjectException(String message) {
    super(message);
  }

  /**
   * @param exception the cause.
   */
  public XMLObjectException(Exception exception) {
    super(exception);
  }
}
