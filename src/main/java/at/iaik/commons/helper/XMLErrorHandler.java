package at.iaik.commons.helper;

import at.iaik.commons.logging.LogMessage;

import java.util.List;

import org.apache.log4j.Level;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** 
 * The <code>XMLErrorHandler</code>
 * 
 * @see org.xml.sax.ErrorHandler
 * @see org.apache.log4j.Level
 */
public class XMLErrorHandler
	implements ErrorHandler {

	//
	// Attributes
	//
	private at.iaik.commons.helper.xml.XMLErrorHandler errorHandler;

	//
	// Constructor
	//

	public XMLErrorHandler() {
		super();
		// Everything is delegated to the handler of the same simple name in the xml subpackage,
		// hence the fully qualified type.
		this.errorHandler = new at.iaik.commons.helper.xml.XMLErrorHandler();
	}


	/**
	 * Instantiates a new XML error handler.
	 * 
	 * @param threshold the threshold
	 * 
	 * @see org.apache.log4j.Level
	 */
	public XMLErrorHandler(Level threshold) {
		super();
		// The threshold is passed to the wrapped handler unchanged.
		this.errorHandler = new at.iaik.commons.helper.xml.XMLErrorHandler(threshold);
	}

	//
	// Methods
	//

	/**
	 * Contains level.
	 * 
	 * @param level the level
	 * 
	 * @return true, if successful
	 * 
	 * @see org.apache.log4j.Level
	 */
	public boolean containsLevel(Level level) {
		return this.errorHandler.containsLevel(level);
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality is decided by the wrapped handler, and hashCode and toString delegate to it the
		// same way. Another facade is compared by the handler it wraps.
		return this.errorHandler.equals((obj instanceof XMLErrorHandler) ? ((XMLErrorHandler) obj).errorHandler : obj);
	}


	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception)
		throws SAXException {

		// A SAXException thrown by the wrapped handler propagates to the parser and ends the
		// parse.
		this.errorHandler.error(exception);
	}


	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException exception)
		throws SAXException {

		this.errorHandler.fatalError(exception);
	}


	/**
	 * Gets the highest level.
	 * 
	 * @return the highest level
	 */
	public Level getHighestLevel() {
		return this.errorHandler.getHighestLevel();
	}


	/**
	 * Gets the stored messages.
	 * 
	 * @param level the level
	 * 
	 * @return the stored messages
	 * 
	 * @see org.apache.log4j.Level
	 */
	public List<LogMessage> getStoredMessages(Level level) {
		return this.errorHandler.getStoredMessages(level);
	}


	/**
	 * Gets the stored messages greater or equal.
	 * 
	 * @param level the level
	 * 
	 * @return the stored messages greater or equal
	 * 
	 * @see org.apache.log4j.Level
	 */
	public List<LogMessage> getStoredMessagesGreaterOrEqual(Level level) {
		return this.errorHandler.getStoredMessagesGreaterOrEqual(level);
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return this.errorHandler.hashCode();
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.errorHandler.toString();
	}


	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception)
		throws SAXException {

		this.errorHandler.warning(exception);
	}
}
