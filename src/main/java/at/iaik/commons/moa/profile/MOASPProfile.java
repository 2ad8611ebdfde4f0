package at.iaik.commons.moa.profile;

import asit.moa.client.verify.VerifySignatureClient;

/**
 * Interface of an MOA-SP MOA Profile.
 */
public interface MOASPProfile extends MOAProfile {

    /**
     * The MOA-SP implementation to use for this Profile.
     * 
     * @return the MOA-SP client
     */
    VerifySignatureClient getMOASPClient();

    /**
     * @return the trustProfileId
     */
    String getTrustProfileId();

    /**
     * The MOA-SP Trustprofile id to use for this profile.
     * 
     * @param trustProfileId
     *            the trustProfileId to set
     */
    void setTrustProfileId(String trustProfileId);

}
