package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;

/**
 * Thrown by VerifyASICSignatureClient when sending the request or reading the response fails; the
 * underlying exception is kept as the cause.
 */
public class VerifyASICSignatureClientException extends
                                               MOAMultipartClientException {

	
  /**
	 * Default serialVersion UID.
	 */
	private static final long serialVersionUID = 1L;

  /**
   * Default constructor. <br/>
   */
  public VerifyASICSignatureClientException() {
    super();
  }

  /**
   * Constructor taking another exception as cause. <br/>
   * 
   * @param exception The cause of this exception.
   */
  public VerifyASICSignatureClientException(Exception exception) {
    super(exception);
  }

  /**
   * Constructor taking the error message and another exception as cause. <br/>
   * 
   * @param message The message of the exception.
   * @param exception The causing exception.
   */
  public VerifyASICSignatureClientException(String message, Exception exception) {
    super(message, exception);
  }

  /**
   * Constructor taking the error message. <br/>
   * 
   * @param message The message of the exception.
   */
  public VerifyASICSignatureClientException(String message) {
    super(message);
  }
}
