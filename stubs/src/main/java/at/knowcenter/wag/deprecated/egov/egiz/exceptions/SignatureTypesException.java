/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.exceptions.SignatureTypesException of the old PDF-AS API (not served by any registry):
 * the signature profiles cannot be read.
 */
package at.knowcenter.wag.deprecated.egov.egiz.exceptions;

public class SignatureTypesException extends PresentableException {

  private static final long serialVersionUID = 1L;

  public SignatureTypesException(String message) {
    super(message);
  }
}
