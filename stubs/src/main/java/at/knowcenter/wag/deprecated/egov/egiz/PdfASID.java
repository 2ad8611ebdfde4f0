/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.PdfASID of the old PDF-AS API (not served by any registry):
 * the identifier of a signature algorithm (signator).
 */
package at.knowcenter.wag.deprecated.egov.egiz;

public class PdfASID {

  private final String id;

  public PdfASID(String id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return id;
  }
}
