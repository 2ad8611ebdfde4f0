package at.iaik.commons.helper.xml;

import at.iaik.commons.logging.LogMessage;
import at.iaik.commons.logging.LogStore;
import at.iaik.commons.util.XMLException;

import java.util.List;

import org.apache.log4j.Level;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Simple implementation of an XML error handler.<br/>
 * Stores every error/warning that occurred during the parse of an XML
 * file. All SAX parse errors/warnings will be converted to exceptions if they
 * reach the threshold level passed to the constructor.
 */
public class XMLErrorHandler implements ErrorHandler
{
  /**
   * The log store used to store/access errors/warnings.
   */
  private LogStore logStore;

  /**
   * The threshold from which exceptions will be thrown.
   */
  private Level threshold;

  /**
   * Constructor.<br/>
   * An error level threshold.
   */
  public XMLErrorHandler()
  {
    // Under the default ERROR threshold, errors and fatal errors throw while warnings are only
    // stored.
    this(Level.ERROR);
  }

  /**
   * Constructor.
   * 
   * @param threshold
   *          the level from which exceptions will be thrown; possible values are:
   *          <ul>
   *          <li><code>Level.WARN</code></li>
   *          <li><code>Level.ERROR or Level.FATAL</code></li>
   *          </ul>
   */
  public XMLErrorHandler(Level threshold)
  {
    logStore = new LogStore();
    this.threshold = threshold;
  }

  /**
   * Error callback method for recoverable errors.<br/>
   * Stores the error and throws an exception if the threshold requires it.
   * 
   * @param exception
   *          the error
   * 
   * @throws SAXException
   *           SAX error
   * 
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  @Override
  public void error(SAXParseException exception) throws SAXException
  {
    // The message is stored before any exception is thrown, so it can still be read from this
    // handler after parsing aborts.
    logStore.storeLogMessage(Level.ERROR, exception.getMessage());

    // Throws when ERROR is at or above the threshold. With a FATAL threshold, recoverable errors
    // are only recorded and parsing continues.
    if(Level.ERROR.isGreaterOrEqual(threshold))
    {
      throw new XMLException(exception.getMessage());
    }
  }

  /**
   * Error callback method for non-recoverable errors.<br/>
   * Stores the error and throws an exception if the threshold requires it.
   * 
   * @param exception
   *          the error
   * 
   * @throws SAXException
   *           SAX error
   * 
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  @Override
  public void fatalError(SAXParseException exception) throws SAXException
  {
    logStore.storeLogMessage(Level.FATAL, exception.getMessage());

    // Throws for every threshold up to FATAL. Only a threshold above FATAL, such as Level.OFF,
    // lets fatal errors pass without an exception.
    if(Level.FATAL.isGreaterOrEqual(threshold))
    {
      throw new XMLException(exception.getMessage());
    }
  }

  /**
   * Method to handle warnings.
   * 
   * @param exception
   *          the warning
   * 
   * @throws SAXException
   *           SAX exception
   * 
   * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  @Override
  public void warning(SAXParseException exception) throws SAXException
  {
    logStore.storeLogMessage(Level.WARN, exception.getMessage());

    // Only a threshold of WARN or lower, for example Level.DEBUG, turns warnings into exceptions.
    if(Level.WARN.isGreaterOrEqual(threshold))
    {
      throw new XMLException(exception.getMessage());
    }
  }

  /**
   * Check if there are stored errors/warnings with the given log level.
   * 
   * @param level
   *          the log level value
   * 
   * @return <code>true</code> if there are stored errors/warnings for the given level,
   *         <code>false</code> otherwise.
   * 
   */
  public boolean containsLevel(Level level)
  {
    return logStore.containsLevel(level);
  }

  /**
   * Retrieve all stored errors/warnings which have the same or a greater level as the
   * passed value.
   * 
   * @param level
   *          the log level
   * 
   * @return all stored errors/warnings which have the same or a greater level as the
   *         passed value.
   * 
   */
  public List<LogMessage> getStoredMessagesGreaterOrEqual(Level level)
  {
    // Uses the log4j level order, so passing Level.WARN returns warnings, errors and fatal errors
    // alike.
    return logStore.getStoredMessagesGreaterOrEqual(level);
  }

  /**
   * Get the current highest stored level.
   * 
   * @return the current highest stored level
   */
  public Level getHighestLevel()
  {
    return logStore.getHighestLevel();
  }

  /**
   * Retrieve all stored errors/warnings which have the same level as the passed value.
   * 
   * @param level
   *          the log level
   * 
   * @return all stored errors/warnings which have the same level as the passed value.
   * 
   */
  public List<LogMessage> getStoredMessages(Level level)
  {
    return logStore.getStoredMessages(level);
  }

  /**
   * Get the string representation of all stored messages.
   * 
   * @return The string representation of all stored messages.
   */
  @Override
  public String toString()
  {
    return logStore.toString();
  }
}
