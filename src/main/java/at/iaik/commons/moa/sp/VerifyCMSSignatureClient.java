package at.iaik.commons.moa.sp;

import asit.moa.client.Client;
import asit.moa.client.exception.ClientException;

import java.util.Date;

/**
 * A generic interface to describe the methods of a client for the MOA SP interface VerifyCMSSignature.
 */
public interface VerifyCMSSignatureClient extends Client {

    /**
     * Sets the trust profile ID.
     * 
     * @param id
     *            the trust profile ID
     */
    void setTrustProfileID(String id);

    /**
     * Adds a signator definition.
     * 
     * @param signator
     *            the signator
     */
    void addSignator(int... signator);

    /**
     * Sets the signator definitions ("Signers").
     * 
     * @param signators
     *            the signators
     */
    void setSignator(int... signators);

    /**
     * Sets the date of verification.
     * 
     * @param dateOfVerification
     *            the date of verification
     */
    void setDateOfVerification(Date dateOfVerification);

    /**
     * Set the CMS signature data.
     * 
     * @param cmsSignature
     *            the CMS signature
     */
    void setCMSSignature(byte[] cmsSignature);

    /**
     * Set the dataobject for this CMS signature.
     * 
     * @param dataObject
     *            the data Object of the signature.
     */
    void setDataObject(byte[] dataObject);

    /**
     * Executes the signature verification and returns the result.
     * 
     * @param address
     *            the server address
     * @return the signature verification result
     * @throws ClientException
     *             in case of errors
     */
    VerifyCMSSignatureResponse sendVerifyRequest(String address) throws ClientException;

    /**
     * Executes the signature verification and returns the result. Use the default address.
     * 
     * @return the signature verification result
     * @throws ClientException
     *             in case of errors
     */
    VerifyCMSSignatureResponse sendVerifyRequest() throws ClientException;

}
