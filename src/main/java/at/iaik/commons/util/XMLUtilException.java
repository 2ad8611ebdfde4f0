package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKException;

/**
 * Exception derived from CommonsIAIKException for XML utility failures; every constructor only
 * delegates to the matching superclass constructor.
 */
public class XMLUtilException extends CommonsIAIKException {

  private static final long serialVersionUID = 1L;

  /**
   * Init an XML util exception with a message and a nested exception.
   * 
   * @param szMessage
   * @param cause
   */
  public XMLUtilException(String szMessage, Exception cause) {
    super(szMessage, cause);
  }

  /**
   * Init an XML util exception with a message.
   * 
   * @param szMessage
   */
  public XMLUtilException(String szMessage) {
    super(szMessage);
  }

  /**
   * Init an XML util exception with a nested exception.
   * 
   * @param cause
   */
  public XMLUtilException(Exception cause) {
    super(cause);
  }

  /**
   * Init an XML util exception.
   */
  public XMLUtilException() {
    super();
  }

}
