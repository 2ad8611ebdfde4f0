/*
 * Repeats ParserException's wrapping logic on a field of its own. The constructors set only this
 * class's wrappedException and leave the superclass copy null, so super.getMessage returns just
 * the plain message and the methods here decide the output.
 */
package at.iaik.commons.parser.pdf;

import at.iaik.commons.parser.ParserException;

/**
 * The <code>PDFHeaderParserException</code> indicates a problem
 * during the parsing of a PDF header.
 */
public class PDFHeaderParserException extends ParserException {

	private static final long serialVersionUID = 1L;
	/**
	 * Shadows the superclass field of the same name, so ParserException's methods never see this
	 * value.
	 */
	private Exception wrappedException;

	public Exception getException() {
		return wrappedException;
	}

	public String getMessage() {
		String message = super.getMessage();
		if (message == null && wrappedException != null) {
			return wrappedException.getMessage();
		} else {
			return message;
		}
	}

	public PDFHeaderParserException(String message, Exception exception) {
		super(message);
		this.wrappedException = exception;
	}

	public PDFHeaderParserException(String message) {
		super(message);
		this.wrappedException = null;
	}

	public PDFHeaderParserException(Exception exception) {
		this.wrappedException = exception;
	}

	public PDFHeaderParserException() {
		this.wrappedException = null;
	}

	public String toString() {
		if (wrappedException != null) {
			return wrappedException.toString();
		} else {
			return super.toString();
		}
	}
}
