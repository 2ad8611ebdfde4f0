/*
 * Stand-in for iaik.xml.crypto.XSecProvider of the IAIK XML security toolkit (not served by any registry):
 * a provider offering KeyInfoFactory DOM (see iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory).
 */
package iaik.xml.crypto;

import java.security.Provider;

public class XSecProvider extends Provider {

  private static final long serialVersionUID = 1L;

  public XSecProvider() {
    super("IAIK_XMLSEC", 1.0, "Stand-in: KeyInfoFactory DOM over the JDK");
    put("KeyInfoFactory.DOM", iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory.DOM.class.getName());
  }
}
