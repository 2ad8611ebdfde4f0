/*
 * Tests BpkUtil's sector-specific identifiers, their encryption and the commercial register check
 * digit. Expected bPK values are recomputed here by sha1Base64, so the tests pin the exact input
 * string that each calc method hashes. The encryption tests round-trip through one key pair
 * freshly generated by TestCrypto.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;

import at.iaik.commons.TestCrypto;
import at.iaik.commons.data.BPK;
import at.iaik.commons.internal.InternalErrorException;

import iaik.security.provider.IAIK;

import org.junit.Test;

public class BpkUtilTest {

  /**
   * Reference hash: SHA-1 over the ISO-8859-1 bytes of the text, Base64 encoded without line
   * breaks.
   */
  private static String sha1Base64(String text) throws Exception {
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes("ISO-8859-1")));
  }

  @Test
  public void calculatesSectorSpecificIdentifiers() throws Exception {
    // A sector bPK hashes the base, a plus, the gv.at cdid URN prefix, a plus and the sector code;
    // an empty sector is rejected further down.
    assertEquals(sha1Base64("base+urn:publicid:gv.at:cdid+BF"), BpkUtil.calcBPK("base", "BF"));
    assertEquals(BpkUtil.calcBPK("base", "ZU"), BpkUtil.calcZBPK("base"));
    assertEquals("ZU", BpkUtil.createZBPK("base").getSector());
    // The wbPK hashes the qualifier as given, with no URN prefix added.
    assertEquals(sha1Base64("base+urn:q"), BpkUtil.calcWBPK("base", "urn:q"));
    assertEquals("urn:q", BpkUtil.createWBPK("base", "urn:q").getNameQualifier());
    try {
      BpkUtil.calcBPK("base", "");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void encryptsAndDecryptsBpk() throws Exception {
    KeyPair keys = TestCrypto.keyPair();
    String encrypted = BpkUtil.encryptBPK(new BPK("ZU", "abc="), keys.getPublic());
    BPK decrypted = BpkUtil.decryptBPK(encrypted, keys.getPrivate());
    assertEquals("ZU", decrypted.getSector());
    assertEquals("abc=", decrypted.getBpk());

    BPK vzbpk = BpkUtil.decryptBPK(BpkUtil.calcVZBPK("base", keys.getPublic()), keys.getPrivate());
    assertEquals(BpkUtil.calcZBPK("base"), vzbpk.getBpk());
    // the built-in key of the delivery header service encrypts too (randomised padding)
    assertNotEquals(BpkUtil.calcVZBPK("base"), BpkUtil.calcVZBPK("base"));

    // the encryption by byte key runs over the JCA provider named "IAIK"
    try {
      java.security.Security.removeProvider("IAIK");
      BpkUtil.calcVzbpk("base", "ZU", keys.getPublic().getEncoded());
      fail();
    } catch (InternalErrorException expected) {
    }
    // The provider is added back here so the decryption that follows and later tests run with it
    // again.
    IAIK.addAsProvider();
    BPK decoded = BpkUtil.decryptBPK(BpkUtil.calcVzbpk("base", "ZU", keys.getPublic().getEncoded()), keys.getPrivate());
    assertEquals(BpkUtil.calcZBPK("base"), decoded.getBpk());
  }

  @Test
  public void commercialRegisterCheckDigit() {
    // 6*0+4*0+14*0+15*1+10*2+1*3 = 38, 38 % 17 = 4 -> 'g'
    assertEquals('g', BpkUtil.calcCheckDigitFromCommercialRegisterNumber("123"));
    // The last character is the check digit for the digits before it, so h fails where g is
    // computed; a letter among the digits gives false here but an exception from the calculation.
    assertTrue(BpkUtil.checkCommercialRegisterNumber("123g"));
    assertFalse(BpkUtil.checkCommercialRegisterNumber("123h"));
    assertFalse(BpkUtil.checkCommercialRegisterNumber("12x3g"));
    try {
      BpkUtil.calcCheckDigitFromCommercialRegisterNumber("12a");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
