package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKException;

/**
 * Exception thrown on errors while processing PDF documents.
 * 
 */
public class PDFException extends CommonsIAIKException {
  
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new pDF exception.
   */
  public PDFException() {
    super();
  }

  /**
   * Instantiates a new pDF exception.
   * 
   * @param source the source
   */
  public PDFException(Exception source) {
    // All constructors pass their arguments unchanged to CommonsIAIKException. applyPDFAS uses the
    // cause-only form to wrap PresentableException.
    super(source);
  }

  /**
   * Instantiates a new pDF exception.
   * 
   * @param message the message
   * @param source the source
   */
  public PDFException(String message, Exception source) {
    super(message, source);
  }

  /**
   * Instantiates a new pDF exception.
   * 
   * @param message the message
   */
  public PDFException(String message) {
    super(message);
  }
}
