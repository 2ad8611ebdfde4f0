package at.iaik.commons.helper.xml;

import at.iaik.commons.util.MiscUtil;

import org.apache.log4j.Logger;

/**
 * Class representation of a namespace declaration.
 */
public class Namespace {

  /**
   * Define a Log4j Logger instance.
   */
  private Logger log = Logger.getLogger(getClass());

  /**
   * Namespace prefix.
   */
  private String prefix;

  /**
   * Namespace URI.
   */
  private String uri;

  /**
   * Default error message if non matching prefix format has been provided.
   */
  private static final String DEFAULT_ERROR_MESSAGE = "XML namespace declaration does not satisfy format 'xmlns[:prefix]=\"uri\"'.";

  /**
   * Create a new namespace declaration object that holds the prefix and URI
   * information of the given namespace definition.
   * 
   * @param prefix
   *          Namespace prefix
   * @param uri
   *          Namespace uri
   */
  public Namespace(String prefix, String uri) {
    super();

    // Only null is rejected here. An empty prefix is accepted and stands for the default
    // namespace, as in xmlns="uri".
    if (prefix == null) {
      throw new NullPointerException("Prefix must not be null.");
    }
    if (uri == null) {
      throw new NullPointerException("Uri must not be null.");
    }

    this.prefix = prefix;
    this.uri = uri;
  }

  /**
   * Convenience method to format the namespace represented by the given prefix
   * and uri.
   * 
   * @param prefix
   *          Namespace prefix
   * @param uri
   *          Namespace uri
   * @return The namespace declaration representing the namespace of the
   *         provided prefix and URI.
   */
  public static String formatNamespace(String prefix, String uri) {
    // Example: formatNamespace("ds", "urn:x") gives xmlns:ds="urn:x". If MiscUtil.isNotEmpty
    // rejects the prefix, the ":prefix" part is left out. A null uri is appended as the text
    // "null".
    StringBuffer buffer = new StringBuffer("xmlns");

    if (MiscUtil.isNotEmpty(prefix)) {
      buffer.append(":").append(prefix);
    }

    buffer.append("=\"").append(uri).append("\"");

    return buffer.toString();
  }

  /**
   * Create a new namespace declaration object that holds the prefix and URI
   * information of the given namespace definition. The definition has to be a
   * valid namespace declaration format.
   * 
   * @param xmlNamespaceDeclaration
   *          Valid XML Namespace declaration definition (i.e.
   *          'xmlns:prefix="uri"')
   */
  public Namespace(String xmlNamespaceDeclaration) {
    super();

    if (xmlNamespaceDeclaration == null) {
      throw new NullPointerException("XML namespace declaration must not be null.");
    }
    if ("".equals(xmlNamespaceDeclaration)) {
      throw new IllegalArgumentException("XML namespace declaration must not be empty.");
    }

    // The split is at the first '=', so any '=' inside the quoted URI stays in valuePart. Example:
    // xmlns:a="u?b=1" gives namePart xmlns:a and valuePart "u?b=1" with its quotes.
    int split = xmlNamespaceDeclaration.indexOf("=");

    if (split == -1) {
      throw new IllegalArgumentException(DEFAULT_ERROR_MESSAGE);
    }

    String namePart = xmlNamespaceDeclaration.substring(0, split);
    String valuePart = xmlNamespaceDeclaration.substring(split + 1, xmlNamespaceDeclaration.length());

    parse(namePart, valuePart);
  }

  /**
   * Extract the prefix and URI of a namespace declaration.
   * 
   * @param namePart
   *          the part declaring attribute name 'xmlns[:prefix]'
   * @param valuePart
   *          the part declaring the namespace value
   * @throws IllegalArgumentException
   *           Thrown if the passed namespace declaration does not satisfy the
   *           format 'xmlns[:prefix]="uri"'
   */
  private void parse(String namePart, String valuePart) {
    // The prefix is parsed before the URI. If parseUri throws, the exception leaves the
    // constructor and the half-filled object is never returned.
    parsePrefix(namePart);
    parseUri(valuePart);
  }

  /**
   * Extract the prefix of a namespace declaration.
   * 
   * @param namePart
   *          the part declaring attribute name 'xmlns[:prefix]'
   * @throws IllegalArgumentException
   *           Thrown if the passed namespace declaration does not satisfy the
   *           format 'xmlns[:prefix]'
   */
  private void parsePrefix(String namePart) {
    // namePart must not be empty and must start with 'xmlns'
    if ("".equals(namePart) || !namePart.startsWith("xmlns")) {
      throw new IllegalArgumentException(DEFAULT_ERROR_MESSAGE);
    }

    // Everything after the first ':' becomes the prefix. "xmlns:" therefore yields an empty
    // prefix, the same as plain "xmlns".
    int prefixStart = namePart.indexOf(":");

    if (prefixStart != -1) {
      this.prefix = namePart.substring(prefixStart + 1);
    } else {
      if ("xmlns".equals(namePart)) {
        // Empty prefix (i.e. xmlns="uri")
        this.prefix = "";
      } else {
        throw new IllegalArgumentException(DEFAULT_ERROR_MESSAGE);
      }
    }
  }

  /**
   * Extract the URI of a namespace declaration.
   * 
   * @param valuePart
   *          the part declaring the namespace value
   * @throws IllegalArgumentException
   *           Thrown if the passed namespace declaration value part does not
   *           satisfy the required format
   */
  private void parseUri(String valuePart) {
    // There must be at least two quotes (either ' or ") and at least
    // one character within them
    if (valuePart.length() >= 3) {
      char start = valuePart.charAt(0);
      char stop = valuePart.charAt(valuePart.length() - 1);

      // The opening and closing quotes are checked independently, so mixed quotes such as "uri'
      // are accepted.
      if ((start == '"' || start == '\'') && (stop == '"' || stop == '\'')) {
        this.uri = valuePart.substring(1, valuePart.length() - 1);
      } else {
        throw new IllegalArgumentException(DEFAULT_ERROR_MESSAGE);
      }
    } else {
      throw new IllegalArgumentException(DEFAULT_ERROR_MESSAGE);
    }
  }

  /**
   * Get prefix of namespace.
   * 
   * @return Namespace prefix
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * Set prefix of namespace.
   * 
   * @param prefix
   *          Namespace prefix
   */
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Get URI of namespace.
   * 
   * @return Namespace URI
   */
  public String getUri() {
    return uri;
  }

  /**
   * Set URI of namespace.
   * 
   * @param uri
   *          Namespace URI
   */
  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * Get the appropriate namespace declaration string retrofitting the current
   * namespace object prefix and uri values.<br>
   * <i>Example: xmlns:prefix="uri"</i>
   * 
   * @return The namespace declaration representing the namespace definition of
   *         the current Namespace instance
   */
  @Override
  public String toString() {
    // The setters accept null, so toString checks for missing values and returns a message instead
    // of throwing. An empty prefix is still valid here.
    if (MiscUtil.isAnyNull(uri, prefix) || "".equals(uri)) {
      return "Namespace not correctly set. Both prefix and uri are required.";
    }

    return formatNamespace(prefix, uri);
  }
}
