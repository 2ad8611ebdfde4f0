package at.iaik.commons.ldap;

import iaik.asn1.structures.Name;

/**
 * Creates the client of the directory that holds the certificates of an issuer. Applications hand
 * their factory to {@link at.iaik.commons.util.CMSUtil}.
 */
public interface LDAPClientFactory {

  /**
   * @param issuer the certificate issuer.
   * @return a client of the issuer's directory.
   * @throws LDAPException if there is no directory for the issuer.
   */
  LDAPClient createClient(Name issuer) throws LDAPException;
}
