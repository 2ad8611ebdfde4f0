package at.iaik.commons.util;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic helpers.
 */
public final class CryptUtil {

  private CryptUtil() {
    // prevent instances
  }

  /**
   * @param data the data.
   * @param key the key.
   * @return the HMAC-SHA1 (20 bytes) of the data with the key.
   * @throws CryptUtilException if HMAC-SHA1 is not available.
   */
  public static byte[] calcHMACSHA1(byte[] data, byte[] key) throws CryptUtilException {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key, "HmacSHA1"));
      return mac.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new CryptUtilException(e);
    }
  }
}
