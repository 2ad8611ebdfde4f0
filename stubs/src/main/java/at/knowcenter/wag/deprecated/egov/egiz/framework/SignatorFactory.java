/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.framework.SignatorFactory of the old PDF-AS API (not served by any registry):
 * the identifiers of the signature algorithms.
 */
package at.knowcenter.wag.deprecated.egov.egiz.framework;

import at.knowcenter.wag.deprecated.egov.egiz.PdfASID;

public final class SignatorFactory {

  public static final PdfASID MOST_RECENT_BINARY_SIGNATOR_ID = new PdfASID("urn:pdfsigfilter:bka.gv.at:binaer:v1.1.0");
  public static final PdfASID MOST_RECENT_TEXTUAL_SIGNATOR_ID = new PdfASID("urn:pdfsigfilter:bka.gv.at:text:v1.2.0");
  public static final PdfASID MOST_RECENT_DETACHED_SIGNATOR_ID = new PdfASID("urn:pdfsigfilter:bka.gv.at:binaer:detached:v1.1.0");
  public static final PdfASID MOST_RECENT_DETACHEDTEXT_SIGNATOR_ID = new PdfASID("urn:pdfsigfilter:bka.gv.at:text:detached:v1.0.0");

  private SignatorFactory() {
  }
}
