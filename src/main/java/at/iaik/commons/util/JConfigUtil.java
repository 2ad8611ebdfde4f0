package at.iaik.commons.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;

import at.iaik.commons.jconfig.JConfigInputStreamHandler;

/**
 * Loads jconfig configurations from XML data.
 */
public final class JConfigUtil {

  private JConfigUtil() {
    // prevent instances
  }

  /**
   * @param xml the configuration XML.
   * @param name the configuration's name.
   * @return the configuration.
   * @throws ConfigurationManagerException if the XML cannot be loaded.
   */
  public static Configuration loadJConfig(InputStream xml, String name) throws ConfigurationManagerException {
    return new JConfigInputStreamHandler(xml).load(name);
  }

  /**
   * @param xml the configuration XML.
   * @param name the configuration's name.
   * @return the configuration.
   * @throws ConfigurationManagerException if the XML cannot be loaded.
   */
  public static Configuration loadJConfig(byte[] xml, String name) throws ConfigurationManagerException {
    return loadJConfig(new ByteArrayInputStream(xml), name);
  }
}
