/*
 * Stand-in for asit.moa.client.verify.VerifyResult of the MOA client library (not served by any registry):
 * the result of a MOA-SP VerifyXMLSignatureRequest.
 */
package asit.moa.client.verify;

import org.w3c.dom.Element;

public class VerifyResult {

  private final Element response;

  public VerifyResult(Element response) {
    this.response = response;
  }

  /** @return the moa:VerifyXMLSignatureResponse element. */
  public Element getVerifyXMLSignatureResponse() {
    return response;
  }
}
