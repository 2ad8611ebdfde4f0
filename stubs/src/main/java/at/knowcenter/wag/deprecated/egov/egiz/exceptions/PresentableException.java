/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException of the old PDF-AS API (not served by any registry):
 * an error PDF-AS reports to its user.
 */
package at.knowcenter.wag.deprecated.egov.egiz.exceptions;

public class PresentableException extends Exception {

  private static final long serialVersionUID = 1L;

  public PresentableException(String message) {
    super(message);
  }

  public PresentableException(String message, Throwable cause) {
    super(message, cause);
  }
}
