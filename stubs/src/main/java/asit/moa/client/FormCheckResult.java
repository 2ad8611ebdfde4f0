/*
 * Stand-in for asit.moa.client.FormCheckResult of the MOA client library (not served by any registry):
 * the results of the AdES baseline form checks of a signature; a code is -1 until set, 0 means fulfilled.
 */
package asit.moa.client;

public class FormCheckResult {

  public int AdES_Basline_B = -1;
  public int AdES_Basline_T = -1;
  public int AdES_Basline_LT = -1;
  public int AdES_Basline_LTA = -1;

  /**
   * @param name the name of the check, ending in its level: B, T, LT or LTA (e.g. "B-Level").
   * @param code the check's code.
   */
  public void setResult(String name, String code) {
    String level = name.toUpperCase().replaceAll("[-_]?LEVEL$", "");
    int value = Integer.parseInt(code.trim());
    if (level.endsWith("LTA")) {
      AdES_Basline_LTA = value;
    } else if (level.endsWith("LT")) {
      AdES_Basline_LT = value;
    } else if (level.endsWith("T")) {
      AdES_Basline_T = value;
    } else if (level.endsWith("B")) {
      AdES_Basline_B = value;
    }
  }
}
