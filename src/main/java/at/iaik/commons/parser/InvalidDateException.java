/*
 * Checked exception carrying only a message for a rejected date.
 */
package at.iaik.commons.parser;

public class InvalidDateException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidDateException(String msg) {
    super(msg);
  }
}
