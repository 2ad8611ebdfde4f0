package at.iaik.commons.xmlschema;

import at.iaik.commons.data.Empty;
import at.iaik.commons.jconfig.Resettable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLObject represents any
 * class which is able to convert itself in an xml element
 * 
 */
public interface XMLObject extends Resettable, Empty {

	/**
	 *
	 * @param doc Document - the document which will be used for the xml-Object
	 * @return - the new xml-Object
	 * @throws XMLObjectException if an error does occur
	 */
	public Element toElement(Document doc) throws XMLObjectException;

	/**
	 *
	 * @param e Element - the element which will be used for parsing
	 * @return XMLObject - the parsed xmlObject
	 * @throws XMLObjectException if an error does occur
	 */
	public XMLObject parse(Element e) throws XMLObjectException;

	/**
	 * Returns the URI of the XML namespace for this XMLObject.
	 * 
	 * @return the URI of the XML namespace for this XMLObject.
	 */
	public String getURI();

	/**
	 * Returns the prefix of the XML namespace for this XMLObject.
	 * 
	 * @return the prefix of the XML namespace for this XMLObject.
	 */
	public String getPrefix();

	/**
	 * Sets the local name to use.
	 * 
	 * @param localName
	 *            the local name to use.
	 */
	public void setLocalName(String localName);

	/**
	 * @return the local name of the xmlobject
	 */
	public String getLocalName();

	/**
	 * Returns the default local name for this XMLObject.
	 * 
	 * @return the default local name for this XMLObject.
	 */
	public String getDefaultLocalName();

	/**
	 * Checks whether this XMLObject is empty.
	 * 
	 * @return <code>true</code> if this XMLObject is empty.
	 */
	public boolean isEmpty();

}
