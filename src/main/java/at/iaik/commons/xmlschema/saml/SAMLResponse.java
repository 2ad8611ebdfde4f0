/*
 * Reads a SAML 1.0 protocol response into three fields: the value of the status code, the status
 * message text and the assertion, which is handed on to SAMLAssertion.parse. parse first clears
 * earlier results through reset, then checks the root's namespace and local name, then looks up
 * each part with first. getSuccess derives a Boolean from the stored code. isEmpty stays true only
 * while neither a status code nor an assertion has been read.
 */
package at.iaik.commons.xmlschema.saml;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A SAML 1.0 protocol response (<code>samlp:Response</code>): its status and assertion.
 */
public class SAMLResponse extends AbstractXMLObject {
    public static final String DEFAULT_LOCAL_NAME = "Response";
    public static final String PREFIX = "samlp";
    public static final String URI = "urn:oasis:names:tc:SAML:1.0:protocol";

    private String statusCode;

    private String statusMessage;

    private SAMLAssertion samlAssertion;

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
     * @return the value of the top-level status code, e.g. "samlp:Success".
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * @return the status message, <code>null</code> if there is none.
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @return whether the status code is Success, <code>null</code> if there is no status code.
     */
    public Boolean getSuccess() {
        if (statusCode == null) {
            return null;
        }
        // The prefix up to the first colon is dropped before comparing. "samlp:Success" gives
        // "Success" and so true, and "samlp:Requester" gives false. A code without a colon has
        // indexOf -1, so substring(0) compares it whole.
        return Boolean.valueOf(statusCode.substring(statusCode.indexOf(':') + 1).equals("Success"));
    }

    /**
     * @return the assertion, <code>null</code> if there is none.
     */
    public SAMLAssertion getSamlAssertion() {
        return samlAssertion;
    }

    public boolean isEmpty() {
        return statusCode == null && samlAssertion == null;
    }

    public SAMLResponse parse(Element root) throws XMLObjectException {
        try {
            // Resetting first means a response that lacks a message or an assertion does not keep
            // the values of an earlier parse, even when the root check below fails.
            this.reset();
        } catch (CannotResetException e) {
            throw new XMLObjectException(e);
        }
        if (root == null || !URI.equals(root.getNamespaceURI()) || !getLocalName().equals(root.getLocalName())) {
            throw new XMLObjectException("Unable to find " + getLocalName() + " node.");
        }
        // getElementsByTagNameNS searches all descendants in document order, so when status codes
        // are nested the outer one is found first.
        Element code = first(root, URI, "StatusCode");
        this.statusCode = code != null ? code.getAttribute("Value") : null;
        Element message = first(root, URI, "StatusMessage");
        this.statusMessage = message != null ? message.getTextContent() : null;
        // The assertion is looked up in the assertion namespace, not the protocol one, and may sit
        // at any depth below the root.
        Element assertion = first(root, SAMLAssertion.URI, SAMLAssertion.DEFAULT_LOCAL_NAME);
        if (assertion != null) {
            this.samlAssertion = new SAMLAssertion().parse(assertion);
        }
        return this;
    }

    private static Element first(Element root, String namespace, String localName) {
        NodeList list = root.getElementsByTagNameNS(namespace, localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    public Element toElement(Document owner) throws XMLObjectException {
        throw new UnsupportedOperationException("Returning element from SAML response has not been implemented yet.");
    }

    public void reset() throws CannotResetException {
        this.statusCode = null;
        this.statusMessage = null;
        this.samlAssertion = null;
    }

    public String toString() {
        // Only whether an assertion is present is printed, not its content.
        return new ToStringBuilder(this).append("statusCode", statusCode).append("statusMessage", statusMessage)
            .append("samlAssertion", samlAssertion != null).toString();
    }
}
