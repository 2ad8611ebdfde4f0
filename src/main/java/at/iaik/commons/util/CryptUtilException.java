package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKException;

/**
 * CryptUtilException class. 
 * This class represents every type of error during execution of CryptUtil. The cause of the exception is accompanied
 * with it.
 */
public class CryptUtilException extends CommonsIAIKException {

	/**
	 * serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * @param message message
	 * @param exception cause exception.
	 */
	public CryptUtilException(String message, Exception exception) {
		super(message, exception);
	}

	/**
	 * Constructor.
	 * @param message message
	 */
	public CryptUtilException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param exception cause exception.
	 */
	public CryptUtilException(Exception exception) {
		super(exception);
	}

	/**
	 * Constructor.
	 */
	public CryptUtilException() {
		super();
	}

}
