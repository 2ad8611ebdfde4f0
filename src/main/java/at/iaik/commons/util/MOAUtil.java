package at.iaik.commons.util;

import asit.moa.client.ClientFactory;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;
import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.internal.InternalLogger;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOAProfile;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.moa.profile.MOASSProfile;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplXSLT;
import iaik.ixsil.exceptions.AlgorithmException;

import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

import org.apache.axis.message.SOAPBodyElement;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class that implements common operations on MOA.
 * 
 */
public final class MOAUtil {

  /** The logger for this class. */
  private static Logger log = Logger.getLogger(MOAUtil.class);

  /**
   * The namespace URI definition of MOA.
   */
  public static final String MOA_NAMESPACE_URI =
      "http://reference.e-government.gv.at/namespace/moa/20020822#";

  /**
   * Creates a MOA signature for the whole document, with preconfigured
   * profiles.
   * 
   * @param documentToSign
   *          the document to sign
   * @param profile
   *          the profile containing the information to access the services of
   *          MOA sign component
   * 
   * @return the document signed by MOA
   */
  public static Document signDocumentByMOA(Document documentToSign,
      MOASSProfile profile) {
    return signDocumentByMOA(documentToSign, null, profile);
  }

  /**
   * Creates a MOA signature for the whole document with the given parameters.
   * 
   * @param documentToSign
   *          the document to sign.
   * @param moaURL
   *          the URL of the MOA service, e.g. "https://moa.example"
   * @param serviceURI
   *          the URI of the MOA signature service, appended to the URL
   * @param keyIdentifier
   *          the keyIdentifier for the signature service
   * 
   * @return the document signed by MOA
   */
  public static Document signDocumentByMOA(Document documentToSign,
      String moaURL, String serviceURI, String keyIdentifier) {
    return signDocumentByMOA(documentToSign, null, moaURL, serviceURI,
        keyIdentifier);
  }

  /**
   * Creates a MOA signature for the document with the given parameters.
   * 
   * @param documentToSign
   *          the document to sign
   * @param styleSheet
   *          the style sheet to use for signing
   * @param moaURL
   *          the URL of the MOAService, e.g. "https://moa.example"
   * @param serviceURI
   *          the URI of the MOA signature service, appended to the URL
   * @param keyIdentifier
   *          the keyIdentifier for the signature service
   * 
   * @return the document signed by MOA
   */
  public static Document signDocumentByMOA(Document documentToSign,
      final Document styleSheet, final String moaURL,
      final String serviceURI, final String keyIdentifier) {
    MOASSProfile profile = new MOASSProfile() {

      public CreateSignatureClient getMOASSClient() {
        CreateSignatureClient client = null;

        try {
          client = ClientFactory.getSignatureClient();

          client.setKeyIdentifier(getKeyIdentifier());
          client.setDefaultAddress(MiscUtil.removeSucceedingSlash(moaURL)
              + "/" + serviceURI);
        } catch (ClientException clientException) {
          throw new MOAException(clientException.getMessage(), clientException);
        }

        return client;
      }

      public String getKeyIdentifier() {
        return keyIdentifier;
      }

      public String getConnectionUrl() {
        return moaURL;
      }

      public String getServiceUri() {
        return serviceURI;
      }

      public void setKeyIdentifier(String keyIdentifier) {
      }

      public void setConnectionUrl(String connectionUrl) {
      }

      public void setServiceUri(String serviceUri) {
      }
    };

    return signDocumentByMOA(documentToSign, styleSheet, profile);
  }

  /**
   * Creates a MOA signature for the document with a given style sheet.
   * 
   * @param documentToSign
   *          the document to sign
   * @param styleSheet
   *          the style sheet to use for signing
   * @param profile
   *          a profile containing the information to access the services of MOA
   *          sign component
   * 
   * @return the document signed by MOA
   */
  public static Document signDocumentByMOA(Document documentToSign,
      final Document styleSheet, MOASSProfile profile) {

    // The signature is embedded into the document's root element. The xpath selects that root by
    // its node name, so a root "p:Order" gives "/p:Order".
    Element docToSign = documentToSign.getDocumentElement();

    String xpath = "/" + docToSign.getNodeName();
    // The index equals the root's current child count, so the signature is appended after all
    // existing children. A root with 3 child nodes, whitespace text nodes included, gives index 3.
    int insertIndex = docToSign.getChildNodes().getLength();
    String namespaceURI = docToSign.getNamespaceURI();
    // The prefix is null for an unprefixed root. In that case no namespace declaration is handed
    // to the embedding step below.
    String namespacePrefix = docToSign.getPrefix();

    log.debug("preparing MOA signature request: xpath = \"" + xpath + "\", "
        + "insert at node #" + insertIndex + ", "
        + ((namespaceURI != null && namespacePrefix != null) ? "namespace=" +
        "xmlns:" + namespacePrefix + "=\"" + namespaceURI + "\"" : "")
        + ", Stylesheet " + (styleSheet != null ? "present" : "n/a"));

    Element signedDoc = null;
    Document signedDocument = null;

    try {
      Transform[] transforms = null;
      // The enveloped-signature transform comes first in both branches. It keeps the signature
      // element itself out of the digest of the document that carries it.
      Transform transformEnveloped = new TransformImplEnvelopedSignature();
      MetaInfo metaInfo = null;

      if (styleSheet != null) {
        // Setup transforms
        TransformImplCanonicalXML transformCanonicalXML = new TransformImplCanonicalXML();
        TransformImplXSLT transformXSLT = new TransformImplXSLT();

        // Apply the style sheet before canonicalization
        transformXSLT.setStyleSheet(styleSheet.getDocumentElement(), null);
        // The order matters: first the signature element is removed, then the style sheet is
        // applied to what remains, and then the style sheet output is canonicalized.
        transforms =
            new Transform[] {transformEnveloped, transformXSLT,
                    transformCanonicalXML};
        // The meta info declares "text/html" here because the signed data is the style sheet
        // result rather than the XML itself. Without a style sheet it is "text/xml".
        metaInfo = ClientFactory.getMetaInfo("text/html", null);
      } else {
        // Setup transforms
        transforms = new Transform[] {transformEnveloped};
        metaInfo = ClientFactory.getMetaInfo("text/xml", null);
      }

      SignReference signReference = ClientFactory.getSignReference();

      signReference.setMetaInfo(metaInfo);
      // As in XML-DSig, the empty reference "" stands for the whole document that contains the
      // signature.
      signReference.setReference("");
      signReference.setStructure(0);
      signReference.setTransformations(transforms);

      SingleSignatureInfo signatureInfo = ClientFactory.getSingleSignatureInfo();

      signatureInfo.addReference(signReference);

      signatureInfo.setIsSecurityLayerConform(true);
      // The signature is placed into docToSign at the xpath and child index computed above.
      signatureInfo.setDocumentToEmbed(docToSign, xpath, insertIndex);

      // The prefix declaration is only added when both the URI and the prefix exist, so that the
      // prefixed root name in the xpath can be resolved.
      if (namespaceURI != null && namespacePrefix != null)
        signatureInfo.addDocumentToEmbedNamespace("xmlns:" + namespacePrefix,
            namespaceURI);

      CreateSignatureClient signClient = profile.getMOASSClient();

      signClient
          .setSingleSignatureInfos(new SingleSignatureInfo[] {signatureInfo});

      // The full request is only serialized when both the internal logger switch and debug level
      // are on. This avoids building a large string otherwise.
      if (InternalLogger.isEnabled() && log.isDebugEnabled())
        log.debug("MOASS request = "
            + XMLUtil.toString(signClient.getRequest()));

      log.debug("sending MOASS request...");
      signedDoc = signClient.sendSignatureRequest();
      log.debug("successfully sent");

      if (InternalLogger.isEnabled() && log.isDebugEnabled())
        log.debug("signed Document = " + XMLUtil.toString(signedDoc));

      // A null response element yields a null return value, not an exception.
      if (signedDoc != null)
        signedDocument = XMLUtil.createDocumentFromElement(signedDoc);

      return signedDocument;
    } catch (AlgorithmException algoException) {
      // Each checked library exception is rethrown as the unchecked MOAException, with the
      // original kept as its cause.
      throw new MOAException(algoException.getMessage(), algoException);
    } catch (ClientException clientException) {
      throw new MOAException(clientException.getMessage(), clientException);
    } catch (RequestException requestException) {
      throw new MOAException(requestException.getMessage(), requestException);
    }
  }

  /**
   * Verifies the signature of a given document with a given xpath pointing to
   * the signature element, returning a verifyResult which contains the verify
   * status, the signers certificate and the signed document.
   * 
   * @param xml
   *          the document to verify
   * @param signatureLocation
   *          the xpath pointing to the signature element to verify
   * @param date
   *          the date of the signature's creation
   * @param returnHashInputData
   *          indicates whether hash input data shall be return by MOA or not.
   *          If true, all input data required for computing the signature's
   *          digest value is returned
   * @param ns
   *          the NamespaceContextImpl holding the non-default namespaces
   * @param profile
   *          a profile containing the information to access the services of MOA
   *          verify component
   * @param extendedValidation
   *          whether MOA shall perform an extended validation
   * 
   * @return the result of the verification
   */
  public static VerifyResult verifySignatureByMOA(Document xml,
      String signatureLocation, Date date, boolean returnHashInputData,
      NamespaceContextImpl ns, MOASPProfile profile, boolean extendedValidation) {
    // A null or empty location is rejected before any client is obtained. Note that the exception
    // type is NullPointerException even for an empty string.
    if (MiscUtil.isEmpty(signatureLocation))
      throw new NullPointerException(
          "Signature location must not be null or empty.");

    VerifyResult verifyResult = null;

    try {
      VerifySignatureClient verifyClient = profile.getMOASPClient();

      // The content sent for verification is the root element of the given document.
      verifyClient.setContent(xml.getDocumentElement());

      if (MiscUtil.isNotEmpty(signatureLocation)) {
        if (ns != null) {
          // Every registered prefix is passed on so the service can resolve prefixed names in the
          // signature location xpath. For example, "//dsig:Signature" needs "dsig" to be bound.
          Enumeration<String> prefixes = ns.getRegisteredPrefixes();

          while (prefixes.hasMoreElements()) {
            String curPrefix = prefixes.nextElement();
            String curNamespace = ns.getNamespaceURI(curPrefix);
            log.debug("Adding namespace " +
                XMLUtil.formatNamespace(curPrefix, curNamespace) + ".");
            verifyClient.addAdditionalNamespace(curPrefix, curNamespace);
          }
        }

        log.debug("Setting signature location to \"" +
            signatureLocation + "\".");
        verifyClient.setSignatureLocation(signatureLocation);
      } else {
        verifyClient.addAdditionalNamespace("dsig",
            "http://www.w3.org/2000/09/xmldsig#");
        log.warn("No signature location provided. Assuming location \"" +
            "//dsig:Signature" + "\".");
        verifyClient.setSignatureLocation("//dsig:Signature");
      }

      log.debug("Return of hash input data is turned " +
          (returnHashInputData ? "ON" : "OFF") + ".");
      verifyClient.setReturnHashInputData(returnHashInputData);

      // Without a date, no verification time is sent with the request.
      if (date != null)
        verifyClient.setDate(date);

      // The flag is only set when it is true; false leaves the client's setting untouched.
      if (extendedValidation)
        verifyClient.setExtendedValidation(extendedValidation);

      if (InternalLogger.isEnabled() && log.isDebugEnabled())
        log.debug("MOASP request = "
            + XMLUtil.toString(verifyClient.getRequest()));

      verifyResult = verifyClient.sendVerifyRequest();

      if (InternalLogger.isEnabled() && log.isDebugEnabled())
        log.debug("MOASP response = "
            + XMLUtil.toString(verifyResult.getVerifyXMLSignatureResponse()));

      return verifyResult;
    } catch (ClientException clientException) {
      throw new MOAException(clientException.getMessage(), clientException);
    }
  }

  /**
   * Verifies the signature of a given document with a given xpath pointing to
   * the signature element, returning a verifyResult which contains the verify
   * status, the signers certificate and the signed document.
   * 
   * @param documentInByte
   *          the document to verify
   * @param xpath
   *          the xpath pointing to the signature element to verify
   * @param date
   *          the date of the signature's creation
   * @param returnHashInputData
   *          indicates whether hash input data shall be return by MOA or not.
   *          If true, all input data required for computing the signature's
   *          digest value is returned
   * @param namespaceContext
   *          the NamespaceContextImpl holding the non-default namespaces
   * @param profile
   *          a profile containing the information to access the services of MOA
   *          verify component
   * @param extendedValidation
   *          whether MOA shall perform an extended validation
   * @return the result of the verifcation
   */
  public static VerifyResult verifySignatureByMOABase64Encoded(
      byte[] documentInByte, String xpath, Date date,
      boolean returnHashInputData, NamespaceContextImpl namespaceContext,
      MOASPProfile profile, boolean extendedValidation) {
    if (MiscUtil.isEmpty(xpath))
      throw new NullPointerException(
          "Signature location must not be null or empty.");

    VerifyResult verifyResult = null;

    try {
      VerifySignatureClient verifyClient = profile.getMOASPClient();

      // Here the document goes in as a raw byte array instead of a DOM element. The rest of the
      // request is built just as in verifySignatureByMOA.
      verifyClient.setContent(documentInByte);

      if (MiscUtil.isNotEmpty(xpath)) {
        if (namespaceContext != null) {
          Enumeration<String> prefixes = namespaceContext.getRegisteredPrefixes();

          while (prefixes.hasMoreElements()) {
            String curPrefix = prefixes.nextElement();
            String curNamespace = namespaceContext.getNamespaceURI(curPrefix);
            log.debug("Adding namespace " +
                XMLUtil.formatNamespace(curPrefix, curNamespace) + ".");
            verifyClient.addAdditionalNamespace(curPrefix, curNamespace);
          }
        }

        log.debug("Setting signature location to \"" + xpath + "\".");
        verifyClient.setSignatureLocation(xpath);
      } else {
        verifyClient.addAdditionalNamespace("dsig",
            "http://www.w3.org/2000/09/xmldsig#");
        log.warn("No signature location provided. Assuming location \"" +
            "//dsig:Signature" + "\".");
        verifyClient.setSignatureLocation("//dsig:Signature");
      }

      log.debug("Return of hash input data is turned " +
          (returnHashInputData ? "ON" : "OFF") + ".");
      verifyClient.setReturnHashInputData(returnHashInputData);

      if (date != null)
        verifyClient.setDate(date);

      if (extendedValidation)
        verifyClient.setExtendedValidation(extendedValidation);

      if (InternalLogger.isEnabled() && log.isDebugEnabled())
        log.debug("MOASP request = "
            + XMLUtil.toString(verifyClient.getRequest()));

      verifyResult = verifyClient.sendVerifyRequest();

      if (InternalLogger.isEnabled() && log.isDebugEnabled())
        log.debug("MOASP response = "
            + XMLUtil.toString(verifyResult.getVerifyXMLSignatureResponse()));

      return verifyResult;
    } catch (ClientException clientException) {
      throw new MOAException(clientException.getMessage(), clientException);
    }
  }

  /**
   * Sends a MOA SL request without the need to configure MOA beforehand.
   * 
   * @param request
   *          the request
   * @param url
   *          the URL
   * @param qName
   *          the q name
   * 
   * @return the document
   */
  public static Document sendMOARequestWithoutConfiguration(Element request,
      String url, String qName) {
    Document response = null;
    // A null or empty qName falls back to "MOARequest". The name only serves as the service's
    // QName, without a namespace URI.
    String serviceName = MiscUtil.isEmpty(qName) ? "MOARequest" : qName;

    try {
      Service service = ServiceFactory.newInstance().createService(
          new QName(serviceName));
      Call call = service.createCall();
      // The request element becomes the single SOAP body element of the call.
      SOAPBodyElement soapElement = new SOAPBodyElement(request);
      SOAPBodyElement[] param = new SOAPBodyElement[] {soapElement};

      call.setTargetEndpointAddress(url);

      long startTime = System.currentTimeMillis();

      log.debug("Sending MOA-Request to " + url + "...");
      // Axis returns the response body elements as a Vector, and only the first one is read. An
      // empty result fails at get(0) and is wrapped below.
      Vector result = (Vector) call.invoke(param);
      SOAPBodyElement soapResponse = (SOAPBodyElement) result.get(0);

      response = soapResponse.getAsDocument();
      log.debug("MOA-Request finished after "
          + (System.currentTimeMillis() - startTime) + " ms.");
    } catch (Exception exception) {
      // Every failure, including runtime ones such as ClassCastException, leaves this method as
      // MOAException.
      throw new MOAException(exception.getMessage(),
          exception);
    }

    return response;
  }

  /**
   * Sends a MOA SL request.
   * 
   * @param profile
   *          the profile which provides the connection URL and service URI of
   *          the MOA service
   * @param request
   *          the request
   * 
   * @return the document
   */
  public static Document sendMOARequest(MOAProfile profile, Element request) {
    // The profile's service URI is passed as the qName argument, not appended to the URL. An empty
    // URI therefore falls back to "MOARequest".
    return MOAUtil.sendMOARequestWithoutConfiguration(request, profile
        .getConnectionUrl(), profile.getServiceUri());
  }

  /**
   * Converts a principal to a MOAIDPrincipal, i.e. uses relection to copy all
   * data into the resulting principal.
   * 
   * @param principal
   *          the principal
   * 
   * @return the mOAID principal
   */
  public static MOAIDPrincipal convertToMOAIDPrincipal(Principal principal) {
    // A null principal yields null, not an empty MOAIDPrincipal.
    if (principal == null)
      return null;

    // The fields are filled one by one through reflection. The principal's class needs public
    // no-argument getters with exactly these names, but it does not have to implement any MOA
    // type.
    MOAIDPrincipal moaPrincipal = new MOAIDPrincipal(null, null, null);

    try {
      // these throws must crash
      moaPrincipal.setPseudonym((String) principal.getClass().getMethod(
          "getPseudonym", (Class[])null).invoke(principal, (Object[])null));

      moaPrincipal.setPassword((String) principal.getClass().getMethod(
          "getPassword", (Class[])null).invoke(principal, (Object[])null));

      moaPrincipal.setNameIdentifier((String) principal.getClass().getMethod(
          "getNameIdentifier", (Class[])null).
          invoke(principal, (Object[])null));
      moaPrincipal.setAuthority((String) principal.getClass().getMethod(
          "getAuthority", (Class[])null).invoke(principal, (Object[])null));

      // Types are fixed by the casts: getLoginTime must return a Date, getRoles a String[],
      // getSamlAssertion an Element, and all other getters a String.
      moaPrincipal.setLoginTime((Date) principal.getClass().getMethod(
          "getLoginTime", (Class[])null).invoke(principal, (Object[])null));

      // set the Identity
      moaPrincipal.setFamilyName((String) principal.getClass().getMethod(
          "getFamilyName", (Class[])null).invoke(principal, (Object[])null));
      moaPrincipal.setGivenName((String) principal.getClass().getMethod(
          "getGivenName", (Class[])null).invoke(principal, (Object[])null));
      moaPrincipal.setNameQualifier((String) principal.getClass().getMethod(
          "getNameQualifier", (Class[])null).invoke(principal, (Object[])null));
      moaPrincipal.setDateOfBirth((String) principal.getClass().getMethod(
          "getDateOfBirth", (Class[])null).invoke(principal, (Object[])null));
      moaPrincipal.setRoles((String[]) principal.getClass().getMethod(
          "getRoles", (Class[])null).invoke(principal, (Object[])null));
      moaPrincipal.setStatusCode((String) principal.getClass().getMethod(
          "getStatusCode", (Class[])null).invoke(principal, (Object[])null));

      // Add baseId
      moaPrincipal.setBaseId((String) principal.getClass().getMethod(
          "getBaseId", (Class[])null).invoke(principal, (Object[])null));

      // Add samlAssertion
      moaPrincipal.setSamlAssertion((Element) principal.getClass().getMethod(
          "getSamlAssertion", (Class[])null).invoke(principal, (Object[])null));

      // Add bkuURL
      moaPrincipal.setBkuURL((String) principal.getClass().getMethod(
          "getBkuURL", (Class[])null).invoke(principal, (Object[])null));
    } catch (Exception exception) {
      throw new MOAException(exception.getMessage(), exception);
    }

    return moaPrincipal;
  }

  /**
   * Instantiates a new mOA util.
   */
  @SuppressWarnings("unused")
  private MOAUtil() {
  }
}
