/*
 * Stand-in for iaik.cms.SignerInfo of the IAIK crypto toolkit (not served by any registry):
 * one signer of CMS signed data, read with BouncyCastle.
 */
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.SignerInformation;

public class SignerInfo {

  private final SignerInformation signer;

  public SignerInfo(SignerInformation signer) {
    this.signer = signer;
  }

  public SignerIdentifier getSignerIdentifier() {
    return new SignerIdentifier(signer.toASN1Structure().getSID());
  }

  public Attribute getSignedAttribute(ObjectID type) {
    return get(signer.getSignedAttributes(), type);
  }

  public Attribute getUnsignedAttribute(ObjectID type) {
    return get(signer.getUnsignedAttributes(), type);
  }

  private static Attribute get(AttributeTable table, ObjectID type) {
    org.bouncycastle.asn1.cms.Attribute attribute =
        table != null ? table.get(type.toASN1ObjectIdentifier()) : null;
    return attribute != null ? new Attribute(attribute) : null;
  }
}
