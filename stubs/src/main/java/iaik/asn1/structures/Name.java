/*
 * Stand-in for iaik.asn1.structures.Name of the IAIK crypto toolkit (not served by any registry):
 * an X.500 distinguished name, held as a JDK X500Principal; toString gives RFC 2253.
 */
package iaik.asn1.structures;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;

public class Name {

  private final X500Principal principal;

  public Name(X500Principal principal) {
    this.principal = principal;
  }

  public Name(X500Name name) throws IOException {
    this(new X500Principal(name.getEncoded()));
  }

  public X500Principal toX500Principal() {
    return principal;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Name && principal.equals(((Name) obj).principal);
  }

  @Override
  public int hashCode() {
    return principal.hashCode();
  }

  @Override
  public String toString() {
    return principal.getName(X500Principal.RFC2253);
  }
}
