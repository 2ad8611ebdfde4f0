/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.PdfAS of the old PDF-AS API (not served by any registry):
 * signs PDFs: a real PDF signature (iText 2.1.7, CMS by BouncyCastle) with the key of the configuration folder (see SettingsReader); the signature's reason names the profile and the signature algorithm.
 */
package at.knowcenter.wag.deprecated.egov.egiz;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;
import at.gv.egiz.pdfas.deprecated.framework.output.DataSink;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.deprecated.egov.egiz.sig.SignatureTypes;

import com.lowagie.text.pdf.PdfReader;

import stubs.pdf.PdfSigner;

public final class PdfAS {

  private PdfAS() {
  }

  /** Accepts only data that can be read as PDF. */
  public static void applyStrictMode(PdfDataSource source) throws PresentableException {
    try {
      new PdfReader(source.getAsByteArray()).close();
    } catch (Exception e) {
      throw new PresentableException("The document is no valid PDF: " + e.getMessage(), e);
    }
  }

  /**
   * @param position the signature position, e.g. "p:1;x:50;y:100"; the signature is invisible, so
   *          it is not used.
   */
  public static void signCommandline(PdfDataSource source, DataSink sink, PdfASID signator, String connectorId,
      String profile, String position) throws PresentableException {
    if (SignatureTypes.getInstance().getSignatureTypeDefinition(profile) == null) {
      throw new PresentableException("Unknown signature profile \"" + profile + "\".");
    }
    try {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      String password = SettingsReader.getSetting("keystore.password");
      InputStream in = new FileInputStream(new File(SettingsReader.getConfigDir(), SettingsReader.getSetting("keystore.file")));
      try {
        keyStore.load(in, password.toCharArray());
      } finally {
        in.close();
      }
      Enumeration<String> aliases = keyStore.aliases();
      String alias = aliases.nextElement();
      PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
      X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
      sink.write(PdfSigner.sign(source.getAsByteArray(), key, certificate, profile + " (" + signator + ", " + connectorId + ")"));
    } catch (Exception e) {
      throw new PresentableException("Cannot sign: " + e.getMessage(), e);
    }
  }
}
