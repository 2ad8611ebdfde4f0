/*
 * Parses Security Layer XML, written as strings, into response objects and into X509IssuerSerial.
 * Three of the four tests check a prefixed and a default-namespace form, so matching goes by
 * namespace and local name rather than prefix. Each test ends with input that has the wrong root
 * or is missing content and must raise SecurityLayerException or a name parser exception. The
 * parse helper returns the root element, which the parse methods take.
 */
package at.iaik.commons.securitylayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.crypto.dsig.keyinfo.X509Data;

import at.iaik.commons.TestCrypto;
import at.iaik.commons.helper.X509IssuerSerial;
import at.iaik.commons.securitylayer.v11.CreateCMSSignatureResponse;
import at.iaik.commons.securitylayer.v12.ErrorResponse;
import at.iaik.commons.securitylayer.v12.InfoboxUpdateResponse;
import at.iaik.commons.securitylayer.v12.VerifyXMLSignatureResponse;
import at.iaik.commons.util.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecurityLayerTest {

  /**
   * Security Layer 1.2 namespace declaration; replacing xmlns:sl with xmlns turns it into a
   * default namespace for the unprefixed cases.
   */
  private static final String SL12 = "xmlns:sl='http://www.buergerkarte.at/namespaces/securitylayer/1.2#'";

  /**
   * Parses the UTF-8 bytes with XMLUtil and returns the root element; CreateCMSSignatureResponse
   * instead takes the whole Document.
   */
  private static Element parse(String xml) throws Exception {
    return XMLUtil.parseXML(xml.getBytes("UTF-8")).getDocumentElement();
  }

  @Test
  public void issuerSerialFromNodeAndStrings() throws Exception {
    X509IssuerSerial fromNode = new X509IssuerSerial(parse("<ds:X509IssuerSerial xmlns:ds='http://www.w3.org/2000/09/xmldsig#'>"
        + "<ds:X509IssuerName> CN=CA, O=Test,C=AT </ds:X509IssuerName><ds:X509SerialNumber>42</ds:X509SerialNumber>"
        + "</ds:X509IssuerSerial>"));
    // Surrounding spaces and spaces after commas are dropped: " CN=CA, O=Test,C=AT " prints as
    // "CN=CA,O=Test,C=AT".
    assertEquals("CN=CA,O=Test,C=AT", fromNode.getName().toString());
    assertEquals(BigInteger.valueOf(42), fromNode.getSerial());
    assertEquals(BigInteger.valueOf(42), new X509IssuerSerial(parse("<X509IssuerSerial xmlns='http://www.w3.org/2000/09/xmldsig#'>"
        + "<X509IssuerName>CN=CA</X509IssuerName><X509SerialNumber>42</X509SerialNumber></X509IssuerSerial>")).getSerial());
    // The string constructor must give a name equal to the one parsed from the element.
    assertEquals(fromNode.getName(), new X509IssuerSerial("CN=CA,O=Test,C=AT", "42").getName());
    try {
      // A string with no attribute=value pair fails in the RFC 2253 name parser.
      new X509IssuerSerial("no name", "1");
      fail();
    } catch (iaik.utils.RFC2253NameParserException expected) {
    }
  }

  @Test
  public void createCMSSignatureResponse() throws Exception {
    // This response uses the 20020225 namespace, not the 1.2 one used by the other tests.
    Document doc = XMLUtil.parseXML(("<sl:CreateCMSSignatureResponse xmlns:sl='http://www.buergerkarte.at/namespaces/securitylayer/20020225#'>"
        + "<sl:CMSSignature>AQID</sl:CMSSignature></sl:CreateCMSSignatureResponse>").getBytes("UTF-8"));
    // The Base64 text of CMSSignature is decoded into the returned bytes.
    assertArrayEquals(new byte[] { 1, 2, 3 }, new CreateCMSSignatureResponse(doc).getCmsSignature());
    try {
      // With no namespace and no CMSSignature child, the constructor throws
      // SecurityLayerException.
      new CreateCMSSignatureResponse(XMLUtil.parseXML("<CreateCMSSignatureResponse/>".getBytes()));
      fail();
    } catch (SecurityLayerException expected) {
    }
  }

  @Test
  public void errorAndInfoboxUpdateResponses() throws Exception {
    // ErrorCode is read as an int and Info is trimmed: " cancelled " becomes "cancelled".
    ErrorResponse error = ErrorResponse.parse(parse("<sl:ErrorResponse " + SL12
        + "><sl:ErrorCode>6001</sl:ErrorCode><sl:Info> cancelled </sl:Info></sl:ErrorResponse>"));
    assertEquals(6001, error.getErrorCode());
    assertEquals("cancelled", error.getInfo());
    assertEquals(6001, ErrorResponse.parse(parse("<ErrorResponse " + SL12.replace("xmlns:sl", "xmlns")
        + "><ErrorCode>6001</ErrorCode><Info>cancelled</Info></ErrorResponse>")).getErrorCode());
    // InfoboxUpdateResponse accepts an empty element, but ErrorResponse.parse rejects that same
    // root because it is not an ErrorResponse.
    InfoboxUpdateResponse.parse(parse("<sl:InfoboxUpdateResponse " + SL12 + "/>"));
    try {
      ErrorResponse.parse(parse("<sl:InfoboxUpdateResponse " + SL12 + "/>"));
      fail();
    } catch (SecurityLayerException expected) {
    }
  }

  @Test
  public void verifyXMLSignatureResponseWithSignerCertificate() throws Exception {
    KeyPair keys = TestCrypto.keyPair();
    X509Certificate cert = TestCrypto.selfSigned("CN=Signer,C=AT", keys);
    // SignerInfo holds the certificate, Base64 encoded, inside dsig:X509Data, and the two checks
    // carry codes 0 and 1.
    VerifyXMLSignatureResponse response = VerifyXMLSignatureResponse.parse(parse("<sl:VerifyXMLSignatureResponse "
        + SL12 + " xmlns:dsig='http://www.w3.org/2000/09/xmldsig#'><sl:SignerInfo><dsig:X509Data><dsig:X509Certificate>"
        + Base64.getEncoder().encodeToString(cert.getEncoded()) + "</dsig:X509Certificate></dsig:X509Data></sl:SignerInfo>"
        + "<sl:SignatureCheck><sl:Code>0</sl:Code></sl:SignatureCheck>"
        + "<sl:SignatureManifestCheck><sl:Code>1</sl:Code></sl:SignatureManifestCheck>"
        + "</sl:VerifyXMLSignatureResponse>"));
    assertEquals(Integer.valueOf(0), response.getSignatureCheck().getCode());
    assertEquals(Integer.valueOf(1), response.getSignatureManifestCheck().getCode());
    // The first SignerInfo entry is a javax.xml.crypto X509Data, and its first item must equal
    // cert.
    X509Data data = (X509Data) response.getSignerInfo().getContent().get(0);
    assertEquals(cert, data.getContent().get(0));
    // in the default namespace, indented
    response = VerifyXMLSignatureResponse.parse(parse("<VerifyXMLSignatureResponse " + SL12.replace("xmlns:sl", "xmlns")
        + " xmlns:dsig='http://www.w3.org/2000/09/xmldsig#'>\n  <SignerInfo><dsig:X509Data><dsig:X509Certificate>"
        + Base64.getEncoder().encodeToString(cert.getEncoded()) + "</dsig:X509Certificate></dsig:X509Data></SignerInfo>\n"
        + "  <SignatureCheck><Code>1</Code><Info>\n    <FailedReference>2</FailedReference>\n  </Info></SignatureCheck>\n"
        + "  <SignatureManifestCheck><Code>0</Code></SignatureManifestCheck>\n"
        + "  <XMLDSIGManifestCheck><Code>1</Code><Info>\n    <ReferringSigReference>1</ReferringSigReference>\n"
        + "    <FailedReference>3</FailedReference>\n  </Info></XMLDSIGManifestCheck>\n</VerifyXMLSignatureResponse>"));
    // Whitespace text between elements is skipped, and FailedReference values are collected as
    // integers: 2 for the signature check and 3 for the first XMLDSIGManifestCheck.
    assertEquals(Arrays.asList(2), response.getSignatureCheck().getInfo().getFailedReferences());
    assertEquals(Arrays.asList(3), response.getXmlDSIGManifestChecks().get(0).getInfo().getFailedReferences());
    try {
      // An empty response element with no children is rejected.
      VerifyXMLSignatureResponse.parse(parse("<sl:VerifyXMLSignatureResponse " + SL12 + "/>"));
      fail();
    } catch (SecurityLayerException expected) {
    }
  }
}
