/*
 * Checked exception for PDF signature verification client errors. Each constructor passes its
 * message, its cause or both straight to MOAMultipartClientException.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;

public class VerifyPDFSignatureClientException extends MOAMultipartClientException {
  private static final long serialVersionUID = 1L;

  public VerifyPDFSignatureClientException() {
    super();
  }

  public VerifyPDFSignatureClientException(Exception exception) {
    super(exception);
  }

  public VerifyPDFSignatureClientException(String message, Exception exception) {
    super(message, exception);
  }

  public VerifyPDFSignatureClientException(String message) {
    super(message);
  }

  
}
