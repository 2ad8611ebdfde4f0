/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader of the old PDF-AS API (not served by any registry):
 * reads the settings of the configuration folder, cfg/config.properties below the working directory (user.dir): the signature profiles (sig_obj.types.PROFILE=on, sig_obj.PROFILE.description) and the signing key (keystore.file, relative to cfg, and keystore.password).
 */
package at.knowcenter.wag.deprecated.egov.egiz.cfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SettingsReader {

  private static File configDir;
  private static Properties settings = new Properties();

  private SettingsReader() {
  }

  /** Reads the settings of the working directory; missing settings leave them empty. */
  public static synchronized void initializeForCommandLine() {
    configDir = new File(System.getProperty("user.dir"), "cfg");
    Properties read = new Properties();
    try {
      InputStream in = new FileInputStream(new File(configDir, "config.properties"));
      try {
        read.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      // no settings
    }
    settings = read;
  }

  public static synchronized String getSetting(String key) {
    String value = settings.getProperty(key);
    return value != null ? value.trim() : null;
  }

  public static synchronized Properties getSettings() {
    return settings;
  }

  /** @return the configuration folder read last. */
  public static synchronized File getConfigDir() {
    return configDir;
  }
}
