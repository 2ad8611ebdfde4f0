/*
 * Stand-in for asit.common.Utils of the MOA client library (not served by any registry): the
 * members the library calls, done with the JDK.
 */
package asit.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public final class Utils {

  private static final SecureRandom RANDOM = new SecureRandom();

  private Utils() {
  }

  public static TransformerFactory getTransformerFactory() {
    return TransformerFactory.newInstance();
  }

  /** A random identifier usable as XML ID (it starts with a letter). */
  public static String generateAppDeliveryID() {
    return "ID" + new BigInteger(128, RANDOM).toString(16);
  }

  /** A socket factory authenticating with the key store and trusting the trust store. */
  public static SSLSocketFactory configureHTTPSConnection(InputStream keyStore, String keyStorePassword,
      String keyStoreType, InputStream trustStore, String trustStorePassword, String trustStoreType) throws Exception {
    KeyStore keys = KeyStore.getInstance(keyStoreType);
    keys.load(keyStore, keyStorePassword.toCharArray());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, keyStorePassword.toCharArray());
    KeyStore trust = KeyStore.getInstance(trustStoreType);
    trust.load(trustStore, trustStorePassword.toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trust);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    return context.getSocketFactory();
  }

  public static void serializeElement(Element element, OutputStream out) throws Exception {
    getTransformerFactory().newTransformer().transform(new DOMSource(element), new StreamResult(out));
  }
}
