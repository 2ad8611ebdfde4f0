/*
 * Holds one SAML 1.0 assertion as a DOM element. parse stores the root only if its namespace and
 * local name match. toElement imports a deep copy of it into another document, and reset clears
 * it, which makes isEmpty true. The element is kept by reference and is only copied when toElement
 * is called.
 */
package at.iaik.commons.xmlschema.saml;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SAML 1.0 assertion (<code>saml:Assertion</code>), as MOA-ID returns it; the application reads
 * the person's data from its element.
 */
public class SAMLAssertion extends AbstractXMLObject {
    public static final String DEFAULT_LOCAL_NAME = "Assertion";
    public static final String PREFIX = "saml";
    public static final String URI = "urn:oasis:names:tc:SAML:1.0:assertion";

    /** The assertion element. */
    private Element element;

    public String getDefaultLocalName() {
        return DEFAULT_LOCAL_NAME;
    }

    public String getPrefix() {
        return PREFIX;
    }

    public String getURI() {
        return URI;
    }

    /**
     * @return the assertion element.
     */
    public Element getElement() {
        return element;
    }

    public boolean isEmpty() {
        return element == null;
    }

    public SAMLAssertion parse(Element root) throws XMLObjectException {
        // A null root, another namespace or another local name all end in the same exception,
        // thrown before the assignment, so the element of an earlier successful parse stays in
        // place.
        if (root == null || !URI.equals(root.getNamespaceURI()) || !getLocalName().equals(root.getLocalName())) {
            throw new XMLObjectException("Unable to find " + getLocalName() + " node.");
        }
        this.element = root;
        return this;
    }

    public Element toElement(Document owner) throws XMLObjectException {
        if (element == null) {
            throw new XMLObjectException("No assertion parsed.");
        }
        // importNode with deep set to true copies the whole subtree into owner, so the returned
        // element can be inserted there while the stored one stays in its own document.
        return (Element) owner.importNode(element, true);
    }

    public void reset() throws CannotResetException {
        this.element = null;
    }
}
