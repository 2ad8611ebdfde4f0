package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;

/**
 * Thrown when a MOA-SP CMS signature result cannot be read, or a request fails; the underlying
 * exception is kept as the cause.
 */
public class VerifyCMSSignatureClientException extends
                                               MOAMultipartClientException {

	
  /**
	 * Default serialVersion UID.
	 */
	private static final long serialVersionUID = 1L;

  /**
   * Default constructor. <br/>
   */
  public VerifyCMSSignatureClientException() {
    super();
  }

  /**
   * Constructor taking another exception as cause. <br/>
   * 
   * @param exception The cause of this exception.
   */
  public VerifyCMSSignatureClientException(Exception exception) {
    super(exception);
  }

  /**
   * Constructor taking the error message and another exception as cause. <br/>
   * 
   * @param message The message of the exception.
   * @param exception The causing exception.
   */
  public VerifyCMSSignatureClientException(String message, Exception exception) {
    super(message, exception);
  }

  /**
   * Constructor taking the error message. <br/>
   * 
   * @param message The message of the exception.
   */
  public VerifyCMSSignatureClientException(String message) {
    super(message);
  }
}
