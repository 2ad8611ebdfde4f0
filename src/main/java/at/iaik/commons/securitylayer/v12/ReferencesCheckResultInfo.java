package at.iaik.commons.securitylayer.v12;

import at.iaik.commons.securitylayer.SecurityLayerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Represents a &lt;Info&gt; element.
 * </p>
 */
public class ReferencesCheckResultInfo
{
  /** The child element FailedReference. */
  private static final String ELEMENT_FAILED_REFERENCE = "FailedReference";

  // the references that weren't valid
  /** The failed references. */
  private List<Integer> failedReferences = new ArrayList<Integer>(0);
  // some other information
  /** The other. */
  private String other = new String();

  /**
   * Returns the references that weren't valid.
   *
   * @return the failedReferences.
   */
  public List<Integer> getFailedReferences()
  {
    // The live list is returned, not a copy, so changes by the caller show up in this object.
    return this.failedReferences;
  }

  /**
   * Sets the references that weren't valid.
   *
   * @param failedReferences
   *          the failedReferences to set.
   */
  public void setFailedReferences(final List<Integer> failedReferences)
  {
    this.failedReferences = failedReferences;
  }

  /**
   * Some additional information.
   *
   * @return the other.
   */
  public String getOther()
  {
    return this.other;
  }

  /**
   * Sets some additional information.
   *
   * @param other
   *          the other to set.
   */
  public void setOther(final String other)
  {
    this.other = other;
  }

  /**
   * <p>
   * Parses a document and returns an equivalent {@link ReferencesCheckResultInfo} object.
   * </p>
   *
   * @param doc
   *          the document to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ReferencesCheckResultInfo} object.
   *
   * @throws SecurityLayerException if parsing fails
   */
  public static ReferencesCheckResultInfo parse(final Document doc)
      throws SecurityLayerException
  {
    if (doc == null)
    {
      throw new NullPointerException("Document must not be null.");
    }

    return parse(doc.getDocumentElement());
  }

  /**
   * <p>
   * Parses a node and returns an equivalent {@link ReferencesCheckResultInfo} object.
   * </p>
   *
   * @param node
   *          the node to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ReferencesCheckResultInfo} object.
   *
   * @throws SecurityLayerException if parsing fails
   */
  public static ReferencesCheckResultInfo parse(final Node node)
      throws SecurityLayerException
  {
    if (node == null)
    {
      throw new NullPointerException("Node must not be null.");
    }

    // Only the namespace of the node is checked, not its local name.
    if (!Constants.SECURITY_LAYER_12_NAMESPACE_URI.equals(node.getNamespaceURI()))
    {
      throw new SecurityLayerException("Namespace \"" +
          Constants.SECURITY_LAYER_12_NAMESPACE_URI + "\" expected.");
    }

    return parseReferencesCheckResultInfo(node);
  }

  /**
   * <p>
   * Get a new instance of {@link ReferencesCheckResultInfo} from a node representing &lt;Info&gt;.
   * </p>
   *
   * @param node the node to be parsed.
   *
   * @return the new ReferencesCheckResultInfo instance
   *
   * @throws SecurityLayerException if the specified node does not represent an instance of ReferencesCheckResultInfo.
   */
  private static ReferencesCheckResultInfo parseReferencesCheckResultInfo(final Node node)
      throws SecurityLayerException
  {
    final ReferencesCheckResultInfo referencesCheckResultInfo = new ReferencesCheckResultInfo();

    // FailedReference elements are collected only while they come first; only whitespace may
    // stand before and between them.
    final NodeList nodeList = node.getChildNodes();

    int i = 0;

    // getting the child elements FailedReference (zero or more), and the whitespace between them
    while (i < nodeList.getLength() &&
        (Constants.SECURITY_LAYER_12_NAMESPACE_URI.equals(nodeList.item(i).getNamespaceURI()) ||
            (nodeList.item(i).getNodeType() == Node.TEXT_NODE && nodeList.item(i).getNodeValue().trim().length() == 0)))
    {
      // current node
      Node currentNode = nodeList.item(i);

      // The index is advanced before the element is checked, so an unexpected element ends parsing
      // with the index already past it.
      i++;

      if (currentNode.getNodeType() == Node.TEXT_NODE)
      {
        // whitespace, such as the indentation of the elements
        continue;
      }

      final String localName = currentNode.getLocalName();

      if (ELEMENT_FAILED_REFERENCE.equals(localName))
      {
        // found a FailedReference element
        try
        {
          // The text is not trimmed, so whitespace around the number fails parsing.
          referencesCheckResultInfo.failedReferences.add(Integer.parseInt(currentNode.getTextContent()));
        }
        catch (final NumberFormatException e)
        {
          // reference is not a number --> fail
          throw new SecurityLayerException(e);
        }
      }
      else
      {
        // any other element is fatal
        throw new SecurityLayerException("Unexpected node \"" + localName + "\" found.");
      }
    }

    // getting the additional information
    final StringBuffer buffer = new StringBuffer();

    // All remaining children contribute their text content, elements included.
    while (i < nodeList.getLength())
    {
      buffer.append(nodeList.item(i).getTextContent());
      i++;
    }

    // Surrounding whitespace is trimmed. An Info with no trailing text gives the empty string, not
    // null.
    referencesCheckResultInfo.other = buffer.toString().trim();

    return referencesCheckResultInfo;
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

    // The failedReferences part and its separator are left out when the list is empty. For
    // example, failures 2 and 5 print "failedReferences = [2, 5], other = """.
    if (this.failedReferences.size() > 0)
    {
      buffer.append("failedReferences = ").append(Arrays.toString(this.failedReferences.toArray(new Integer[this.failedReferences.size()])));
      buffer.append(", ");
    }
    buffer.append("other = \"").append(this.other).append("\"");

    return buffer.toString();
  }
}
