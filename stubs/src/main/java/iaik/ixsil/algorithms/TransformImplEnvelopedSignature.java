/*
 * Stand-in for iaik.ixsil.algorithms.TransformImplEnvelopedSignature of the IAIK IXSIL XML signature library (not served by any registry):
 * the enveloped signature transform.
 */
package iaik.ixsil.algorithms;

public class TransformImplEnvelopedSignature extends Transform {

  public TransformImplEnvelopedSignature() {
    super("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
  }
}
