/*
 * Stand-in for a MOA-SP/SS signature server (a server that can't be had here): verifies the CMS
 * signatures it is sent with BouncyCastle (VerifyCMSSignature over SOAP; VerifyPDFSignature, the
 * CMS of each PDF signature, and VerifyASICSignature, the CMS signature files of the container,
 * over multipart/related), and creates and verifies XML signatures with the JDK's
 * javax.xml.crypto and a key it holds. Check codes: 0 good, 1 failed. A signer certificate passes
 * the certificate check when a certificate trusted for the request's trust profile is it or
 * issued it, and it is valid at the verification date.
 */
package stubs.servers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.security.auth.x500.X500Principal;
import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

import stubs.pdf.PdfSigner;

public class MOASPSSServer extends StandInServer {

  public static final String MOA = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  public static final String DSIG = XMLSignature.XMLNS;

  /** The identifier of the key the server signs with. */
  public static final String KEY_IDENTIFIER = "KG_allgemein";

  private final KeyPair keys;
  private final X509Certificate certificate;
  private final Map<String, Set<X509Certificate>> trustProfiles = new ConcurrentHashMap<String, Set<X509Certificate>>();

  /**
   * The key pair and its self-signed certificate are made fresh on each start, valid from one
   * minute before construction to one day after it, and KEY_IDENTIFIER is the only key identifier
   * accepted; a MOA-SS server instead signs with the keys of the key groups set up in its
   * configuration.
   */
  public MOASPSSServer(int port) throws Exception {
    super(port, "/");
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keys = generator.generateKeyPair();
    Date now = new Date();
    X500Name name = X500Name.getInstance(new X500Principal("CN=MOA-SS stand-in,C=AT").getEncoded());
    certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
        BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000L), new Date(now.getTime() + 86400000L), name,
        keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  /** @return the certificate of the key the server signs with. */
  public X509Certificate getCertificate() {
    return certificate;
  }

  /** Trusts the certificate (and what it issued) in the trust profile. */
  public void trust(String trustProfileID, X509Certificate trusted) {
    Set<X509Certificate> set = trustProfiles.get(trustProfileID);
    if (set == null) {
      set = Collections.newSetFromMap(new ConcurrentHashMap<X509Certificate, Boolean>());
      trustProfiles.put(trustProfileID, set);
    }
    set.add(trusted);
  }

  protected void serve(HttpExchange exchange) throws Exception {
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    byte[] body = readAll(exchange.getRequestBody());
    if (contentType != null && contentType.startsWith("multipart/related")) {
      MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(body, contentType));
      body = readAll(multipart.getBodyPart(0).getInputStream());
    }
    Element request = firstElement(firstElement(parse(body).getDocumentElement(), "Body"), null);
    String name = request.getLocalName();
    String response;
    try {
      if ("VerifyCMSSignatureRequest".equals(name)) {
        response = verifyCMS(request);
      } else if ("VerifyPDFSignatureRequest".equals(name)) {
        response = verifyPDF(request);
      } else if ("VerifyASICSignatureRequest".equals(name)) {
        response = verifyASiC(request);
      } else if ("CreateXMLSignatureRequest".equals(name)) {
        response = createXMLSignature(request);
      } else if ("VerifyXMLSignatureRequest".equals(name)) {
        response = verifyXMLSignature(request);
      } else {
        soapFault(exchange, "soapenv:Client", "Unknown request " + name);
        return;
      }
    } catch (IllegalArgumentException e) {
      soapFault(exchange, "soapenv:Client", e.getMessage());
      return;
    }
    soapResponse(exchange, response);
  }

  private static Element firstElement(Element parent, String localName) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
        return (Element) n;
      }
    }
    return null;
  }

  private static String moaText(Element request, String localName) {
    return text(request, MOA, localName);
  }

  private static Date verificationDate(Element request) {
    String date = moaText(request, "DateTime");
    try {
      return date != null ? javax.xml.datatype.DatatypeFactory.newInstance().newXMLGregorianCalendar(date).toGregorianCalendar().getTime() : new Date();
    } catch (javax.xml.datatype.DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String trustProfile(Element request) {
    String profile = moaText(request, "TrustProfileID");
    if (profile == null || profile.length() == 0) {
      throw new IllegalArgumentException("TrustProfileID missing.");
    }
    return profile;
  }

  /**
   * The check looks only at the validity at the date and at whether a trusted certificate of the
   * profile is the signer certificate or directly issued it; no path through intermediate
   * certificates is built here, unlike MOA-SP, which validates the certificate path from the
   * signer up to a trust anchor of the profile.
   */
  private int certificateCheck(String trustProfileID, X509Certificate cert, Date date) {
    Set<X509Certificate> trusted = trustProfiles.get(trustProfileID);
    if (trusted == null) {
      throw new IllegalArgumentException("Unknown trust profile \"" + trustProfileID + "\".");
    }
    try {
      cert.checkValidity(date);
    } catch (Exception e) {
      return 1;
    }
    for (X509Certificate anchor : trusted) {
      if (anchor.equals(cert)) {
        return 0;
      }
      try {
        cert.verify(anchor.getPublicKey());
        return 0;
      } catch (Exception e) {
        // not issued by this anchor
      }
    }
    return 1;
  }

  private static String time(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
  }

  private static String signerInfo(X509Certificate cert) throws Exception {
    return "<moa:SignerInfo><dsig:X509Data><dsig:X509SubjectName>"
        + escape(cert.getSubjectX500Principal().getName(X500Principal.RFC2253)) + "</dsig:X509SubjectName>"
        + "<dsig:X509IssuerSerial><dsig:X509IssuerName>"
        + escape(cert.getIssuerX500Principal().getName(X500Principal.RFC2253)) + "</dsig:X509IssuerName>"
        + "<dsig:X509SerialNumber>" + cert.getSerialNumber() + "</dsig:X509SerialNumber></dsig:X509IssuerSerial>"
        + "<dsig:X509Certificate>" + Base64.getEncoder().encodeToString(cert.getEncoded())
        + "</dsig:X509Certificate></dsig:X509Data></moa:SignerInfo>";
  }

  private static String code(String element, int code) {
    return "<moa:" + element + "><moa:Code>" + code + "</moa:Code></moa:" + element + ">";
  }

  /** The result elements of each signer of the CMS; signedContent null for an implicit CMS. */
  private List<String> verifySigners(byte[] cms, byte[] signedContent, String trustProfileID, Date date,
      boolean withSigningTime) throws Exception {
    CMSSignedData signed = signedContent != null ? new CMSSignedData(new CMSProcessableByteArray(signedContent), cms)
        : new CMSSignedData(cms);
    List<String> results = new ArrayList<String>();
    for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
      @SuppressWarnings("unchecked")
      java.util.Collection<X509CertificateHolder> holders = signed.getCertificates().getMatches(signer.getSID());
      if (holders.isEmpty()) {
        results.add(code("SignatureCheck", 1) + code("CertificateCheck", 1));
        continue;
      }
      X509CertificateHolder holder = holders.iterator().next();
      X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
      int signatureCheck;
      try {
        signatureCheck = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)) ? 0 : 1;
      } catch (Exception e) {
        signatureCheck = 1;
      }
      StringBuilder result = new StringBuilder(signerInfo(cert));
      AttributeTable attributes = signer.getSignedAttributes();
      if (withSigningTime && attributes != null && attributes.get(CMSAttributes.signingTime) != null) {
        Date signingTime = Time.getInstance(attributes.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0))
            .getDate();
        result.append("<moa:SigningTime>").append(time(signingTime)).append("</moa:SigningTime>");
      }
      result.append(code("SignatureCheck", signatureCheck))
          .append(code("CertificateCheck", certificateCheck(trustProfileID, cert, date)));
      results.add(result.toString());
    }
    return results;
  }

  private static String response(String name, String content) {
    return "<moa:" + name + " xmlns:moa=\"" + MOA + "\" xmlns:dsig=\"" + DSIG + "\">" + content + "</moa:" + name + ">";
  }

  private String verifyCMS(Element request) throws Exception {
    byte[] cms = Base64.getMimeDecoder().decode(moaText(request, "CMSSignature"));
    String content = moaText(request, "Base64Content");
    List<String> signers = verifySigners(cms, content != null ? Base64.getMimeDecoder().decode(content) : null,
        trustProfile(request), verificationDate(request), false);
    StringBuilder out = new StringBuilder();
    String signatories = request.getAttribute("Signatories");
    for (int i = 0; i < signers.size(); i++) {
      if (signatories.length() == 0 || (" " + signatories + " ").contains(" " + (i + 1) + " ")) {
        out.append(signers.get(i));
      }
    }
    return response("VerifyCMSSignatureResponse", out.toString());
  }

  private String verifyPDF(Element request) throws Exception {
    byte[] pdf = Base64.getMimeDecoder().decode(moaText(request, "PDFSignature"));
    String trustProfileID = trustProfile(request);
    Date date = verificationDate(request);
    StringBuilder out = new StringBuilder();
    for (PdfSigner.Signature signature : PdfSigner.signatures(pdf)) {
      for (String signer : verifySigners(signature.cms, signature.signedBytes, trustProfileID, date, true)) {
        out.append("<moa:SignatureResult>").append(signer).append("<moa:SignatureProperties><moa:SignatureCoversFullPDF>")
            .append(signature.coversWholeDocument).append("</moa:SignatureCoversFullPDF></moa:SignatureProperties>")
            .append("</moa:SignatureResult>");
      }
    }
    return response("VerifyPDFSignatureResponse", out.toString());
  }

  private String verifyASiC(Element request) throws Exception {
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(
        moaText(request, "ASICSignature"))));
    Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    Map<String, byte[]> signatures = new LinkedHashMap<String, byte[]>();
    for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
      if (entry.getName().startsWith("META-INF/") && entry.getName().endsWith(".p7s")) {
        signatures.put(entry.getName(), readAll(zip));
      } else if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/") && !"mimetype".equals(entry.getName())) {
        files.put(entry.getName(), readAll(zip));
      }
    }
    if (files.size() != 1 || signatures.isEmpty()) {
      throw new IllegalArgumentException("Expected an ASiC-S container: one data file and CMS signature files.");
    }
    String file = files.keySet().iterator().next();
    StringBuilder out = new StringBuilder();
    for (byte[] cms : signatures.values()) {
      out.append("<moa:ASiCSignatureResult><moa:signedFiles>").append(escape(file)).append("</moa:signedFiles>");
      for (String signer : verifySigners(cms, files.get(file), trustProfile(request), verificationDate(request), true)) {
        out.append("<moa:CMSSignatureResult>").append(signer).append("</moa:CMSSignatureResult>");
      }
      out.append("</moa:ASiCSignatureResult>");
    }
    return response("VerifyASICSignatureResponse", out.toString());
  }

  private static Document newDocument() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().newDocument();
  }

  private static String serialize(Node node) throws Exception {
    java.io.StringWriter out = new java.io.StringWriter();
    javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.transform(new DOMSource(node), new StreamResult(out));
    return out.toString();
  }

  /** Evaluates the XPath of the element's text with the namespaces in scope of the element. */
  private static NodeList select(Node context, final Element location) throws Exception {
    javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        String uri = location.lookupNamespaceURI(prefix);
        return uri != null ? uri : XMLConstants.NULL_NS_URI;
      }

      public String getPrefix(String uri) {
        return location.lookupPrefix(uri);
      }

      public java.util.Iterator<String> getPrefixes(String uri) {
        return Collections.singletonList(location.lookupPrefix(uri)).iterator();
      }
    });
    return (NodeList) xpath.evaluate(location.getTextContent().trim(), context, XPathConstants.NODESET);
  }

  private String createXMLSignature(Element request) throws Exception {
    if (!KEY_IDENTIFIER.equals(moaText(request, "KeyIdentifier"))) {
      throw new IllegalArgumentException("Unknown key identifier \"" + moaText(request, "KeyIdentifier") + "\".");
    }
    Element info = (Element) request.getElementsByTagNameNS(MOA, "SingleSignatureInfo").item(0);
    Document doc = newDocument();
    Element content = firstElement((Element) info.getElementsByTagNameNS(MOA, "XMLContent").item(0), null);
    doc.appendChild(doc.importNode(content, true));
    Element location = (Element) info.getElementsByTagNameNS(MOA, "CreateSignatureLocation").item(0);
    Element parent = (Element) select(doc, location).item(0);
    if (parent == null) {
      throw new IllegalArgumentException("Signature location not found.");
    }
    int index = Integer.parseInt(location.getAttribute("Index"));
    Node next = index < parent.getChildNodes().getLength() ? parent.getChildNodes().item(index) : null;

    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    List<Transform> transforms = new ArrayList<Transform>();
    NodeList transformElements = info.getElementsByTagNameNS(DSIG, "Transform");
    for (int i = 0; i < transformElements.getLength(); i++) {
      Element transform = (Element) transformElements.item(i);
      String algorithm = transform.getAttribute("Algorithm");
      Element styleSheet = firstElement(transform, null);
      transforms.add(Transform.XSLT.equals(algorithm)
          ? factory.newTransform(algorithm, new XSLTTransformParameterSpec(new DOMStructure(styleSheet)))
          : factory.newTransform(algorithm, (TransformParameterSpec) null));
    }
    String uri = ((Element) info.getElementsByTagNameNS(MOA, "DataObject").item(0)).getAttribute("Reference");
    Reference reference = factory.newReference(uri, factory.newDigestMethod(DigestMethod.SHA256, null), transforms,
        null, null);
    SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(
        CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
        factory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
        Collections.singletonList(reference));
    KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
    javax.xml.crypto.dsig.keyinfo.KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
        keyInfoFactory.newX509Data(Collections.singletonList(certificate))));
    DOMSignContext context = next != null ? new DOMSignContext(keys.getPrivate(), parent, next)
        : new DOMSignContext(keys.getPrivate(), parent);
    context.setDefaultNamespacePrefix("dsig");
    factory.newXMLSignature(signedInfo, keyInfo).sign(context);
    return response("CreateXMLSignatureResponse", "<moa:SignatureEnvironment>" + serialize(doc.getDocumentElement())
        + "</moa:SignatureEnvironment>");
  }

  private String verifyXMLSignature(Element request) throws Exception {
    Element environment = (Element) request.getElementsByTagNameNS(MOA, "VerifySignatureEnvironment").item(0);
    Element xml = (Element) environment.getElementsByTagNameNS(MOA, "XMLContent").item(0);
    Document doc;
    if (xml != null) {
      doc = newDocument();
      doc.appendChild(doc.importNode(firstElement(xml, null), true));
    } else {
      doc = parse(Base64.getMimeDecoder().decode(moaText(environment, "Base64Content")));
    }
    Element location = (Element) request.getElementsByTagNameNS(MOA, "VerifySignatureLocation").item(0);
    Node signature = select(doc, location).item(0);
    if (signature == null) {
      throw new IllegalArgumentException("No signature at the signature location.");
    }
    final X509Certificate[] signer = new X509Certificate[1];
    DOMValidateContext context = new DOMValidateContext(new javax.xml.crypto.KeySelector() {
      public javax.xml.crypto.KeySelectorResult select(javax.xml.crypto.dsig.keyinfo.KeyInfo keyInfo, Purpose purpose,
          javax.xml.crypto.AlgorithmMethod method, javax.xml.crypto.XMLCryptoContext ctx)
          throws javax.xml.crypto.KeySelectorException {
        for (Object data : keyInfo.getContent()) {
          if (data instanceof X509Data) {
            for (Object item : ((X509Data) data).getContent()) {
              if (item instanceof X509Certificate) {
                signer[0] = (X509Certificate) item;
                final java.security.PublicKey key = signer[0].getPublicKey();
                return new javax.xml.crypto.KeySelectorResult() {
                  public java.security.Key getKey() {
                    return key;
                  }
                };
              }
            }
          }
        }
        throw new javax.xml.crypto.KeySelectorException("No certificate in the KeyInfo.");
      }
    }, signature);
    // XSLT transforms are part of MOA's signatures
    context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
    boolean valid;
    try {
      valid = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
    } catch (Exception e) {
      valid = false;
    }
    if (signer[0] == null) {
      return response("VerifyXMLSignatureResponse", code("SignatureCheck", 1));
    }
    return response("VerifyXMLSignatureResponse", signerInfo(signer[0]) + code("SignatureCheck", valid ? 0 : 1)
        + code("CertificateCheck", certificateCheck(trustProfile(request), signer[0], verificationDate(request))));
  }
}
