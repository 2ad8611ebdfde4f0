package at.iaik.commons.util;

import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import iaik.x509.X509Certificate;

/**
 * Helpers for X.509 certificates.
 */
public final class CertificateUtil {

  private CertificateUtil() {
    // prevent instances
  }

  /**
   * Builds a file name base from a certificate: the common names of subject and issuer and the
   * serial number in hex, e.g. <code>Max_Muster_Test-CA_1a2b</code>. Characters other than
   * letters, digits, '.', '-' and '_' become '_'.
   * 
   * @param certificate the certificate.
   * @return the file name base.
   */
  public static String formatX509CertificateName(X509Certificate certificate) {
    String name = commonName(certificate.getSubjectX500Principal()) + "_"
        + commonName(certificate.getIssuerX500Principal()) + "_" + certificate.getSerialNumber().toString(16);
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  /**
   * @return the principal's leftmost common name, else its whole RFC 2253 name.
   */
  private static String commonName(X500Principal principal) {
    String name = principal.getName(X500Principal.RFC2253);
    try {
      List<Rdn> rdns = new LdapName(name).getRdns();
      // LdapName lists the RDNs from the rightmost to the leftmost
      for (int i = rdns.size() - 1; i >= 0; i--) {
        Rdn rdn = rdns.get(i);
        if ("CN".equalsIgnoreCase(rdn.getType())) {
          return rdn.getValue().toString();
        }
      }
    } catch (InvalidNameException e) {
      // fall back to the whole name
    }
    return name;
  }
}
