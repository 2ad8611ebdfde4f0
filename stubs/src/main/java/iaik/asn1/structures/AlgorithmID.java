/*
 * Stand-in for iaik.asn1.structures.AlgorithmID of the IAIK crypto toolkit (not served by any registry):
 * only rsaesOAEP, named as the JDK's cipher transformation.
 */
package iaik.asn1.structures;

public class AlgorithmID {

  /** RSAES-OAEP with SHA-1 and MGF1-SHA-1. */
  public static final AlgorithmID rsaesOAEP = new AlgorithmID("RSA/ECB/OAEPPadding");

  private final String implementationName;

  private AlgorithmID(String implementationName) {
    this.implementationName = implementationName;
  }

  /** @return the JCA transformation name. */
  public String getImplementationName() {
    return implementationName;
  }
}
