package at.iaik.commons.ldap;

import iaik.x509.X509Certificate;

import java.math.BigInteger;

/**
 * A client of the directory of one certificate issuer.
 */
public interface LDAPClient {

  /**
   * @param serialNumber the serial number of the certificate.
   * @return the issuer's certificate with this serial number.
   * @throws LDAPException if the certificate cannot be retrieved.
   */
  X509Certificate retrieveCertificate(BigInteger serialNumber) throws LDAPException;
}
