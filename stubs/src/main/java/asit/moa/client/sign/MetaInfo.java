/*
 * Stand-in for asit.moa.client.sign.MetaInfo of the MOA client library (not served by any registry):
 * the meta information (MIME type, description) of a signed data object.
 */
package asit.moa.client.sign;

public class MetaInfo {

  private final String mimeType;
  private final String description;

  public MetaInfo(String mimeType, String description) {
    this.mimeType = mimeType;
    this.description = description;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getDescription() {
    return description;
  }
}
