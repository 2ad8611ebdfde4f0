/*
 * Stand-in for asit.moa.client.exception.ClientException of the MOA client library (not served by
 * any registry): a request to a MOA service failed.
 */
package asit.moa.client.exception;

public class ClientException extends Exception {

  private static final long serialVersionUID = 1L;

  public ClientException(String message) {
    super(message);
  }

  public ClientException(Exception cause) {
    super(cause.getMessage(), cause);
  }
}
