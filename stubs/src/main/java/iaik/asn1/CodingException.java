/*
 * Stand-in for iaik.asn1.CodingException of the IAIK crypto toolkit (not served by any registry):
 * thrown when an ASN.1 value cannot be decoded.
 */
package iaik.asn1;

public class CodingException extends Exception {

  private static final long serialVersionUID = 1L;

  public CodingException(String message) {
    super(message);
  }
}
