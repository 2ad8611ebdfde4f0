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
 * <p>Represents a &lt;ReferencesCheckResult&gt; element.</p>
 *
 */
public class ReferencesCheckResult
{
  /** The child element Code. */
  private static final String ELEMENT_CODE = "Code";
  /** The child element Info. */
  private static final String ELEMENT_INFO = "Info";

  /** The status code. */
  private Integer code = null;
  /** The information about the references check result.*/
  private ReferencesCheckResultInfo info = null;

  /**
   * <p>Creates a new ReferencesCheckResult.</p>
   */
  public ReferencesCheckResult()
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
   * @param code the code to set.
   */
  public void setCode(final Integer code)
  {
    this.code = code;
  }

  /**
   * Returns the information about the references check result.
   *
   * @return the info.
   */
  public ReferencesCheckResultInfo getInfo()
  {
    return this.info;
  }

  /**
   * Sets the information about the references check result.
   *
   * @param info the info to set.
   */
  public void setInfo(final ReferencesCheckResultInfo info)
  {
    this.info = info;
  }

  /**
   * <p>Parses a document and returns an equivalent {@link ReferencesCheckResult} object.</p>
   *
   * @param doc the document to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ReferencesCheckResult} object.
   *
   * @throws SecurityLayerException if parsing fails
   */
  public static ReferencesCheckResult parse(final Document doc) throws SecurityLayerException
  {
    if (doc == null)
    {
      throw new NullPointerException("Document must not be null.");
    }

    // A null document raises NullPointerException, not SecurityLayerException.
    return parse(doc.getDocumentElement());
  }

  /**
   * <p>Parses a node and returns an equivalent {@link ReferencesCheckResult} object.</p>
   *
   * @param node the node to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ReferencesCheckResult} object.
   *
   * @throws SecurityLayerException if parsing fails
   */
  public static ReferencesCheckResult parse(final Node node) throws SecurityLayerException
  {
    if (node == null)
    {
      throw new NullPointerException("Node must not be null.");
    }

    // Only the namespace is checked. The local name of the node is not compared with
    // ReferencesCheckResult.
    if (!Constants.SECURITY_LAYER_12_NAMESPACE_URI.equals(node.getNamespaceURI()))
    {
      throw new SecurityLayerException("Namespace \"" + Constants.SECURITY_LAYER_12_NAMESPACE_URI +
          "\" expected.");
    }

    return parseReferencesCheckResult(node);
  }


  /**
   * <p>Get a new instance of {@link ReferencesCheckResult} from a node representing &lt;ReferencesCheckResult&gt;.</p>
   *
   * @param node the node to be parsed.
   *
   * @return the new ReferencesCheckResult instance
   *
   * @throws SecurityLayerException if the specified node does not represent an instance of ReferencesCheckResult.
   */
  private static ReferencesCheckResult parseReferencesCheckResult(final Node node) throws SecurityLayerException
  {
    final ReferencesCheckResult referencesCheckResult = new ReferencesCheckResult();

    // The child steps use the prefix "sl12", bound to the 1.2 namespace on a namespace node of its
    // own, so the node may have any prefix or none (a default namespace).
    final Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:" + Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX,
        Constants.SECURITY_LAYER_12_NAMESPACE_URI);
    final String prefix = Constants.SECURITY_LAYER_12_NAMESPACE_PREFIX + ":";

    try
    {
      // code
      NodeList nodeList =
        XPathAPI.selectNodeList(node, prefix + ELEMENT_CODE, nsNode);

      // Code is mandatory and must occur exactly once among the direct children.
      if (nodeList.getLength() != 1)
      {
        throw new SecurityLayerException("There has to be one single node \"" + prefix +
            ELEMENT_CODE + "\".");
      }

      // The text is not trimmed, so surrounding whitespace causes a NumberFormatException. It is
      // wrapped below.
      referencesCheckResult.setCode(Integer.parseInt(nodeList.item(0).getTextContent()));

      // info
      nodeList = XPathAPI.selectNodeList(node, prefix + ELEMENT_INFO, nsNode);

      // Info is optional. With zero matches info stays null, one match is parsed, and more than
      // one is rejected.
      if (nodeList.getLength()==1)
      {
        referencesCheckResult.setInfo(ReferencesCheckResultInfo.parse(nodeList.item(0)));
      }
      else if (nodeList.getLength()>1)
      {
        throw new SecurityLayerException("There is more than one single node \"" + prefix +
            ELEMENT_INFO + "\".");
      }

      return referencesCheckResult;
    }
    catch (TransformerException e)
    {
      // XPath addressing failed --> fail
      throw new SecurityLayerException(e);
    }
    catch (final NumberFormatException e)
    {
      // code is not a number --> fail
      throw new SecurityLayerException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    final StringBuffer buffer = new StringBuffer();

    buffer.append("code = ").append(this.code);
    // A missing Info prints as "info = null".
    buffer.append(", info = ").append(this.info);

    return buffer.toString();
  }
}
