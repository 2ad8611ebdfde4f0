package at.iaik.commons.metadata;

import org.apache.log4j.Logger;

/**
 * Information about this library.
 */
public final class CommonsIAIK {

  /** Logger for CommonsIAIK. */
  private static final Logger LOG = Logger.getLogger(CommonsIAIK.class);

  /** The library's name. */
  public static final String NAME = "commons-iaik";

  /** Whether the information has been shown already. */
  private static boolean shown = false;

  private CommonsIAIK() {
    // prevent instances
  }

  /**
   * Logs the library's name and version, once per class loader.
   */
  public static synchronized void showLibraryInfo() {
    if (!shown) {
      shown = true;
      String version = CommonsIAIK.class.getPackage().getImplementationVersion();
      LOG.info(NAME + " " + (version != null ? version : "(version unknown)"));
    }
  }
}
