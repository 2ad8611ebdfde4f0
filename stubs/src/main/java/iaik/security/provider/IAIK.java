/*
 * Stand-in for iaik.security.provider.IAIK of the IAIK crypto toolkit (not served by any registry):
 * a JCA provider named "IAIK" offering Cipher RSA/ECB/OAEP, done by the JDK's RSA/ECB/OAEPPadding.
 */
package iaik.security.provider;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;

public class IAIK extends Provider {

  private static final long serialVersionUID = 1L;

  public IAIK() {
    super("IAIK", 1.0, "Stand-in: RSA/ECB/OAEP over the JDK");
    // Only Cipher.RSA/ECB/OAEP is registered under the name "IAIK" in this stub, so any other
    // algorithm requested from this provider is not found, unlike the real IAIK provider, which
    // offers a wide range of ciphers, digests, signatures and key algorithms.
    put("Cipher.RSA/ECB/OAEP", OAEP.class.getName());
  }

  /** Registers the provider, once. */
  public static synchronized void addAsProvider() {
    if (Security.getProvider("IAIK") == null) {
      Security.addProvider(new IAIK());
    }
  }

  /** RSAES-OAEP with SHA-1, by the JDK. */
  public static final class OAEP extends CipherSpi {

    private final Cipher cipher;

    public OAEP() throws java.security.NoSuchAlgorithmException, NoSuchPaddingException {
      cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
    }

    protected void engineSetMode(String mode) {
    }

    protected void engineSetPadding(String padding) {
    }

    protected int engineGetBlockSize() {
      return cipher.getBlockSize();
    }

    protected int engineGetOutputSize(int inputLen) {
      return cipher.getOutputSize(inputLen);
    }

    protected byte[] engineGetIV() {
      return cipher.getIV();
    }

    protected AlgorithmParameters engineGetParameters() {
      return cipher.getParameters();
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
      cipher.init(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
      cipher.init(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
      cipher.init(opmode, key, params, random);
    }

    protected byte[] engineUpdate(byte[] input, int offset, int len) {
      return cipher.update(input, offset, len);
    }

    protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
        throws javax.crypto.ShortBufferException {
      return cipher.update(input, offset, len, output, outputOffset);
    }

    protected byte[] engineDoFinal(byte[] input, int offset, int len)
        throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
      return cipher.doFinal(input, offset, len);
    }

    protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
        throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
        javax.crypto.BadPaddingException {
      return cipher.doFinal(input, offset, len, output, outputOffset);
    }
  }
}
