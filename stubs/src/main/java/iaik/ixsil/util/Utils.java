/*
 * Stand-in for iaik.ixsil.util.Utils of the IAIK IXSIL XML signature library (not served by any registry):
 * Base64 decoding, ignoring line breaks.
 */
package iaik.ixsil.util;

import java.util.Base64;

public final class Utils {

  private Utils() {
  }

  public static byte[] base64Decode(byte[] data) {
    return Base64.getMimeDecoder().decode(data);
  }
}
