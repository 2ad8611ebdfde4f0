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
public class ManifestRefsCheckResultInfo
{
  /** The child element ReferringSigReference. */
  private static final String ELEMENT_REFERRING_SIG_REFERENCE = "ReferringSigReference";
  /** The child element FailedReference. */
  private static final String ELEMENT_FAILED_REFERENCE = "FailedReference";

  // the references that weren't valid
  /** The failed references. */
  private List<Integer> failedReferences = new ArrayList<Integer>(0);
  // the sig reference of the signature that referred to the references
  /** The referring sig reference. */
  private Integer referringSigReference;
  // some other information
  /** The other. */
  private String other = new String();

  /**
   * Creates a new ManifestRefsCheckResultInfo.
   */
  public ManifestRefsCheckResultInfo()
  {
    // The reference stays null until parsing finds a ReferringSigReference. Parsing fails if there
    // is none.
    this.referringSigReference = null;
  }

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
   * Returns the sig reference of the signature that referred to the references.
   *
   * @return the referringSigReference.
   */
  public Integer getReferringSigReference()
  {
    return this.referringSigReference;
  }

  /**
   * Sets the sig reference of the signature that referred to the references.
   *
   * @param referringSigReference
   *          the referringSigReference to set.
   */
  public void setReferringSigReference(final Integer referringSigReference)
  {
    this.referringSigReference = referringSigReference;
  }

  /**
   * <p>
   * Parses a document and returns an equivalent {@link ManifestRefsCheckResultInfo} object.
   * </p>
   *
   * @param doc the document to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ManifestRefsCheckResultInfo} object.
   *
   * @throws SecurityLayerException if parsing fails
   */
  public static ManifestRefsCheckResultInfo parse(final Document doc)
      throws SecurityLayerException
  {
    if (doc == null)
    {
      throw new NullPointerException("Document must not be null.");
    }

    // A null document raises NullPointerException, not SecurityLayerException.
    return parse(doc.getDocumentElement());
  }

  /**
   * <p>
   * Parses a node and returns an equivalent {@link ManifestRefsCheckResultInfo} object.
   * </p>
   *
   * @param node the node to be parsed (must not be <code>null</code>).
   *
   * @return the {@link ManifestRefsCheckResultInfo} object.
   *
   * @throws SecurityLayerException if parsing fails
   */
  public static ManifestRefsCheckResultInfo parse(final Node node)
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

    return parseManifestRefsCheckResultInfo(node);
  }

  /**
   * <p>
   * Get a new instance of {@link ManifestRefsCheckResultInfo} from a node representing &lt;Info&gt;.
   * </p>
   *
   * @param node the node to be parsed.
   *
   * @return the new ManifestRefsCheckResultInfo instance
   *
   * @throws SecurityLayerException if the specified node does not represent an instance of ManifestRefsCheckResultInfo.
   */
  private static ManifestRefsCheckResultInfo parseManifestRefsCheckResultInfo(final Node node)
      throws SecurityLayerException
  {
    final ManifestRefsCheckResultInfo manifestRefsCheckResultInfo = new ManifestRefsCheckResultInfo();

    // Children are read strictly in document order: leading text, then ReferringSigReference, then
    // FailedReference elements, then free text.
    final NodeList nodeList = node.getChildNodes();

    int i = 0;

    // error message used in case of an exception
    String notExpectedMessage = null;

    // skipping text nodes before the child element ReferringSigReference
    while (i < nodeList.getLength() && (nodeList.item(i).getNodeType() == Node.TEXT_NODE))
    {
      // Only text nodes are skipped here. A leading comment or processing instruction stops the
      // loop and then fails the ReferringSigReference check.
      i++;
    }

    // getting the child element ReferringSigReference
    Node currentNode = nodeList.item(i);

    // When every child is text, i equals the length and item(i) returns null. The null check then
    // turns this into the "expected" failure.
    if ((currentNode != null) &&
        ELEMENT_REFERRING_SIG_REFERENCE.equals(currentNode.getLocalName()) &&
        Constants.SECURITY_LAYER_12_NAMESPACE_URI.equals(currentNode.getNamespaceURI()))
    {
      // current node is the ReferringSigReference element
      try
      {
        // The text is not trimmed, so whitespace around the number fails parsing.
        manifestRefsCheckResultInfo.referringSigReference = Integer.parseInt(currentNode.getTextContent());
        i++;
      }
      catch (final NumberFormatException e)
      {
        // reference is not a number --> fail
        throw new SecurityLayerException(e);
      }
    }
    else
    {
      // node ReferringSigReference is missing --> fail
      notExpectedMessage = "Node \"" + ELEMENT_REFERRING_SIG_REFERENCE + "\" expected.";

      throw new SecurityLayerException(notExpectedMessage);
    }

    // getting the child elements FailedReference (zero or more), and the whitespace between them
    while (i < nodeList.getLength() &&
        (Constants.SECURITY_LAYER_12_NAMESPACE_URI.equals(nodeList.item(i).getNamespaceURI()) ||
            (nodeList.item(i).getNodeType() == Node.TEXT_NODE && nodeList.item(i).getNodeValue().trim().length() == 0)))
    {
      // current node
      currentNode = nodeList.item(i);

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
          manifestRefsCheckResultInfo.failedReferences.add(Integer.parseInt(currentNode.getTextContent()));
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

    // Surrounding whitespace is trimmed. When no text follows, other is the empty string, not
    // null.
    manifestRefsCheckResultInfo.other = buffer.toString().trim();

    return manifestRefsCheckResultInfo;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    final StringBuffer buffer = new StringBuffer();

    buffer.append("referringSigReference = ").append(this.referringSigReference);
    // The failedReferences part is left out when the list is empty. For example, reference 1 with
    // no failures prints "referringSigReference = 1, other = """.
    if (this.failedReferences.size() > 0)
    {
      buffer.append(", failedReferences = ").append(Arrays.toString(this.failedReferences.toArray(new Integer[this.failedReferences.size()])));
    }
    buffer.append(", other = \"").append(this.other).append("\"");

    return buffer.toString();
  }
}
