package at.iaik.commons.helper;

import at.iaik.commons.CommonsIAIKException;

/** 
 * The <code>AssureUniqueException</code>
 * 
 * @see at.iaik.commons.CommonsIAIKException
 */
public class AssureUniqueException
	extends CommonsIAIKException {

	/**
	 * Thrown by AssureUnique.register when an object repeats within one category. The fixed value
	 * keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Instantiates a new assure unique exception.
	 */
	public AssureUniqueException() {
		super();
	}


	/**
	 * Instantiates a new assure unique exception.
	 * 
	 * @param exception the exception
	 */
	public AssureUniqueException(Exception exception) {
		super(exception);
	}


	/**
	 * Instantiates a new assure unique exception.
	 * 
	 * @param message the message
	 * @param exception the exception
	 */
	public AssureUniqueException(String message, Exception exception) {
		super(message, exception);
	}


	/**
	 * Instantiates a new assure unique exception.
	 * 
	 * @param message the message
	 */
	public AssureUniqueException(String message) {
		super(message);
	}
}
