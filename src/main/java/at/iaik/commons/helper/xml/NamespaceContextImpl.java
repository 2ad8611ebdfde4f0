package at.iaik.commons.helper.xml;

import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Provides an implementation of the interface javax.xml.namespace.NamespaceContext.
 */
public class NamespaceContextImpl implements NamespaceContext
{

  // prefix --> namespaceURI
  private Hashtable<String, String> hashtablePrefixURI = new Hashtable<String, String>();
  // namespaceURI --> ArrayList with prefixes
  private Hashtable<String, List<String>> hashtableURIPrefix = new Hashtable<String, List<String>>();

  // prefix --> namespace URI of the namespaces added by the user
  private Hashtable<String, String> registeredPrefixes = new Hashtable<String, String>();

  /**
   * Creates a new NamespaceContextImpl.
   */
  public NamespaceContextImpl()
  {
    // xml and xmlns are added with mapped=false. This keeps them out of registeredPrefixes, so
    // getRegisteredPrefixes and toString never list them.
    super();
    // add the 'xml' and 'xmlns' prefix due to the NamespaceContext interface
    // definition
    addNamespace("xml", XMLConstants.XML_NS_URI, false);
    addNamespace("xmlns", XMLConstants.XMLNS_ATTRIBUTE_NS_URI, false);
  }

  /**
   * Creates a new NamespaceContextImpl with one namespace whose prefix and
   * namespace have the given parameters.
   * 
   * @param prefix
   *          the prefix for the namespaceURI
   * @param namespaceURI
   *          the URI to the given prefix
   */
  public NamespaceContextImpl(String prefix, String namespaceURI)
  {
    this();
    // Goes through the public overload, so this namespace counts as registered.
    this.addNamespace(prefix, namespaceURI);
  }

  /**
   * Creates a new NamespaceContextImpl. The DOM Node whose namespaces shall be
   * registered. There is special attention on xmlns:XXX (to add the XXX
   * prefix).
   * 
   * @param node
   *          the node whose namespaces shall be added to this NamespaceContext
   */
  public NamespaceContextImpl(Node node)
  {
    this();
    // getAttributes returns null for nodes that are not elements. Such nodes add nothing beyond
    // xml and xmlns.
    NamedNodeMap attributes = node.getAttributes();

    if(attributes != null)
    {
      for(int i = 0; i < attributes.getLength(); i++)
      {
        Node attributeNode = attributes.item(i);

        if(attributeNode.getNodeType() == Node.ATTRIBUTE_NODE)
        {
          Attr attribute = (Attr)attributeNode;
          String name = attribute.getName();
          String value = attribute.getValue();

          try
          {
            // Each attribute is rebuilt as name="value" and run through the Namespace parser.
            // Attributes whose name does not start with xmlns fail parsing and are skipped. An
            // attribute named xmlns binds the empty prefix.
            Namespace ns = new Namespace(name + "=\"" + value + "\"");
            addNamespace(ns.getPrefix(), ns.getUri());
          }
          catch(IllegalArgumentException e)
          {
            // no namespace as attribute
            // ignore
          }
        }
      }
    }
  }

  /**
   * @return the prefixes Enumeration that has been registered manually.
   */
  public Enumeration<String> getRegisteredPrefixes()
  {
    // Lists only prefixes added with mapped=true. Hashtable enumeration order is unspecified.
    return this.registeredPrefixes.keys();
  }

  /**
   * Adds a namespace in the NamespaceContext.
   * 
   * @param prefix
   *          The prefix that will identify the namespaceURI
   * @param namespaceURI
   *          The URI that will be associated with the prefix
   * @param mapped
   *          If true the namespace will be added to the list of registered
   *          prefixes.
   */
  protected void addNamespace(String prefix, String namespaceURI, boolean mapped)
  {
    // used for getNamespaceURI(prefix); a prefix bound to another URI before leaves its list
    String previousURI = hashtablePrefixURI.put(prefix, namespaceURI);
    if (previousURI != null && !previousURI.equals(namespaceURI)) {
      hashtableURIPrefix.get(previousURI).remove(prefix);
    }

    // mapped namespaces
    if(mapped)
    {
      registeredPrefixes.put(prefix, namespaceURI);
    }

    // used for getPrefixes(namespaceURI)
    List<String> prefixes = hashtableURIPrefix.get(namespaceURI);
    if (prefixes == null) {
      prefixes = new ArrayList<String>();
      hashtableURIPrefix.put(namespaceURI, prefixes);
    }
    if (!prefixes.contains(prefix)) {
      prefixes.add(prefix);
    }
  }

  /**
   * @see #addNamespace(String, String, boolean)
   * 
   * @param prefix
   *          The prefix that will identify the namespaceURI
   * @param namespaceURI
   *          The URI that will be associated with the prefix
   */
  public void addNamespace(String prefix, String namespaceURI)
  {
    addNamespace(prefix, namespaceURI, true);
  }

  /**
   * Get the namespace of a prefix.
   * 
   * @param prefix
   *          The prefix. Cannot be null
   * @return This method returns XMLConstants.NULL_NS_URI ("") if the prefix is
   *         not bound
   * @throws IllegalArgumentException
   *           If parameter is null
   */
  @Override
  public String getNamespaceURI(String prefix)
  {
    if(prefix == null)
    {
      throw new IllegalArgumentException("null prefix provided");
    }
    String namespace = hashtablePrefixURI.get(prefix);

    // An unbound prefix yields "" rather than null, as the NamespaceContext contract requires.
    if(namespace == null)
    {
      // this is the specified value in the
      // NamespaceContext-Interface
      namespace = XMLConstants.NULL_NS_URI;
    }

    return namespace;
  }

  /**
   * Get prefix for namespace URI.
   * 
   * @param namespaceURI
   *          the namespaceURI
   * 
   * @return This method returns the <b>first</b> found prefix for the given
   *         namespaceURI.
   * 
   * @throws IllegalArgumentException
   *           If parameter is null.
   */
  @Override
  public String getPrefix(String namespaceURI)
  {
    if(namespaceURI == null)
    {
      throw new IllegalArgumentException("null namespaceURI provided");
    }

    String prefix = null;

    // get the ArrayList of the namespaceURI
    List<String> prefixList = hashtableURIPrefix.get(namespaceURI);

    if(prefixList != null && !prefixList.isEmpty())
    {
      // Each list holds exactly one prefix, so this is the latest prefix added for the URI. An
      // unbound URI returns null.
      prefix = prefixList.get(0);
    }

    return prefix;
  }

  /**
   * Get all prefixes for namespace URI.
   * 
   * @param namespaceURI
   *          the namespaceURI, which cannot be null
   * 
   * @return an iterator, which contains <b>all</b> the found prefixes for the
   *         given namespace URI as Strings
   * 
   * @throws NullPointerException
   *           when namespaceURI is null
   */
  @Override
  public NamespaceContextIterator getPrefixes(String namespaceURI)
  {
    return new NamespaceContextIterator(getPrefixesAsList(namespaceURI));
  }

  /**
   * Get all prefixes for namespace URI.
   * 
   * @param namespaceURI
   *          the namespaceURI, which cannot be null
   * 
   * @return a List with all prefixes for the given namespace URI
   */
  public List<String> getPrefixesAsList(String namespaceURI)
  {
    // get the ArrayList of the namespaceURI
    List<String> prefixList = hashtableURIPrefix.get(namespaceURI);
    // The internal list itself is returned, so changes a caller makes to it alter later lookups. A
    // null URI throws NullPointerException from Hashtable.get.
    return prefixList != null ? prefixList : new ArrayList<String>();
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    Enumeration<String> prefixes = getRegisteredPrefixes();

    while(prefixes.hasMoreElements())
    {
      String prefix = prefixes.nextElement();
      String nameSpaceURI = getNamespaceURI(prefix);
      // Uses getNamespaceURI, so each entry shows the prefix's current binding. Entries are
      // separated by ", " with no trailing separator.
      buffer.append(XMLUtil.formatNamespace(prefix, nameSpaceURI));

      if(prefixes.hasMoreElements())
      {
        buffer.append(", ");
      }
    }

    return buffer.toString();
  }

}
