/*
 * Stand-in for iaik.utils.Util of the IAIK crypto toolkit (not served by any registry): the Base64
 * and hex members the library calls, done with the JDK.
 */
package iaik.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Util {

  private static final char[] HEX = "0123456789abcdef".toCharArray();

  private Util() {
  }

  /** Base64 without line breaks. */
  public static byte[] Base64Encode(byte[] data) {
    return Base64.getEncoder().encode(data);
  }

  /** Decodes Base64, ignoring line breaks and white space. */
  public static byte[] Base64Decode(byte[] data) throws Base64Exception {
    try {
      return Base64.getMimeDecoder().decode(data);
    } catch (IllegalArgumentException e) {
      throw new Base64Exception(e.getMessage());
    }
  }

  public static String toBase64String(byte[] data) {
    return new String(Base64Encode(data), StandardCharsets.US_ASCII);
  }

  /** Lower-case hex, two digits a byte, the separator between bytes. */
  public static String toString(byte[] data, String separator) {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      if (i > 0) {
        buffer.append(separator);
      }
      buffer.append(HEX[(data[i] >> 4) & 0xf]).append(HEX[data[i] & 0xf]);
    }
    return buffer.toString();
  }
}
