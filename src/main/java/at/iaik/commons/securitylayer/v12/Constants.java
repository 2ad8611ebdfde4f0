package at.iaik.commons.securitylayer.v12;

/**
 * <p>
 * Constants for Security Layer 1.2.
 * </p>
 */
public class Constants
{
  /** The Constant SECURITY_LAYER_12_NAMESPACE_URI. */
  public static final String SECURITY_LAYER_12_NAMESPACE_URI = "http://www.buergerkarte.at/namespaces/securitylayer/1.2#";

  /** The Constant SECURITY_LAYER_12_NAMESPACE_PREFIX. */
  public static final String SECURITY_LAYER_12_NAMESPACE_PREFIX = "sl12";

  /** The local name of the CreateXMLSignatureResponseElement. */
  public static final String CREATE_XML_SIGNATURE_RESPONSE = "CreateXMLSignatureResponse";

}
