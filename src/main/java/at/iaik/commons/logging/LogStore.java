package at.iaik.commons.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Keeps log messages with their levels, in the order they were stored.
 */
public class LogStore {

  /** The stored messages. */
  private final List<LogMessage> messages = new ArrayList<LogMessage>();

  /**
   * Stores a message.
   * 
   * @param level the level of the message.
   * @param message the text of the message.
   */
  public synchronized void storeLogMessage(Level level, String message) {
    messages.add(new LogMessage(level, message));
  }

  /**
   * @param level the log level.
   * @return <code>true</code> if a message of exactly this level is stored.
   */
  public synchronized boolean containsLevel(Level level) {
    return !getStoredMessages(level).isEmpty();
  }

  /**
   * @param level the log level.
   * @return all stored messages of exactly this level.
   */
  public synchronized List<LogMessage> getStoredMessages(Level level) {
    List<LogMessage> result = new ArrayList<LogMessage>();
    for (LogMessage message : messages) {
      if (message.getLevel().equals(level)) {
        result.add(message);
      }
    }
    return result;
  }

  /**
   * @param level the log level.
   * @return all stored messages of this level or a greater one (log4j order).
   */
  public synchronized List<LogMessage> getStoredMessagesGreaterOrEqual(Level level) {
    List<LogMessage> result = new ArrayList<LogMessage>();
    for (LogMessage message : messages) {
      if (message.getLevel().isGreaterOrEqual(level)) {
        result.add(message);
      }
    }
    return result;
  }

  /**
   * @return the highest level stored, <code>null</code> if no message is stored.
   */
  public synchronized Level getHighestLevel() {
    Level highest = null;
    for (LogMessage message : messages) {
      if (highest == null || message.getLevel().isGreaterOrEqual(highest)) {
        highest = message.getLevel();
      }
    }
    return highest;
  }

  @Override
  public synchronized String toString() {
    StringBuilder buffer = new StringBuilder();
    for (LogMessage message : messages) {
      buffer.append(message).append(System.getProperty("line.separator"));
    }
    return buffer.toString();
  }
}
