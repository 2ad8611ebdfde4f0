/*
 * Stand-in for iaik.smime.EncryptedContent of the IAIK crypto toolkit (not served by any registry):
 * S/MIME enveloped (encrypted) content, kept as its CMS bytes.
 */
package iaik.smime;

public class EncryptedContent {

  private final byte[] cms;

  public EncryptedContent(byte[] cms) {
    this.cms = cms;
  }

  public byte[] getEncoded() {
    return cms.clone();
  }
}
