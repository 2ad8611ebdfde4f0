/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.sig.SignatureTypeDefinition of the old PDF-AS API (not served by any registry):
 * a signature profile: its type and description.
 */
package at.knowcenter.wag.deprecated.egov.egiz.sig;

public class SignatureTypeDefinition {

  private final String type;
  private final String description;

  public SignatureTypeDefinition(String type, String description) {
    this.type = type;
    this.description = description;
  }

  public String getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return type;
  }
}
