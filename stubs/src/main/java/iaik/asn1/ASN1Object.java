/*
 * Stand-in for iaik.asn1.ASN1Object of the IAIK crypto toolkit (not served by any registry):
 * an ASN.1 value, held as a BouncyCastle ASN1Encodable.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

public class ASN1Object {

  private final ASN1Encodable value;

  public ASN1Object(ASN1Encodable value) {
    this.value = value;
  }

  public ASN1Encodable toASN1Encodable() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
