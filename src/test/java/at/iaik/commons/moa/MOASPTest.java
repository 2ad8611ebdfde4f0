/*
 * Exercises the MOA signature verification and creation clients end to end against a MOASPSSServer
 * that is started once for the whole class. The start method creates one key pair and a
 * self-signed certificate, then trusts them under profile "test" together with the server's own
 * certificate. Every test below sends "test" as its trust profile, so these steps must run first.
 * The cms helper signs data with that key, and its detached CMS feeds the CMS, ASiC and
 * raw-request tests. The pdf helper builds an unsigned one-page PDF, which PdfSigner signs twice.
 * Each test then checks the codes the clients parse from the server's replies, 0 in the good cases
 * and 1 after the data or certificate is changed, as asserted here.
 */
package at.iaik.commons.moa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import asit.moa.client.exception.ClientException;
import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.client.verify.VerifySignatureClient;
import at.iaik.commons.TestCrypto;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.moa.sp.VerifyCMSSignatureClientImpl;
import at.iaik.commons.moa.sp.VerifyCMSSignatureResponse;
import at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult;
import at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureClient;
import at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult;
import at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureClient;
import at.iaik.commons.util.MOAUtil;
import at.iaik.commons.util.XMLUtil;
import stubs.pdf.PdfSigner;
import stubs.servers.MOASPSSServer;

/**
 * MOA-SP and MOA-SS clients against the stand-in signature server.
 */
public class MOASPTest {

  /**
   * Shared by all tests: it is created in start and stopped in stop, so a test must not stop it
   * itself.
   */
  private static MOASPSSServer server;

  /**
   * Signing key used both by cms and by the PdfSigner calls; its private key must belong to cert
   * for the good checks to return 0.
   */
  private static KeyPair keys;

  /**
   * Self-signed certificate for keys, trusted under profile "test"; verifyCMSSignature expects it
   * back as the subject certificate.
   */
  private static X509Certificate cert;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the server choose a free port, so every address below is built from getBaseURL
    // instead of a fixed port.
    server = new MOASPSSServer(0);
    keys = TestCrypto.keyPair();
    cert = TestCrypto.selfSigned("CN=Signer,C=AT", keys);
    // Two certificates go into the same profile, the signer's and the server's own, and every test
    // sends "test" as its trust profile ID.
    server.trust("test", cert);
    server.trust("test", server.getCertificate());
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * Produces a detached SHA256withRSA CMS signature: generate(..., false) leaves the content out,
   * so a verifier must be given the same bytes separately as the data object. The signer
   * certificate is added to the certificate store, which the certificate-less variant in
   * verifyCMSSignature leaves out.
   */
  private static byte[] cms(byte[] data) throws Exception {
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), cert));
    generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
    return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
  }

  /**
   * Renders a one-paragraph PDF into memory; close() must come before toByteArray because the
   * writer finishes the PDF only when the document is closed.
   */
  static byte[] pdf() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    com.lowagie.text.Document document = new com.lowagie.text.Document();
    PdfWriter.getInstance(document, out);
    document.open();
    document.add(new Paragraph("Hello"));
    document.close();
    return out.toByteArray();
  }

  @Test
  public void verifyCMSSignature() throws Exception {
    byte[] data = "signed data".getBytes("UTF-8");
    VerifyCMSSignatureClientImpl client = new VerifyCMSSignatureClientImpl();
    client.setDefaultAddress(server.getBaseURL() + "/moa-spss/services/SignatureVerification");
    client.setTrustProfileID("test");
    client.setCMSSignature(cms(data));
    client.setDataObject(data);
    client.setDateOfVerification(new Date());
    // With the original data, a trusted certificate and a date, the signature and certificate
    // checks both give 0, and the signer's DN and certificate are read back from the response.
    VerifyCMSSignatureResponse good = client.sendVerifyRequest();
    assertEquals(0, good.getSignatureCheckCode());
    assertEquals(0, good.getCertificateCheckCode());
    assertEquals("CN=Signer,C=AT", good.getSubjectName().toString());
    assertEquals(cert, good.getSubjectCertificate());

    // The client keeps its other settings between requests, so only the data object changes here,
    // and the unchanged signature now fails with code 1.
    client.setDataObject("changed data".getBytes("UTF-8"));
    assertEquals(1, client.sendVerifyRequest().getSignatureCheckCode());

    // without the signer's certificate the response holds no X509Data
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), cert));
    client.setCMSSignature(generator.generate(new CMSProcessableByteArray(data), false).getEncoded());
    // The data is reset to the original bytes so that the missing certificate is the only
    // difference from the good case, which gives certificate check code 1.
    client.setDataObject(data);
    assertEquals(1, client.sendVerifyRequest().getCertificateCheckCode());

    // Without a verification date, sendVerifyRequest is expected to fail with ClientException.
    client.setDateOfVerification(null);
    try {
      client.sendVerifyRequest();
      fail();
    } catch (ClientException expected) {
    }
  }

  @Test
  public void verifyPDFSignatures() throws Exception {
    // The inner sign call's output is the input of the outer one, so the PDF carries the signature
    // "first" and then "second".
    byte[] signed = PdfSigner.sign(PdfSigner.sign(pdf(), keys.getPrivate(), cert, "first"), keys.getPrivate(), cert,
        "second");
    VerifyPDFSignatureClient client = new VerifyPDFSignatureClient();
    client.setTrustProfileID("test");
    client.setPdfSignature(signed);
    // Unlike the CMS client, this client takes its endpoint as an argument to the send call.
    List<PDFSignatureResult> results = client.sendVerifyPDFSignatureRequest(server.getBaseURL() + "/pdf")
        .getPdfSignatureResults();
    // Results come in signing order. Only index 1, the later signature, covers the whole file,
    // because the second signature is added after the byte range of the first.
    assertEquals(2, results.size());
    assertEquals(0, results.get(0).getSignatureCheckCode());
    assertEquals(0, results.get(1).getSignatureCheckCode());
    assertTrue(results.get(1).isSignatureCoversFullPDF());
    assertTrue(!results.get(0).isSignatureCoversFullPDF());
    assertEquals(cert.getSerialNumber(), results.get(0).getSubjectSerialNumber());
  }

  @Test
  public void verifyASiCContainer() throws Exception {
    byte[] data = "contract".getBytes("UTF-8");
    ByteArrayOutputStream container = new ByteArrayOutputStream();
    // Builds an ASiC-S style ZIP in memory: a mimetype entry first, then the signed file, then a
    // detached CMS over that same file under META-INF.
    ZipOutputStream zip = new ZipOutputStream(container);
    zip.putNextEntry(new ZipEntry("mimetype"));
    zip.write("application/vnd.etsi.asic-s+zip".getBytes("US-ASCII"));
    zip.putNextEntry(new ZipEntry("contract.txt"));
    zip.write(data);
    zip.putNextEntry(new ZipEntry("META-INF/signature.p7s"));
    zip.write(cms(data));
    zip.close();
    VerifyASICSignatureClient client = new VerifyASICSignatureClient();
    client.setTrustProfileID("test");
    client.setAsicSignature(container.toByteArray());
    client.setAsicExtension("asics");
    List<ASICCMSSignatureResult> results = client.sendVerifyASICSignatureRequest(server.getBaseURL() + "/asic")
        .getASICCMSSignatureResults();
    // One CMS signature is expected, and it lists contract.txt as its only signed file.
    assertEquals(1, results.size());
    assertEquals(0, results.get(0).getSignatureCheckCode());
    assertEquals(Collections.singletonList("contract.txt"), results.get(0).getSignedFiles());
    // With the extension set to null, generateRequest still writes an empty ASICExtension element
    // instead of leaving it out; this is checked on the generated XML without sending.
    client.setAsicExtension(null);
    assertTrue(client.generateRequest().contains("<moa:ASICExtension></moa:ASICExtension>"));
  }

  @Test
  public void signAndVerifyXMLWithMOAUtil() throws Exception {
    Document doc = XMLUtil.parseXML("<a:doc xmlns:a='urn:a'><a:item>value</a:item></a:doc>".getBytes("UTF-8"));
    // The server signs with its own key, named by KEY_IDENTIFIER, and the result must hold exactly
    // one XML-DSig Signature element.
    Document signed = MOAUtil.signDocumentByMOA(doc, server.getBaseURL() + "/moa-spss/", "SignatureCreation",
        MOASPSSServer.KEY_IDENTIFIER);
    assertEquals(1, signed.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").getLength());

    // This anonymous profile gives verifySignatureByMOA its connection data: a fixed trust profile
    // "test" and a verification URL on the server. Each of its setters ignores its argument.
    MOASPProfile profile = new MOASPProfile() {
      public VerifySignatureClient getMOASPClient() {
        try {
          // A new client is built on every call from the profile's URL and trust profile;
          // ClientException is rethrown unchecked because this method declares no checked
          // exception.
          VerifySignatureClient client = new VerifySignatureClient();
          client.setDefaultAddress(getConnectionUrl());
          client.setTrustProfileID(getTrustProfileId());
          return client;
        } catch (ClientException e) {
          throw new IllegalStateException(e);
        }
      }

      public String getTrustProfileId() {
        return "test";
      }

      public void setTrustProfileId(String trustProfileId) {
      }

      public String getConnectionUrl() {
        return server.getBaseURL() + "/moa-spss/SignatureVerification";
      }

      public void setConnectionUrl(String connectionUrl) {
      }

      public String getServiceUri() {
        return "SignatureVerification";
      }

      public void setServiceUri(String serviceUri) {
      }
    };
    // Binds the prefix dsig to the XML-DSig namespace so that the XPath "//dsig:Signature" below
    // finds the signature element.
    NamespaceContextImpl ns = new NamespaceContextImpl("dsig", "http://www.w3.org/2000/09/xmldsig#");
    // The null third argument is the verification date, which the Base64 call below passes as new
    // Date(); the first Code in the response must be "0".
    Element response = MOAUtil.verifySignatureByMOA(signed, "//dsig:Signature", null, false, ns, profile, false)
        .getVerifyXMLSignatureResponse();
    assertEquals("0", response.getElementsByTagNameNS(MOASPSSServer.MOA, "Code").item(0).getTextContent());

    // The signed item's text is changed after signing and then serialized, so the Base64-encoded
    // variant must report code "1".
    signed.getElementsByTagNameNS("urn:a", "item").item(0).setTextContent("changed");
    byte[] changed = XMLUtil.toByteArray(signed);
    response = MOAUtil.verifySignatureByMOABase64Encoded(changed, "//dsig:Signature", new Date(), false, ns, profile,
        false).getVerifyXMLSignatureResponse();
    assertEquals("1", response.getElementsByTagNameNS(MOASPSSServer.MOA, "Code").item(0).getTextContent());

    try {
      // Signing with an unknown key name against the bare base URL, without the "/moa-spss/" path,
      // must raise MOAException.
      MOAUtil.signDocumentByMOA(doc, server.getBaseURL(), "SignatureCreation", "unknown key");
      fail();
    } catch (MOAException expected) {
    }
  }

  @Test
  public void sendMOARequestAndConvertPrincipal() throws Exception {
    // Builds a raw VerifyCMSSignatureRequest by hand in the server's MOA namespace: the Base64 CMS
    // over "x", Base64 data object content and trust profile "test".
    Element request = XMLUtil.parseXML(("<moa:VerifyCMSSignatureRequest xmlns:moa='" + MOASPSSServer.MOA
        + "'><moa:CMSSignature>" + java.util.Base64.getEncoder().encodeToString(cms("x".getBytes()))
        + "</moa:CMSSignature><moa:DataObject><moa:Content><moa:Base64Content>eA==</moa:Base64Content></moa:Content>"
        + "</moa:DataObject><moa:TrustProfileID>test</moa:TrustProfileID></moa:VerifyCMSSignatureRequest>").getBytes())
        .getDocumentElement();
    // The request element is posted to the base URL and the reply comes back as a Document; its
    // root local name shows which response the server sent.
    Document response = MOAUtil.sendMOARequestWithoutConfiguration(request, server.getBaseURL() + "/moa-spss", null);
    assertEquals("VerifyCMSSignatureResponse", response.getDocumentElement().getLocalName());

    // convertToMOAIDPrincipal must carry the family name, the pseudonym and the single role "user"
    // over to the returned principal.
    MOAIDPrincipal principal = new MOAIDPrincipal(null, null, Collections.singletonList("user"));
    principal.setFamilyName("Muster");
    principal.setPseudonym("art");
    MOAIDPrincipal copy = MOAUtil.convertToMOAIDPrincipal(principal);
    assertEquals("Muster", copy.getFamilyName());
    assertEquals("art", copy.getPseudonym());
    assertEquals("user", copy.getRoles()[0]);
    assertNotNull(copy);
  }
}
