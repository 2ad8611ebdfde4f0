/*
 * Stand-in for iaik.security.ecc.provider.ECCProvider of the IAIK crypto toolkit (not served by any registry):
 * the ECC provider; registers BouncyCastle, which does elliptic curves.
 */
package iaik.security.ecc.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class ECCProvider {

  private ECCProvider() {
  }

  public static synchronized void addAsProvider() {
    if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
  }
}
