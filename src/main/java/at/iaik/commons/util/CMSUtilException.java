package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKException;

/**
 * This is an exception belonging to the CMSUtil class.
 *
 */
public class CMSUtilException extends CommonsIAIKException {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a CMSUtilException with nested exception
	 * @param message the detail message
	 * @param exception nested exception.
	 */
	public CMSUtilException(String message, Exception exception) {
		super(message, exception);
	}

	/**
	 * Constructs a CMSUtilException with the specified detail message 
	 * and no nested exception.
	 * @param message the detail message
	 */
	public CMSUtilException(String message) {
		super(message);
	}

	/**
	 * Constructs a CMSUtilException with nested exception
	 * @param exception nested exception
	 */
	public CMSUtilException(Exception exception) {
		// CMSUtil uses this to wrap parsing and I/O failures; the given exception becomes the
		// cause.
		super(exception);
	}

	/**
	 * Constructs a CMSUtilException with no detail message 
	 * and no nested exception.
	 */
	public CMSUtilException() {
		super();
	}
}
