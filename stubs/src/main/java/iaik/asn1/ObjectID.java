/*
 * Stand-in for iaik.asn1.ObjectID of the IAIK crypto toolkit (not served by any registry):
 * an object identifier; only the constants the library uses.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class ObjectID {

  /** PKCS#9 signing time, 1.2.840.113549.1.9.5. */
  public static final ObjectID signingTime = new ObjectID(PKCSObjectIdentifiers.pkcs_9_at_signingTime);

  private final ASN1ObjectIdentifier oid;

  public ObjectID(ASN1ObjectIdentifier oid) {
    this.oid = oid;
  }

  public ASN1ObjectIdentifier toASN1ObjectIdentifier() {
    return oid;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ObjectID && oid.equals(((ObjectID) obj).oid);
  }

  @Override
  public int hashCode() {
    return oid.hashCode();
  }

  @Override
  public String toString() {
    return oid.getId();
  }
}
