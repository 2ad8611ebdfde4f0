package at.iaik.commons.xmlschema;

import at.iaik.commons.util.MiscUtil;

/**
 * Abstract implementation of <code>{@link XMLObject}</code>s.
 * 
 */
public abstract class AbstractXMLObject implements XMLObject {

	/**
	 * The local name.
	 */
	private String localName;

	/**
	 * Retrieves the local name to use in the XMLObject.
	 * 
	 * @return the local name.
	 */
	public String getLocalName() {
		// While no local name is stored, as after the no-argument constructor, the subclass
		// default is used instead.
		if (MiscUtil.isNotEmpty(this.localName)) {
			return this.localName;
		}
		return getDefaultLocalName();
	}

	/**
	 * Sets the local name to use.
	 * 
	 * @param localName
	 *            the local name to use.
	 */
	public void setLocalName(String localName) {
		MiscUtil.assertNotEmpty(localName, "Local name");
		this.localName = localName;
	}

	/**
	 * Creates a new instance of this object.
	 * 
	 * @param localName
	 *            the local name to use.
	 */
	public AbstractXMLObject(String localName) {
		// Goes through the setter so the same check applies to constructor arguments.
		setLocalName(localName);
	}

	/**
	 * Creates a new instance of this object.
	 */
	public AbstractXMLObject() {
	    this.localName = null;
	}
	
}
