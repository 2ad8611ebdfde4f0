package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKException;

/**
 * Exception for the MiscUtil class.
 * 
 */
public class MiscUtilException extends CommonsIAIKException {
  
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param message
   *          to be passed to super-class
   * @param source
   *          to be passed to super-class
   */
  public MiscUtilException(String message, Exception source) {
    // All constructors hand their arguments unchanged to CommonsIAIKException, so message and
    // cause handling follow the superclass.
    super(message, source);
  }

  /**
   * Constructor.
   * 
   * @param source
   *          to be passed to super-class
   */
  public MiscUtilException(String source) {
    // The single String argument is passed on as the exception message.
    super(source);
  }

  /**
   * Constructor.
   * 
   * @param source
   *          to be passed to super-class
   */
  public MiscUtilException(Exception source) {
    super(source);
  }

  /**
   * Constructor.
   */
  public MiscUtilException() {
    super();
  }
}
