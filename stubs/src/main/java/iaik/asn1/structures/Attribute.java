/*
 * Stand-in for iaik.asn1.structures.Attribute of the IAIK crypto toolkit (not served by any registry):
 * a CMS attribute over BouncyCastle; decodes the signing time.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.cms.attributes.SigningTime;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.Time;

public class Attribute {

  private final org.bouncycastle.asn1.cms.Attribute attribute;

  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    this.attribute = attribute;
  }

  /**
   * @return the first value: a {@link SigningTime} for the signing time attribute, else an
   *         {@link ASN1Object}.
   */
  public Object getAttributeValue() throws CodingException {
    ASN1Encodable value = attribute.getAttrValues().getObjectAt(0);
    if (ObjectID.signingTime.toASN1ObjectIdentifier().equals(attribute.getAttrType())) {
      try {
        return new SigningTime(Time.getInstance(value).getDate());
      } catch (RuntimeException e) {
        throw new CodingException("Invalid signing time: " + e.getMessage());
      }
    }
    return new ASN1Object(value);
  }
}
