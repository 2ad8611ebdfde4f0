/*
 * Stand-in for asit.common.TrustAllManager of the MOA client library (not served by any
 * registry): a trust manager that accepts every certificate chain.
 */
package asit.common;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

  public void checkClientTrusted(X509Certificate[] chain, String authType) {
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) {
  }

  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }
}
