/*
 * Declares a MOA-ID client that trades a SAML artifact for a SAML assertion; the servlets call
 * setSAMLArtifact before the no-argument getAuthenticationData.
 */
package at.iaik.commons.moa.id.generic;

import asit.moa.client.Client;
import asit.moa.client.exception.ClientException;

import at.iaik.commons.xmlschema.saml.SAMLAssertion;

public interface GenericMOAIDClient extends Client {
	
	void setSAMLArtifact(String samlArtifact);
	
	SAMLAssertion getAuthenticationData(String samlArtifact) throws ClientException;
	
	SAMLAssertion getAuthenticationData() throws ClientException;
}
