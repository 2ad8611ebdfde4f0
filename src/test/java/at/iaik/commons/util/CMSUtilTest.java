/*
 * Tests CMSUtil on S/MIME mails built in memory. signedMail signs one MIME part with Bouncy Castle
 * as a detached CMS signature. The tests then feed the mail bytes to CMSUtil to extract the signed
 * contents and read signer data and signing time. They also add a certificate fetched through an
 * LDAPClientFactory when the signature carries none.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import at.iaik.commons.TestCrypto;
import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.ldap.LDAPClient;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;

import iaik.asn1.structures.Name;
import iaik.smime.SignedContent;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.Test;

public class CMSUtilTest {

  /** A multipart/signed mail, written out by hand. */
  private static byte[] signedMail(KeyPair keys, X509Certificate cert, boolean withCertificate) throws Exception {
    // These bytes are both what is signed and, verbatim, the first body part of the mail, so the
    // signature covers exactly that part.
    byte[] part = "Content-Type: text/plain; charset=us-ascii\r\n\r\nsigned text".getBytes("US-ASCII");
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
        keys.getPrivate(), cert));
    if (withCertificate) {
      generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
    }
    // With false the content is not encapsulated, giving a detached signature; isImplicit later
    // reports false for it.
    byte[] signature = generator.generate(new CMSProcessableByteArray(part), false).getEncoded();
    String mail = "Subject: signed\r\nMIME-Version: 1.0\r\n"
        + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"b1\"\r\n"
        + "\r\n--b1\r\n" + new String(part, "US-ASCII")
        + "\r\n--b1\r\nContent-Type: application/pkcs7-signature; name=smime.p7s\r\n"
        + "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(signature)
        + "\r\n--b1--\r\n";
    return mail.getBytes("US-ASCII");
  }

  @Test
  public void recognisesSignedMailAndReadsItsCMS() throws Exception {
    KeyPair keys = TestCrypto.keyPair();
    X509Certificate cert = TestCrypto.selfSigned("CN=Signer,C=AT", keys);
    // Five seconds back, so the signing time set during signing is strictly after it even with
    // coarse clocks.
    Date before = new Date(System.currentTimeMillis() - 5000);
    byte[] mail = signedMail(keys, cert, true);

    assertTrue(CMSUtil.isSignedSMime(mail));
    List<SignedContent> contents = CMSUtil.extractSignedContents(mail);
    assertEquals(1, contents.size());
    SignedContent content = contents.get(0);
    assertFalse(CMSUtil.isImplicit(content));
    // Bouncy Castle's signer info generator adds a signing time attribute by default; asking with
    // 1 finds it, while 2 gives null on this single-signer mail.
    assertTrue(CMSUtil.getSigningTime(content, 1).after(before));
    assertNull(CMSUtil.getSigningTime(content, 2));
    assertEquals(cert.getSerialNumber(), CMSUtil.getIssuerAndSerialNumber(content.getSignerInfos()[0]).getSerialNumber());

    CMSSignedData cms = CMSUtil.getCMSSignedData(content);
    assertTrue(new String(cms.getSignedData(), "US-ASCII").contains("signed text"));
    // getCmsData gives the encoded CMS, which getSigningTime also accepts.
    assertNotNull(CMSUtil.getSigningTime(cms.getCmsData(), 1));

    // An unsigned text mail goes through the MimeMessage overload and is not taken as signed
    // S/MIME.
    MimeMessage plain = new MimeMessage(Session.getInstance(new Properties()));
    plain.setText("plain");
    assertFalse(CMSUtil.isSignedSMime(plain));
  }

  @Test
  public void completesMissingCertificateByLDAP() throws Exception {
    KeyPair keys = TestCrypto.keyPair();
    final X509Certificate cert = TestCrypto.selfSigned("CN=Signer,O=Test,C=AT", keys);
    SignedContent content = CMSUtil.extractSignedContents(signedMail(keys, cert, false)).get(0);
    // Signed without the certificate, so the content starts with none and the LDAP path is needed.
    assertEquals(0, content.getCertificates().length);

    // One-slot array so the anonymous factory can record the issuer it is asked for.
    final Name[] asked = new Name[1];
    CMSUtil.completeMissingCertificatesByLDAP(content, new LDAPClientFactory() {
      public LDAPClient createClient(Name issuer) {
        asked[0] = issuer;
        return new LDAPClient() {
          // Returns the signer certificate, converted to the IAIK type, for any serial.
          public iaik.x509.X509Certificate retrieveCertificate(BigInteger serial) throws LDAPException {
            try {
              return new iaik.x509.X509Certificate(cert.getEncoded());
            } catch (Exception e) {
              throw new LDAPException(e.getMessage());
            }
          }
        };
      }
    });
    // The certificate is self-signed, so the issuer passed to the factory equals its subject name.
    assertEquals("CN=Signer,O=Test,C=AT", asked[0].toString());
    assertEquals(1, content.getCertificates().length);
    // the certificate is now part of the CMS signature
    byte[] cms = CMSUtil.getCMSSignedData(content).getCmsData();
    assertEquals(1, new iaik.cms.SignedData(new ByteArrayInputStream(cms)).getCertificates().length);
  }
}
