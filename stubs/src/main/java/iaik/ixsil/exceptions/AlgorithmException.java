/*
 * Stand-in for iaik.ixsil.exceptions.AlgorithmException of the IAIK IXSIL XML signature library (not served by any registry):
 * an algorithm cannot be set up.
 */
package iaik.ixsil.exceptions;

public class AlgorithmException extends Exception {

  private static final long serialVersionUID = 1L;

  public AlgorithmException(String message) {
    super(message);
  }
}
