/*
 * Stand-in for asit.moa.client.exception.RequestException of the MOA client library (not served
 * by any registry): a request could not be built.
 */
package asit.moa.client.exception;

public class RequestException extends Exception {

  private static final long serialVersionUID = 1L;

  public RequestException(String message) {
    super(message);
  }
}
