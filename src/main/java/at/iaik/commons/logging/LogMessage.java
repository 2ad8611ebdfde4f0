package at.iaik.commons.logging;

import org.apache.log4j.Level;

/**
 * One message kept by a {@link LogStore}, with its log level.
 */
public class LogMessage {

  /** The level of the message. */
  private final Level level;

  /** The text of the message. */
  private final String message;

  /**
   * @param level the level of the message.
   * @param message the text of the message.
   */
  public LogMessage(Level level, String message) {
    this.level = level;
    this.message = message;
  }

  /**
   * @return the level of the message.
   */
  public Level getLevel() {
    return level;
  }

  /**
   * @return the text of the message.
   */
  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return level + ": " + message;
  }
}
