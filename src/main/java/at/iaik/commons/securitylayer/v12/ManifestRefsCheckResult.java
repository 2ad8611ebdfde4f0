package at.iaik.commons.securitylayer.v12;

import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.util.XMLUtil;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Represents a &lt;ManifestRefsCheckResult&gt; element.
 * </p>
 */
public class ManifestRefsCheckResult
{
  /** The child element Code. */
  private static final String ELEMENT_CODE = "Code";
  /** The child element Info. */
  private static final String ELEMENT_INFO = "Info";

  /** The status code. */
  private Integer code = null;
  /** The information about the manifest references check result. */
  private ManifestRefsCheckResultInfo info = null;

  /**
   * <p>
   * Creates a new ManifestRefsCheckResult.
   * </p>
   */
  public ManifestRefsCheckResult()
  {
  }

  /**
   * Returns the status code.
   *
   * @return the code.
   */
  public Integer getCode()
  {
    return this.code;
  }

  /**
   * Sets the status code.
   *
   * @param code
   *          the code to set.
   */
  public void setCode(final Integer code)
  {
    this.code = code;
  }

  /**
   * Returns the information about the manifest references check result.
   *
   * @return the info.
   */
  public ManifestRefsCheckResultInfo getInfo()
  {
    return this.info;
  }

  /**
   * Sets the information about the manifest references check result.
   *
   * @param info
   *          the info to set.
   */
  public void setInfo(final ManifestRefsCheckResultInfo info)
  {
    this.info = info;
  }

  /**
   * <p>
   * Parses a document and returns an equivalent {@link ManifestRefsCheckResult}
   * object.
   * </p>
   *
   * @param doc
   *          the document to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ManifestRefsCheckResult} object.
   *
   * @throws SecurityLayerException
   *           if parsing fails
   */
  public static ManifestRefsCheckResult parse(final Document doc)
      throws SecurityLayerException
  {
    if (doc == null)
    {
      // A null document raises NullPointerException, not SecurityLayerException.
      throw new NullPointerException("Document must not be null.");
    }

    return parse(doc.getDocumentElement());
  }

  /**
   * <p>
   * Parses a node and returns an equivalent {@link ManifestRefsCheckResult}
   * object.
   * </p>
   *
   * @param node
   *          the node to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ManifestRefsCheckResult} object.
   *
   * @throws SecurityLayerException
   *           if parsing fails
   */
  public static ManifestRefsCheckResult parse(final Node node)
      throws SecurityLayerException
  {
    if (node == null)
    {
      throw new NullPointerException("Node must not be null.");
    }

    // Only the namespace is checked here. The local name of the node is not compared with
    // ManifestRefsCheckResult.
    if (!Constants.SECURITY_LAYER_12_NAMESPACE_URI.equals(node.getNamespaceURI()))
    {
      throw new SecurityLayerException("Namespace \"" +
          Constants.SECURITY_LAYER_12_NAMESPACE_URI + "\" expected.");
    }

    return parseManifestRefsCheckResult(node);
  }

  /**
   * <p>
   * Get a new instance of {@link ManifestRefsCheckResult} from a node
   * representing &lt;ManifestRefsCheckResult&gt;.
   * </p>
   *
   * @param node
   *          the node to be parsed.
   *
   * @return the new ManifestRefsCheckResult instance
   *
   * @throws SecurityLayerException
   *           if the specified node does not represent an instance of
   *           ManifestRefsCheckResult.
   */
  private static ManifestRefsCheckResult parseManifestRefsCheckResult(final Node node)
      throws SecurityLayerException
  {
    final ManifestRefsCheckResult manifestRefsCheckResult = new ManifestRefsCheckResult();

    // The child steps use the prefix "sl12", bound to the 1.2 namespace on a namespace node of its
    // own, so the node may have any prefix or none (a default namespace).
    final Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:" + Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX,
        Constants.SECURITY_LAYER_12_NAMESPACE_URI);
    final String prefix = Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX + ":";

    try
    {
      // code
      NodeList nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_CODE, nsNode);

      // Code is mandatory and must occur exactly once among the direct children.
      if (nodeList.getLength() != 1)
      {
        throw new SecurityLayerException("There has to be one single node \"" + prefix + ELEMENT_CODE + "\".");
      }

      // The text is not trimmed, so surrounding whitespace causes a NumberFormatException. It is
      // wrapped below.
      manifestRefsCheckResult.setCode(Integer.parseInt(nodeList.item(0).getTextContent()));

      // info
      nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_INFO, nsNode);

      // Unlike ReferencesCheckResult, Info is mandatory here and must occur exactly once.
      if (nodeList.getLength() != 1)
      {
        throw new SecurityLayerException("There has to be one single node \"" + prefix + ELEMENT_INFO + "\".");
      }

      // Info is parsed by ManifestRefsCheckResultInfo, which again requires the 1.2 namespace and
      // a leading ReferringSigReference.
      manifestRefsCheckResult.setInfo(ManifestRefsCheckResultInfo.parse(nodeList.item(0)));

      return manifestRefsCheckResult;
    }
    catch (TransformerException e)
    {
      throw new SecurityLayerException(e);
    }
    catch (final NumberFormatException e)
    {
      throw new SecurityLayerException(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    final StringBuffer buffer = new StringBuffer();

    // Unset fields print as "null".
    buffer.append("code = ").append(this.code);
    buffer.append(", info = ").append(this.info);

    return buffer.toString();
  }
}
