/*
 * Stand-in for iaik.cms.SignerIdentifier of the IAIK crypto toolkit (not served by any registry):
 * the signer identifier of a SignerInfo (issuer and serial number, or subject key identifier).
 */
package iaik.cms;

import iaik.asn1.ASN1Object;

public class SignerIdentifier {

  private final org.bouncycastle.asn1.cms.SignerIdentifier sid;

  public SignerIdentifier(org.bouncycastle.asn1.cms.SignerIdentifier sid) {
    this.sid = sid;
  }

  public ASN1Object toASN1Object() {
    return new ASN1Object(sid.getId());
  }
}
