package at.iaik.commons.securitylayer.v12;

import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.util.MiscUtil;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * <p>
 * Represents a &lt;InfoboxUpdateResponse&gt; element.
 * </p>
 */
public class InfoboxUpdateResponse
{
  /** The Logger for this class. */
  private final static Logger LOG = Logger.getLogger(InfoboxUpdateResponse.class);

  /** The qualified name of the child element &lt;InfoboxUpdateResponse&gt;. */
  public static final String QN_RESPONSE = "InfoboxUpdateResponse";

  /**
   * Instantiates a new InfoboxUpdateResponse.
   */
  protected InfoboxUpdateResponse()
  {
    // called by parse(...)
  }

  /**
   * <p>
   * Parses the specified element.
   * </p>
   *
   * @param element
   *          the element (must not be <code>null</code>)
   *
   * @return the InfoboxUpdateResponse
   *
   * @throws SecurityLayerException
   */
  public static InfoboxUpdateResponse parse(final Element element)
      throws SecurityLayerException
  {
    LOG.debug("Parsing " + InfoboxUpdateResponse.class.getSimpleName() +
        "...");

    // This response carries no data. Parsing only confirms the namespace and the local name, and
    // any child content is ignored.
    MiscUtil.assertNotNull(element, "Element");
    MiscUtil.assertEqual(element.getNamespaceURI(),
        Constants.SECURITY_LAYER_12_NAMESPACE_URI, new SecurityLayerException(
            "Namespace \"" + element.getNamespaceURI() +
                "\" does not match \"" + Constants.SECURITY_LAYER_12_NAMESPACE_URI +
                "\"."));
    // The local name is compared without the prefix, so any prefix bound to the 1.2 namespace
    // passes.
    MiscUtil.assertEqual(element.getLocalName(), InfoboxUpdateResponse.QN_RESPONSE,
        new SecurityLayerException("Unable to find Element \"" +
            InfoboxUpdateResponse.QN_RESPONSE + "\"."));

    // A fresh, stateless instance is returned for every successful check.
    return new InfoboxUpdateResponse();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return new ToStringBuilder(this).toString();
  }
}
