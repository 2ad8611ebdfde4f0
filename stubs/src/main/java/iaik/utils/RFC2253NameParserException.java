/*
 * Stand-in for iaik.utils.RFC2253NameParserException of the IAIK crypto toolkit (not served by any registry):
 * thrown when a distinguished name cannot be parsed.
 */
package iaik.utils;

public class RFC2253NameParserException extends Exception {

  private static final long serialVersionUID = 1L;

  public RFC2253NameParserException(String message) {
    super(message);
  }
}
