/*
 * Stand-in for iaik.ixsil.algorithms.Transform of the IAIK IXSIL XML signature library (not served by any registry):
 * an XML signature transform: its algorithm URI and optional parameter element.
 */
package iaik.ixsil.algorithms;

import org.w3c.dom.Element;

public abstract class Transform {

  private final String algorithmURI;

  protected Element parameter;

  protected Transform(String algorithmURI) {
    this.algorithmURI = algorithmURI;
  }

  public String getAlgorithmURI() {
    return algorithmURI;
  }

  /** @return the element inside the dsig:Transform, or null. */
  public Element getParameter() {
    return parameter;
  }
}
