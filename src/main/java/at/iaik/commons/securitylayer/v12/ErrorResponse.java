package at.iaik.commons.securitylayer.v12;

import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Represents the error response document.
 * </p>
 */
public class ErrorResponse
{
  /** The Logger for this class. */
  private final static Logger LOG = Logger.getLogger(ErrorResponse.class);

  /** The qualified name of the child element &lt;ErrorResponse&gt;. */
  public static final String QN_ERROR_RESPONSE = "ErrorResponse";

  /** The name of the child element &lt;ErrorCode&gt;. */
  public static final String QN_ERROR_CODE = "ErrorCode";

  /** The name of the child element &lt;Info&gt;. */
  public static final String QN_INFO = "Info";

  /** The error code. */
  private int errorCode = Integer.MIN_VALUE;

  /** The error info. */
  private String info = "Unklassifizierter Fehler.";

  /**
   * Instantiates a new error response.
   */
  protected ErrorResponse()
  {
    // called by parse(...)
  }

  /**
   * Instantiates a new error response with the specified error code and error
   * message.
   *
   * @param errorCode
   *          the error code
   * @param info
   *          the error info
   */
  protected ErrorResponse(final int errorCode, final String info)
  {
    // Runs the no-argument constructor first, then overwrites both defaults.
    this();

    this.errorCode = errorCode;
    this.info = info;
  }

  /**
   * Gets the error code.
   *
   * @return the error code
   */
  public int getErrorCode()
  {
    return this.errorCode;
  }

  /**
   * Gets the error info.
   *
   * @return the error info
   */
  public String getInfo()
  {
    return this.info;
  }

  /**
   * <p>
   * Parses the specified element.
   * </p>
   *
   * @param element
   *          the element
   *
   * @return the error response (must not be <code>null</code>)
   *
   * @throws SecurityLayerException
   */
  public static ErrorResponse parse(final Element element)
      throws SecurityLayerException
  {
    LOG.debug("Parsing " + ErrorResponse.class.getSimpleName() + "...");

    MiscUtil.assertNotNull(element, "Element");
    // The namespace must equal the Security Layer 1.2 URI exactly. A null namespace from a
    // non-namespace-aware DOM does not match.
    MiscUtil.assertEqual(element.getNamespaceURI(),
        Constants.SECURITY_LAYER_12_NAMESPACE_URI,
        new SecurityLayerException("Namespace \"" +
            element.getNamespaceURI() + "\" does not match \"" +
            Constants.SECURITY_LAYER_12_NAMESPACE_URI + "\"."));
    // The local name is compared without the prefix, so any prefix bound to the 1.2 namespace is
    // accepted.
    MiscUtil.assertEqual(element.getLocalName(),
        ErrorResponse.QN_ERROR_RESPONSE, new SecurityLayerException(
            "Unable to find Element \"" + ErrorResponse.QN_ERROR_RESPONSE +
                "\"."));

    final ErrorResponse errorResponse = new ErrorResponse();
    // The child steps use the prefix "sl12", bound to the 1.2 namespace on a namespace node of its
    // own, so the element may have any prefix or none (a default namespace).
    final Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:" + Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX,
        Constants.SECURITY_LAYER_12_NAMESPACE_URI);
    final String prefix = Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX + ":";

    try
    {
      // error code
      final Node errorCodeNode = XPathAPI.selectSingleNode(element, prefix +
          ErrorResponse.QN_ERROR_CODE + "/text()", nsNode);

      // An ErrorCode that is absent or has no text yields no text node and is rejected.
      if (errorCodeNode == null)
      {
        throw new SecurityLayerException(
            "Unable to find error code node <" + prefix +
                ErrorResponse.QN_ERROR_CODE + ">.");
      }

      int errorCode = -1;

      try
      {
        // The text is not trimmed. Whitespace around the digits causes a NumberFormatException,
        // which is rethrown as SecurityLayerException.
        errorCode = Integer.parseInt(errorCodeNode.getNodeValue());
        LOG.debug("Found error code " + errorCode + ".");
        errorResponse.errorCode = errorCode;
      }
      catch (final NumberFormatException nfe)
      {
        throw new SecurityLayerException("Error parsing error code \"" +
            errorCodeNode.getNodeValue() + ".\"");
      }

      // info
      final Node errorTextNode = XPathAPI.selectSingleNode(element, prefix +
          ErrorResponse.QN_INFO + "/text()", nsNode);

      // A missing or empty Info keeps the default text "Unklassifizierter Fehler.". A present Info
      // is trimmed.
      if ((errorTextNode != null) && (errorTextNode.getNodeValue() != null))
      {
        errorResponse.info = MiscUtil.trim(errorTextNode.getNodeValue());
      }
      else
      {
        LOG.debug("No or empty node Info.");
      }
    }
    catch (TransformerException e)
    {
      // XPath evaluation errors surface as SecurityLayerException, like all other parse failures.
      throw new SecurityLayerException(e);
    }

    return errorResponse;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    final StringBuffer buffer = new StringBuffer();

    buffer.append(ErrorResponse.class.getSimpleName()).append(
        " (error code ").append(this.errorCode).append(", \"").append(
        this.info).append("\")");

    return buffer.toString();
  }
}
