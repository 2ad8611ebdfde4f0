/*
 * Creates RSA key pairs and X.509 version 3 certificates for tests. keyPair returns a fresh
 * 2048-bit pair. certificate signs the subject's public key with the issuer's private key using
 * SHA256withRSA. selfSigned passes the same name and pair as both subject and issuer, with serial
 * 1. A chain results from passing one certificate's private key as the issuer key of the next.
 */
package at.iaik.commons;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keys and certificates for tests, made with BouncyCastle.
 */
public final class TestCrypto {

  private TestCrypto() {
  }

  public static KeyPair keyPair() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    return generator.generateKeyPair();
  }

  /** A certificate for subject's key, issued by issuer (self-signed when issuer is subject). */
  public static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey,
      long serial) throws Exception {
    Date now = new Date();
    // Validity runs from one minute (60000 ms) before now to one day (86400000 ms) after, so the
    // certificate is already valid when it is returned. The serial is used as given, and
    // duplicates are not checked.
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name(issuer),
        BigInteger.valueOf(serial), new Date(now.getTime() - 60000L), new Date(now.getTime() + 86400000L),
        name(subject), subjectKeys.getPublic());
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
  }

  /** The name in RFC 2253 order, as the JDK encodes it. */
  private static X500Name name(String dn) {
    // X500Principal parses the string and getEncoded gives its DER form, which X500Name then reads
    // back.
    return X500Name.getInstance(new X500Principal(dn).getEncoded());
  }

  public static X509Certificate selfSigned(String subject, KeyPair keys) throws Exception {
    return certificate(subject, keys, subject, keys.getPrivate(), 1);
  }
}
