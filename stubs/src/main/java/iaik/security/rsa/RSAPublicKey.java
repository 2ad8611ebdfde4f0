/*
 * Stand-in for iaik.security.rsa.RSAPublicKey of the IAIK crypto toolkit (not served by any registry):
 * an RSA public key built from X.509 SubjectPublicKeyInfo bytes with the JDK's KeyFactory.
 */
package iaik.security.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

  private static final long serialVersionUID = 1L;

  private final java.security.interfaces.RSAPublicKey key;

  public RSAPublicKey(byte[] encoded) throws InvalidKeyException {
    try {
      key = (java.security.interfaces.RSAPublicKey) KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(encoded));
    } catch (Exception e) {
      throw new InvalidKeyException("No RSA public key: " + e.getMessage(), e);
    }
  }

  public BigInteger getModulus() {
    return key.getModulus();
  }

  public BigInteger getPublicExponent() {
    return key.getPublicExponent();
  }

  public String getAlgorithm() {
    return key.getAlgorithm();
  }

  public String getFormat() {
    return key.getFormat();
  }

  public byte[] getEncoded() {
    return key.getEncoded();
  }
}
