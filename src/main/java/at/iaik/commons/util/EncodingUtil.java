package at.iaik.commons.util;

import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Helpers about character encodings.
 */
public final class EncodingUtil {

  /** Logger for EncodingUtil. */
  private static final Logger LOG = Logger.getLogger(EncodingUtil.class);

  private EncodingUtil() {
    // prevent instances
  }

  /**
   * Logs the default charset and whether each of the given charsets is supported.
   * 
   * @param charsetNames the names of the charsets.
   */
  public static void logEncoding(String... charsetNames) {
    LOG.debug("Default charset: " + Charset.defaultCharset().name() + ", file.encoding: "
        + System.getProperty("file.encoding"));
    for (String name : charsetNames) {
      LOG.debug("Charset \"" + name + "\" supported: " + Charset.isSupported(name));
    }
  }
}
