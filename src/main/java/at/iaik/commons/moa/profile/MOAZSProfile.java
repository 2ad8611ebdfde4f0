package at.iaik.commons.moa.profile;

import asit.moa.client.deliver.moazs.MOAZSClient;

/**
 * Interface for an MOA-ZS MOA Profile.
 */
public interface MOAZSProfile extends MOAProfile {

    /**
     * The MOA-ZS implementation to use for this Profile.
     * 
     * @return the MOA-ZS implementation (=proxy)
     */
    MOAZSClient getMOAZSClient();

    /**
     * Get the key identifier to use for this MOAZSProfile.
     * 
     * @return the keyIdentifier
     */
    String getKeyIdentifier();

    /**
     * The key identifier to use for this MOAZSProfile.
     * 
     * @param keyIdentifier
     *            the keyIdentifier to set
     */
    void setKeyIdentifier(String keyIdentifier);

    /**
     * Get the sender profile to use for the MOAZSProfile.
     * 
     * @return the senderProfile
     */
    String getSenderProfile();

    /**
     * The sender profile to use for this MOAZSProfile.
     * 
     * @param senderProfile
     *            the senderProfile to set
     */
    void setSenderProfile(String senderProfile);

    /**
     * Retrieve the request Url for which the MOAZSProfile is required.
     * 
     * @return the requestUrl
     */
    String getRequestUrl();

    /**
     * The request Url for which the MOAZSProfile is required.
     * 
     * @param requestUrl
     *            the requestUrl to set
     */
    void setRequestUrl(String requestUrl);

}
