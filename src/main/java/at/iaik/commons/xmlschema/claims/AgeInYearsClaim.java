/*
 * Reads one AgeInYears claim element into three nullable fields: the boolean claim result from the
 * element's text, and the optional integer bounds from its min and max attributes, plus the
 * claimIdentifier held by the parent class. parse begins with reset, so fields the element does
 * not supply stay null instead of keeping values from an earlier call. It returns this, so a
 * caller can create and parse in one expression. The prefix and namespace URI used to match the
 * element come from getPrefix and getURI, and the getters expose what the last parse found.
 */
package at.iaik.commons.xmlschema.claims;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.XMLObjectException;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides an XML schema representation of the AgeInYears claim within a MOA claims evaluation result.
 * 
 */
public class AgeInYearsClaim extends AbstractClaimEvaluationResult {
    public static final String DEFAULT_LOCAL_NAME = "AgeInYears";

    public String getDefaultLocalName() {
        return DEFAULT_LOCAL_NAME;
    }

    /**
     * Each stays null when the element lacks the matching text or attribute, or when a bound
     * cannot be parsed as an integer.
     */
    private Integer min;
    private Integer max;
    private Boolean result;

    private final Logger log = Logger.getLogger(AgeInYearsClaim.class);

    /**
     * Constructor
     */
    public AgeInYearsClaim() {
        // reset declares a checked exception that must be handled here; a failure is only logged,
        // and the object keeps whatever state it has.
        try {
            this.reset();
        } catch (CannotResetException e) {
            log.error("Unable to reset fields.", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        // Only min, max and result are passed; claimIdentifier plays no part in this check.
        return MiscUtil.areAllNull(this.min, this.max, this.result);
    }

    /** {@inheritDoc} */
    public AgeInYearsClaim parse(Element root) throws XMLObjectException {
        try {
            this.reset();
            MiscUtil.assertNotNull(root, this.getLocalName());
            String prefix;

            // XPathAPI resolves the prefixes in the expressions below through the xmlns
            // declaration on this throwaway element. The prefix in the path therefore only has to
            // map to the same URI as the document's prefix, not share its spelling.
            Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
            nsNode.setAttribute("xmlns:" + this.getPrefix(), this.getURI());

            prefix = this.getPrefix() + ":";

            // Find <AgeInYears> node.
            Node claimNode = XPathAPI.selectSingleNode(root, "self::" + prefix + this.getLocalName(), nsNode);
            // The self:: axis matches only when root itself is the expected element, and no
            // children are searched, so callers must pass the claim element directly.
            if (claimNode == null || claimNode.getNodeType() != Node.ELEMENT_NODE) {
                throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
            } else {
                this.log.debug("Found " + this.getLocalName() + " node.");
            }

            // Find claim result.
            Node resultNode = XPathAPI.selectSingleNode(claimNode, "text()", nsNode);
            if (resultNode != null) {
                // Boolean.parseBoolean yields true only for "true" ignoring case, so "TRUE" gives
                // true while "yes", "1" or " true " give false. Only the first text child is read.
                this.result = Boolean.parseBoolean(resultNode.getNodeValue());
                this.log.debug("Found result value \"" + this.result + "\".");
            } else {
                this.log.debug("Unable to find result value.");
            }

            // Find claimIdentifier attribute.
            Node claimIdentifierAttrNode = XPathAPI.selectSingleNode(claimNode, "@claimIdentifier", nsNode);
            // reset() clears claimIdentifier, so an absent attribute leaves it null.
            if (claimIdentifierAttrNode != null && claimIdentifierAttrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                this.setClaimIdentifier(claimIdentifierAttrNode.getNodeValue());
                this.log.debug("Found attribute " + "claimIdentifier" + " \"" + this.getClaimIdentifier() + "\".");
            } else {
                this.log.debug("Unable to find attribute claimIdentifier.");
            }

            // Find AgeInYears min attribute.
            Node minAttrNode = XPathAPI.selectSingleNode(claimNode, "@min", nsNode);
            if (minAttrNode != null && minAttrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                String valueString = minAttrNode.getNodeValue();
                try {
                    // A value such as "18" sets min to 18. A value such as "18.5" is logged, min
                    // stays null from reset, and parsing continues with max.
                    this.min = Integer.parseInt(valueString);
                } catch (NumberFormatException e) {
                    this.log.error("Unable to parse value \"" + valueString + "\" for attribute \"min\".");
                }
                this.log.debug("Found attribute min \"" + this.min + "\".");
            } else {
                this.log.debug("Unable to find attribute min.");
            }

            // Find AgeInYears max attribute.
            Node maxAttrNode = XPathAPI.selectSingleNode(claimNode, "@max", nsNode);
            if (maxAttrNode != null && maxAttrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                String valueString = maxAttrNode.getNodeValue();
                try {
                    // Same handling as min, so <AgeInYears min="18" max="65">true</AgeInYears>
                    // yields min 18, max 65 and result true.
                    this.max = Integer.parseInt(valueString);
                } catch (NumberFormatException e) {
                    this.log.error("Unable to parse value \"" + valueString + "\" for attribute \"max\".");
                }
                this.log.debug("Found attribute max \"" + this.max + "\".");
            } else {
                this.log.debug("Unable to find attribute max.");
            }
            return this;

        } catch (TransformerException e) {
            // XPath failures, DOM errors from building the namespace node and reset failures all
            // reach the caller as XMLObjectException, so parse declares one checked exception.
            throw new XMLObjectException(e);
        } catch (CannotResetException e) {
            throw new XMLObjectException(e);
        } catch (DOMException e) {
            throw new XMLObjectException(e);
        }
    }

    /** {@inheritDoc} */
    public Element toElement(Document owner) throws XMLObjectException {
        throw new UnsupportedOperationException("Returning element from Mandate has not been implemented yet.");
    }

    /** {@inheritDoc} */
    public void reset() throws CannotResetException {
        // Nulls every field parse can set; both the constructor and parse rely on this to start
        // from an empty claim.
        this.min = null;
        this.max = null;
        this.result = null;
        this.setClaimIdentifier(null);
    }

    /**
     * Returns the minimum age in years.
     * 
     * @return the minimum age in years
     */
    public Integer getMin() {
        return this.min;
    }

    /**
     * Returns the maximum age in years.
     * 
     * @return the maximum age in years
     */
    public Integer getMax() {
        return this.max;
    }

    /**
     * Returns the result of this claim as a Boolean.
     * 
     * @return the result of this claim
     */
    public Boolean getResult() {
        return this.result;
    }

    /**
     * Returns a string representation of this claim, listing its min, max and result values.
     * 
     * @return a string representation of the claim
     */
    public String toString() {
        return new ToStringBuilder(this).append("min", this.min).append("max", this.max).append("result", this.result).toString();
    }
}
