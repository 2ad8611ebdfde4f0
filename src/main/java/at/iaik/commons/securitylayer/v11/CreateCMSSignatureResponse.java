package at.iaik.commons.securitylayer.v11;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import javax.xml.namespace.NamespaceContext;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Represents a CreateCMSSignatureResponse element.
 * </p>
 */
public class CreateCMSSignatureResponse
{
  /** The Constant NAMESPACE. */
  private static final String NAMESPACE = "http://www.buergerkarte.at/namespaces/securitylayer/20020225#";

  /** The CMS signature. */
  private byte[] cmsSignature = null;

  /**
   * <p>
   * Parses the specified elements.
   * </p>
   *
   * @param rootElement
   *          the root element
   * @param namespace
   *          the namespace (uses {@link #NAMESPACE} if <code>null</code> or empty)
   *
   * @throws SecurityLayerException
   */
  protected void parse(final Element rootElement, final String namespace)
      throws SecurityLayerException
  {
    MiscUtil.assertNotNull(rootElement, "Root element");

    // The result is held locally and stored in the field only after every check passes, so a
    // failed parse never leaves a partly set signature.
    byte[] cmsSignature = null;
    // A null or empty namespace falls back to the same URI as NAMESPACE. The prefix "sl" exists
    // only for this XPath and need not match the prefix used in the document.
    final NamespaceContext ns = new NamespaceContextImpl("sl",
        MiscUtil.isNotEmpty(namespace) ? namespace
            : "http://www.buergerkarte.at/namespaces/securitylayer/20020225#");

    // The path is absolute, so it is resolved from the document root, not from rootElement. It
    // matches only when the document element is CreateCMSSignatureResponse.
    final NodeList nodeList = XMLUtil.evaluateXPathExpression(rootElement, ns,
        "/sl:CreateCMSSignatureResponse/sl:CMSSignature/text()");

    // Both a missing value and several text children are rejected. A value split into more than
    // one text node also counts as several.
    if (nodeList.getLength() != 1)
    {
      throw new SecurityLayerException(
          "Exactly one single node \"CMSSignature\" was expected.");
    }

    final Node node = nodeList.item(0);

    if (node.getNodeType() != Node.TEXT_NODE)
    {
      throw new SecurityLayerException(
          "Unable to find text node for \"CMSSignature\".");
    }

    final String base64Signature = node.getTextContent();

    if (MiscUtil.isEmpty(base64Signature))
    {
      throw new SecurityLayerException(
          "Unable to find content of \"CMSSignature\".");
    }

    try
    {
      // Base64 decoding failures are wrapped below as SecurityLayerException.
      cmsSignature = Util.Base64Decode(base64Signature.getBytes());
    }
    catch (final Base64Exception e)
    {
      throw new SecurityLayerException(e);
    }

    this.cmsSignature = cmsSignature;
  }

  /**
   * <p>
   * Instantiates a new creates the cms signature response.
   * </p>
   *
   * @param rootElement
   *          the root element
   *
   * @throws SecurityLayerException
   *           if parsing fails
   */
  public CreateCMSSignatureResponse(final Element rootElement)
      throws SecurityLayerException
  {
    parse(rootElement, NAMESPACE);
  }

  /**
   * <p>
   * Instantiates a new creates the cms signature response.
   * </p>
   *
   * @param document
   *          the document
   *
   * @throws SecurityLayerException
   *           if parsing fails
   */
  public CreateCMSSignatureResponse(final Document document)
      throws SecurityLayerException
  {
    this(document.getDocumentElement());
  }

  /**
   * <p>
   * Gets the CMS signature.
   * </p>
   *
   * @return the CMS signature
   */
  public byte[] getCmsSignature()
  {
    return this.cmsSignature;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // The signature is shown re-encoded as Base64. It stays null when no signature was parsed.
    return new ToStringBuilder(this).append("CMSSignature",
        (this.cmsSignature != null) ? Util.toBase64String(this.cmsSignature)
            : null).toString();
  }
}
