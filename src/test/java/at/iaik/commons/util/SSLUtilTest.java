/*
 * Tests SSLUtil's socket factories against a local TLS server. server starts a one-shot server
 * from a key store, and talk sends 41 and reads the answer, so 42 proves a completed handshake and
 * exchange. Each case starts a fresh server because each server accepts only one connection.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import at.iaik.commons.TestCrypto;

import org.junit.Test;

public class SSLUtilTest {

  /** Accepts one connection and answers each byte with the byte plus one. */
  private static SSLServerSocket server(KeyStore keyStore) throws Exception {
    // kmf.init needs the password the key entry was stored with, pw.
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(keyStore, "pw".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    // Port 0 takes any free port, read later through getLocalPort; the backlog of 1 and the
    // loopback address keep the server local.
    final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1,
        java.net.InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread() {
      public void run() {
        try {
          SSLSocket socket = (SSLSocket) server.accept();
          socket.getOutputStream().write(socket.getInputStream().read() + 1);
          socket.close();
        } catch (Exception ignored) {
        }
      }
    };
    // Daemon, so a thread still waiting in accept does not keep the JVM alive; errors such as a
    // refused handshake just end the thread.
    thread.setDaemon(true);
    thread.start();
    return server;
  }

  private static int talk(SSLSocketFactory factory, int port) throws Exception {
    SSLSocket socket = (SSLSocket) factory.createSocket("127.0.0.1", port);
    try {
      socket.getOutputStream().write(41);
      return socket.getInputStream().read();
    } finally {
      socket.close();
    }
  }

  @Test
  public void socketFactoriesFromStores() throws Exception {
    KeyPair keys = TestCrypto.keyPair();
    // The subject names the loopback address the client connects to.
    X509Certificate cert = TestCrypto.selfSigned("CN=127.0.0.1", keys);
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("server", keys.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
    KeyStore trustStore = KeyStore.getInstance("PKCS12");
    trustStore.load(null, null);
    trustStore.setCertificateEntry("server", cert);
    // The trust store is written to a file so the factory can be given it by a file: URI.
    File trustFile = File.createTempFile("trust", ".p12");
    trustFile.deleteOnExit();
    OutputStream out = new FileOutputStream(trustFile);
    trustStore.store(out, "pw".toCharArray());
    out.close();

    // trust store given by URI
    SSLServerSocket server = server(keyStore);
    assertEquals(42, talk(SSLUtil.createSSLSocketFactory(null, null, null, null, "file:" + trustFile.getPath(),
        "PKCS12", "pw", false), server.getLocalPort()));
    server.close();

    // trust all
    server = server(keyStore);
    assertEquals(42, talk(SSLUtil.createSSLSocketFactory(null, null, null, true), server.getLocalPort()));
    server.close();

    // an empty trust store refuses the server
    KeyStore empty = KeyStore.getInstance("PKCS12");
    empty.load(null, null);
    server = server(keyStore);
    try {
      talk(SSLUtil.createSSLSocketFactory(null, null, empty, false), server.getLocalPort());
      fail();
    } catch (SSLException expected) {
    }
    server.close();

    try {
      // A store URI pointing nowhere is reported as SSLUtilException.
      SSLUtil.createSSLSocketFactory("file:/no/such/store", "PKCS12", "pw");
      fail();
    } catch (SSLUtilException expected) {
    }
  }
}
