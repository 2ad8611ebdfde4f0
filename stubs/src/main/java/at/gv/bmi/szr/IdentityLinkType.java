/*
 * Stand-in for at.gv.bmi.szr.IdentityLinkType of the SZR web-service client (generated, not served by any registry):
 * an identity link, the SAML assertion the register returns.
 */
package at.gv.bmi.szr;

public class IdentityLinkType {
  private org.w3c.dom.Element assertion;

  public org.w3c.dom.Element getAssertion() {
    return assertion;
  }

  public void setAssertion(org.w3c.dom.Element assertion) {
    this.assertion = assertion;
  }
}
