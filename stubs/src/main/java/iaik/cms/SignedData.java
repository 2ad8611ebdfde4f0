/*
 * Stand-in for iaik.cms.SignedData of the IAIK crypto toolkit (not served by any registry):
 * CMS signed data parsed with BouncyCastle; certificates can be looked up and added.
 */
package iaik.cms;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public class SignedData {

  private CMSSignedData cms;

  private final List<Certificate> certificates = new ArrayList<Certificate>();

  public SignedData(InputStream in) throws CMSParsingException, IOException {
    try {
      cms = new CMSSignedData(in);
      for (Object holder : cms.getCertificates().getMatches(null)) {
        certificates.add(new X509Certificate(((X509CertificateHolder) holder).getEncoded()));
      }
    } catch (org.bouncycastle.cms.CMSException e) {
      throw new CMSParsingException("Invalid CMS signed data: " + e.getMessage());
    } catch (java.security.cert.CertificateException e) {
      throw new CMSParsingException("Invalid certificate: " + e.getMessage());
    } catch (RuntimeException e) {
      throw new CMSParsingException("Invalid CMS signed data: " + e);
    }
  }

  public SignerInfo[] getSignerInfos() {
    List<SignerInfo> result = new ArrayList<SignerInfo>();
    for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
      result.add(new SignerInfo(signer));
    }
    return result.toArray(new SignerInfo[result.size()]);
  }

  public Certificate[] getCertificates() {
    return certificates.toArray(new Certificate[certificates.size()]);
  }

  /**
   * @throws CMSException if no certificate of this issuer and serial number is included.
   */
  public java.security.cert.X509Certificate getCertificate(IssuerAndSerialNumber id) throws CMSException {
    X500Principal issuer = id.getIssuer().toX500Principal();
    for (Certificate certificate : certificates) {
      java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate) certificate;
      if (x509.getSerialNumber().equals(id.getSerialNumber()) && x509.getIssuerX500Principal().equals(issuer)) {
        return x509;
      }
    }
    throw new CMSException("Certificate not included: " + id);
  }

  public void addCertificates(Certificate[] added) {
    List<Certificate> all = new ArrayList<Certificate>(certificates);
    all.addAll(Arrays.asList(added));
    setCertificates(all.toArray(new Certificate[all.size()]));
  }

  /** Replaces the certificates, in the encoding too. */
  public void setCertificates(Certificate[] replaced) {
    try {
      cms = CMSSignedData.replaceCertificatesAndCRLs(cms, new JcaCertStore(Arrays.asList(replaced)), null, null);
    } catch (org.bouncycastle.cms.CMSException e) {
      throw new IllegalStateException(e);
    } catch (CertificateEncodingException e) {
      throw new IllegalArgumentException(e);
    }
    certificates.clear();
    certificates.addAll(Arrays.asList(replaced));
  }

  public byte[] getEncoded() throws IOException {
    return cms.getEncoded();
  }
}
