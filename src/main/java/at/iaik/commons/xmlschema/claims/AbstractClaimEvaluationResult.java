package at.iaik.commons.xmlschema.claims;

import at.iaik.commons.xmlschema.AbstractXMLObject;

/**
 * Represents an abstract evaluation result for a given claim.
 *
  */
public abstract class AbstractClaimEvaluationResult extends AbstractXMLObject {

	/** The given prefix. */
	public static final String PREFIX = "c";

	/** The given namespace. */
	public static final String URI = "http://reference.e-government.gv.at/namespace/claims/20090213#";

	/** The claim identifier. */
	private String claimIdentifier = null;

	/**
	 * Gets the prefix of the XML namespace for this XMLObject.
	 *
	 * @return the prefix of the XML namespace for this XMLObject
	 */
	public String getPrefix() {
		// Constant for this class and every subclass, together with the namespace URI returned by
		// getURI().
		return PREFIX;
	}

	/**
	 * Gets the URI of the XML namespace for this XMLObject.
	 *
	 * @return the URI of the XML namespace for this XMLObject
	 */
	public String getURI() {
		return URI;
	}

	/**
	 * Gets the claim identifier.
	 *
	 * @return the claim identifier
	 */
	public String getClaimIdentifier() {
		return this.claimIdentifier;
	}

	/**
	 * Sets the claim identifier.
	 *
	 * @param claimIdentifier
	 *            the new claim identifier
	 */
	public void setClaimIdentifier(String claimIdentifier) {
		// Unlike the local name, the identifier is not checked; null is accepted and is also the
		// initial value.
		this.claimIdentifier = claimIdentifier;
	}
}
