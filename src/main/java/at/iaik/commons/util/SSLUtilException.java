package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKException;

/**
 * SSLUtilException class. 
 * This class represents every type of error during execution of SSLUtil. The cause of the exception is accompanied
 * with it.
 */
public class SSLUtilException extends CommonsIAIKException {

	/**
	 * serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * @param message message
	 * @param exception cause exception.
	 */
	public SSLUtilException(String message, Exception exception) {
		super(message, exception);
	}

	/**
	 * Constructor.
	 * @param message message
	 */
	public SSLUtilException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param exception cause exception.
	 */
	public SSLUtilException(Exception exception) {
		super(exception);
	}

	/**
	 * Constructor.
	 */
	public SSLUtilException() {
		super();
	}

}
