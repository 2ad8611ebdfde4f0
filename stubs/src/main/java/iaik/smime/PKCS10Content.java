/*
 * Stand-in for iaik.smime.PKCS10Content of the IAIK crypto toolkit (not served by any registry):
 * an S/MIME certificate request, kept as its bytes.
 */
package iaik.smime;

public class PKCS10Content {

  private final byte[] request;

  public PKCS10Content(byte[] request) {
    this.request = request;
  }

  public byte[] getEncoded() {
    return request.clone();
  }
}
