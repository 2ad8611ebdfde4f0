/*
 * Parses a claim evaluation results element into a list of claim objects, handing each AgeInYears
 * child to AgeInYearsClaim.parse. The results element is matched with the moa prefix bound to URI.
 * The children are matched with a second prefix, c, bound to a claims namespace, and only
 * c:AgeInYears children are collected. parse begins with reset, which swaps in a fresh list, so
 * each call reflects a single element.
 */
package at.iaik.commons.xmlschema.claims;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides an XML schema representation of MOA claim evaluation results.
 * 
 */
public class ClaimEvaluationResults extends AbstractXMLObject {
    public static final String DEFAULT_LOCAL_NAME = "ClaimEvaluationResults";
    /**
     * Bound to URI only for XPath matching in parse, so a parsed document may use any prefix for
     * this namespace.
     */
    public static final String PREFIX = "moa";
    public static final String URI = "http://reference.e-government.gv.at/namespace/moa/20020822#";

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
     * reset replaces this with a new list rather than clearing the old one.
     */
    private List<AbstractClaimEvaluationResult> claimEvaluationResults;

    private final Logger log = Logger.getLogger(ClaimEvaluationResults.class);

    /**
     * Constructor
     */
    public ClaimEvaluationResults() {
        try {
            this.reset();
        } catch (CannotResetException e) {
            log.error("Unable to reset fields.", e);
        }
    }

    public List<AbstractClaimEvaluationResult> getClaimEvaluationResults() {
        // The view wraps the list present at call time. Because reset assigns a new list, a view
        // taken before a later parse keeps showing the old claims.
        return Collections.unmodifiableList(claimEvaluationResults);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        return MiscUtil.isEmpty(this.claimEvaluationResults);
    }

    /** {@inheritDoc} */
    public ClaimEvaluationResults parse(Element root) throws XMLObjectException {
        try {
            this.reset();
            MiscUtil.assertNotNull(root, this.getLocalName());
            String prefix;

            Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
            nsNode.setAttribute("xmlns:" + this.getPrefix(), this.getURI());
            // Claims inside the results element live in this second namespace, so the children
            // need their own prefix, distinct from the moa one used for the results element.
            nsNode.setAttribute("xmlns:c", "http://reference.e-government.gv.at/namespace/claims/20090213#");

            prefix = this.getPrefix() + ":";

            // Find <ClaimEvaluationResults> node.
            Node claimsNode = XPathAPI.selectSingleNode(root, "self::" + prefix + this.getLocalName(), nsNode);
            if (claimsNode == null || claimsNode.getNodeType() != Node.ELEMENT_NODE) {
                throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
            } else {
                this.log.debug("Found " + this.getLocalName() + " node.");
            }

            // Find AgeInYears claims.
            NodeList ageInYearsClaimList = XPathAPI.selectNodeList(claimsNode, "c:AgeInYears", nsNode);
            if (ageInYearsClaimList != null) {
                for (int i = 0; i < ageInYearsClaimList.getLength(); i++) {
                    Node node = ageInYearsClaimList.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        Element ageInYearsElement = (Element) node;
                        // A child that fails to parse throws XMLObjectException out of this
                        // method, leaving the list holding only the claims added before it.
                        AgeInYearsClaim ageInYearsClaim = new AgeInYearsClaim().parse(ageInYearsElement);
                        this.claimEvaluationResults.add(ageInYearsClaim);
                    }
                }
            } else {
                log.debug("Unable to find any AgeInYears claims.");
            }
            return this;

        } catch (TransformerException e) {
            // XPath, DOM and reset failures are wrapped the same way as in AgeInYearsClaim.parse.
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
        this.claimEvaluationResults = new ArrayList<AbstractClaimEvaluationResult>();
    }

    /**
     * Returns a string representation of these results, listing the
     * contained claim evaluation results.
     * 
     * @return a string representation of the results
     */
    public String toString() {
        // Each entry is rendered with its own toString, so an AgeInYears entry shows its min, max
        // and result.
        return new ToStringBuilder(this).append("claimEvaluationResults", this.claimEvaluationResults).toString();
    }
}
