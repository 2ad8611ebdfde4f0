/*
 * Stand-in for iaik.cms.IssuerAndSerialNumber of the IAIK crypto toolkit (not served by any registry):
 * a certificate's issuer and serial number, decoded with BouncyCastle.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.math.BigInteger;

public class IssuerAndSerialNumber {

  private final Name issuer;

  private final BigInteger serialNumber;

  /**
   * @throws IllegalArgumentException if the value is no IssuerAndSerialNumber (e.g. a subject key
   *           identifier).
   */
  public IssuerAndSerialNumber(ASN1Object value) throws IOException {
    org.bouncycastle.asn1.cms.IssuerAndSerialNumber bc =
        org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(value.toASN1Encodable());
    issuer = new Name(bc.getName());
    serialNumber = bc.getSerialNumber().getValue();
  }

  public Name getIssuer() {
    return issuer;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  @Override
  public String toString() {
    return "Issuer: " + issuer + ", serial: " + serialNumber;
  }
}
