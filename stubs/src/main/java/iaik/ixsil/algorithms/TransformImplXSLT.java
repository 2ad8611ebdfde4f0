/*
 * Stand-in for iaik.ixsil.algorithms.TransformImplXSLT of the IAIK IXSIL XML signature library (not served by any registry):
 * the XSLT transform with its style sheet.
 */
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import org.w3c.dom.Element;

public class TransformImplXSLT extends Transform {

  public TransformImplXSLT() {
    super("http://www.w3.org/TR/1999/REC-xslt-19991116");
  }

  /**
   * @param styleSheet the xsl:stylesheet element.
   * @param baseURI the base URI for relative references of the style sheet, may be null.
   */
  public void setStyleSheet(Element styleSheet, String baseURI) throws AlgorithmException {
    if (styleSheet == null || !"http://www.w3.org/1999/XSL/Transform".equals(styleSheet.getNamespaceURI())) {
      throw new AlgorithmException("No XSLT style sheet given.");
    }
    this.parameter = styleSheet;
  }
}
