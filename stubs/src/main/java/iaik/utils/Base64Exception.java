/*
 * Stand-in for iaik.utils.Base64Exception of the IAIK crypto toolkit (not served by any registry):
 * thrown when Base64 data cannot be decoded.
 */
package iaik.utils;

import java.io.IOException;

public class Base64Exception extends IOException {

  private static final long serialVersionUID = 1L;

  public Base64Exception(String message) {
    super(message);
  }
}
