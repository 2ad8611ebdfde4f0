/*
 * Stand-in for asit.common.Utils of the MOA client library (not served by any registry): the
 * members the library calls, done with the JDK.
 */
package asit.common;

import javax.xml.transform.TransformerFactory;

public final class Utils {

  private Utils() {
  }

  public static TransformerFactory getTransformerFactory() {
    return TransformerFactory.newInstance();
  }
}
