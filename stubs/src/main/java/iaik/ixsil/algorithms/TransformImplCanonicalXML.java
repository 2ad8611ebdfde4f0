/*
 * Stand-in for iaik.ixsil.algorithms.TransformImplCanonicalXML of the IAIK IXSIL XML signature library (not served by any registry):
 * the canonical XML transform.
 */
package iaik.ixsil.algorithms;

public class TransformImplCanonicalXML extends Transform {

  public TransformImplCanonicalXML() {
    super("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
  }
}
