package at.iaik.commons.util;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

/**
 * Conversions between binary data and its textual forms.
 */
public final class ConvertUtil {

  private ConvertUtil() {
    // prevent instances
  }

  /**
   * @param data the bytes.
   * @return the bytes Base64 encoded, without line breaks.
   */
  public static String toBase64String(byte[] data) {
    return DatatypeConverter.printBase64Binary(data);
  }

  /**
   * @param data the bytes.
   * @return the ASCII bytes of the Base64 encoding, without line breaks.
   */
  public static byte[] toBase64ByteArray(byte[] data) {
    return toBase64String(data).getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * @param data the bytes.
   * @return the bytes as lower-case hexadecimal digits, two per byte.
   */
  public static String bin2Hex(byte[] data) {
    return DatatypeConverter.printHexBinary(data).toLowerCase();
  }
}
