package at.iaik.commons.helper;

import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.math.BigInteger;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * The <code>X509IssuerSerial</code>
 */
public class X509IssuerSerial {

	//
	// Attributes
	//
	private Name name;
	private BigInteger serial;

	//
	// Constructor
	//

	/**
	 * Instantiates a new x509 issuer serial.
	 * 
	 * @param name the name
	 * @param serial the serial
	 */
	public X509IssuerSerial(Name name, BigInteger serial) {
		// Both values are stored exactly as given, null included.
		this.name = name;
		this.serial = serial;
	}


	/**
	 * Instantiates a new x509 issuer serial.
	 * 
	 * @param name the name
	 * @param serial the serial
	 * 
	 * @throws RFC2253NameParserException the rF c2253 name parser exception
	 */
	public X509IssuerSerial(String name, String serial)
		throws RFC2253NameParserException {

		// The name must be RFC 2253 text and the serial a decimal integer string.
		this.setName(name);
		this.setSerial(serial);
	}


	/**
	 * Instantiates a new x509 issuer serial.
	 * 
	 * @param x509IssuerSerialNode the x509 issuer serial node
	 * 
	 * @throws RFC2253NameParserException the rF c2253 name parser exception
	 * @throws TransformerException the transformer exception
	 * 
	 * @see org.w3c.dom.Node
	 */
	public X509IssuerSerial(Node x509IssuerSerialNode)
		throws RFC2253NameParserException, TransformerException {

		// Only XML Signature elements are accepted. XMLException is unchecked, since it is not
		// declared here.
		if (!"http://www.w3.org/2000/09/xmldsig#".equals(
			x509IssuerSerialNode.getNamespaceURI())) {

			throw new XMLException(
				"Node namespace uri should be \"http://www.w3.org/2000/09/xmldsig#\".");
		}

		// Child names use the prefix "dsig", bound to the XML Signature namespace on a namespace
		// node of its own, so the element may have any prefix or none (a default namespace).
		Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
		nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
		String prefix = "dsig:";

		Node issuerNode = XPathAPI.selectSingleNode(
			x509IssuerSerialNode,
			prefix + "X509IssuerName",
			nsNode);

		Node serialNode = XPathAPI.selectSingleNode(
			x509IssuerSerialNode,
			prefix + "X509SerialNumber",
			nsNode);

		if (issuerNode == null || serialNode == null) {
			throw new XMLException("Unable to retrieve both issuerNode AND serialNode.");
		}

		// Surrounding whitespace is trimmed first because BigInteger rejects it.
		this.setName(issuerNode.getTextContent().trim());
		this.setSerial(serialNode.getTextContent().trim());
	}

	//
	// Methods
	//

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public Name getName() {
		return this.name;
	}


	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(Name name) {
		this.name = name;
	}


	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 * 
	 * @throws RFC2253NameParserException the rF c2253 name parser exception
	 */
	public void setName(String name)
		throws RFC2253NameParserException {

		RFC2253NameParser parser = new RFC2253NameParser(name);
		this.setName(parser.parse());
	}


	/**
	 * Gets the serial.
	 * 
	 * @return the serial
	 */
	public BigInteger getSerial() {
		return this.serial;
	}


	/**
	 * Sets the serial.
	 * 
	 * @param serial the new serial
	 */
	public void setSerial(BigInteger serial) {
		this.serial = serial;
	}


	/**
	 * Sets the serial.
	 * 
	 * @param serial the new serial
	 */
	public void setSerial(String serial) {
		// Parses base 10 only and throws NumberFormatException on empty or non-numeric text.
		this.serial = new BigInteger(serial);
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("name = ").append(TextUtil.q(this.name));
		buffer.append(", serial = ").append(TextUtil.q(this.serial));
		return buffer.toString();
	}
}
