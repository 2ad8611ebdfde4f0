package at.iaik.commons.moa.profile;

import asit.moa.client.sign.CreateSignatureClient;

/**
 * Interface for an MOA-SS MOA Profile.
 */
public interface MOASSProfile extends MOAProfile {

    /**
     * The MOA-SS implementation to use for this Profile.
     * 
     * @return the MOA-SS implementation (=proxy)
     */
    CreateSignatureClient getMOASSClient();

    /**
     * Get the key identifier to use for this MOASSProfile.
     * 
     * @return the keyIdentifier
     */
    String getKeyIdentifier();

    /**
     * The key identifier to use for this MOASSProfile.
     * 
     * @param keyIdentifier
     *            the keyIdentifier to set
     */
    void setKeyIdentifier(String keyIdentifier);

}
