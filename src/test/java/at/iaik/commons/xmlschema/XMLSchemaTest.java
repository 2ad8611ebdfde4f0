/*
 * Tests parsing of XML schema objects from DOM elements: claim evaluation results with an age
 * claim, an age-over value without an age, and the status part of SAML 1.0 responses.
 */
package at.iaik.commons.xmlschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.claims.AgeInYearsClaim;
import at.iaik.commons.xmlschema.claims.ClaimEvaluationResults;
import at.iaik.commons.xmlschema.saml.AgeOverData;
import at.iaik.commons.xmlschema.saml.SAMLResponse;

import org.junit.Test;
import org.w3c.dom.Element;

public class XMLSchemaTest {

  private static Element parse(String xml) {
    // Uses the platform default charset, which suffices for the ASCII test strings.
    return XMLUtil.parseXML(xml.getBytes()).getDocumentElement();
  }

  @Test
  public void claimsParse() throws Exception {
    ClaimEvaluationResults results = new ClaimEvaluationResults().parse(parse(
        "<moa:ClaimEvaluationResults xmlns:moa='http://reference.e-government.gv.at/namespace/moa/20020822#'"
            + " xmlns:c='http://reference.e-government.gv.at/namespace/claims/20090213#'>"
            + "<c:AgeInYears claimIdentifier='age18' min='18' max='x'>true</c:AgeInYears></moa:ClaimEvaluationResults>"));
    AgeInYearsClaim claim = (AgeInYearsClaim) results.getClaimEvaluationResults().get(0);
    assertEquals("age18", claim.getClaimIdentifier());
    // The min attribute becomes 18, the non-numeric max x becomes null rather than an error, and
    // the element text true becomes the result.
    assertEquals(Integer.valueOf(18), claim.getMin());
    assertNull(claim.getMax());
    assertTrue(claim.getResult());
    assertFalse(results.isEmpty());
    try {
      // The element lacks the namespace of the first document, and parsing fails with
      // XMLObjectException.
      new ClaimEvaluationResults().parse(parse("<ClaimEvaluationResults/>"));
      fail();
    } catch (XMLObjectException expected) {
    }
    AgeOverData over = new AgeOverData(true);
    assertNull(over.getAge());
    // Without an age, toString prints n/a.
    assertTrue(over.toString().contains("n/a"));
  }

  @Test
  public void samlResponseStatus() throws Exception {
    SAMLResponse failed = new SAMLResponse().parse(parse("<samlp:Response xmlns:samlp='urn:oasis:names:tc:SAML:1.0:protocol'>"
        + "<samlp:Status><samlp:StatusCode Value='samlp:Requester'/><samlp:StatusMessage>no</samlp:StatusMessage>"
        + "</samlp:Status></samlp:Response>"));
    // A status code other than success makes getSuccess false; the code and the message are read
    // as written.
    assertFalse(failed.getSuccess());
    assertEquals("samlp:Requester", failed.getStatusCode());
    assertEquals("no", failed.getStatusMessage());
    assertNull(failed.getSamlAssertion());
    // With no Status element, getSuccess is null, not false.
    assertNull(new SAMLResponse().parse(parse("<samlp:Response xmlns:samlp='urn:oasis:names:tc:SAML:1.0:protocol'/>"))
        .getSuccess());
  }
}
