package at.iaik.commons.securitylayer;

import at.iaik.commons.CommonsIAIKException;

/**
 * <p>The Class SecurityLayerException.</p>
 */
public class SecurityLayerException extends CommonsIAIKException
{
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new security layer exception.
   */
  public SecurityLayerException()
  {
  }

  /**
   * Instantiates a new security layer exception.
   *
   * @param cause the cause
   */
  public SecurityLayerException(final Exception cause)
  {
    // Only Exception causes are accepted here. The parsers in this package use this constructor to
    // wrap XPath, number-format and Base64 failures, so callers deal with a single checked type.
    super(cause);
  }


  /**
   * Instantiates a new security layer exception.
   *
   * @param message the message
   * @param cause the cause
   */
  public SecurityLayerException(final String message, final Exception cause)
  {
    super(message, cause);
  }

  /**
   * Instantiates a new security layer exception.
   *
   * @param message the message
   */
  public SecurityLayerException(final String message)
  {
    super(message);
  }
}
