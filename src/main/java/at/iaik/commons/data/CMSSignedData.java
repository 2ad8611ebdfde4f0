package at.iaik.commons.data;

import iaik.smime.SignedContent;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The CMS data of a signed S/MIME content: for an implicit signature the CMS signed data itself,
 * for an explicit (multipart/signed) one the CMS signature and the signed data object.
 */
public class CMSSignedData
{
    /** The CMS signed data (implicit) or CMS signature (explicit) */
    private byte[] cmsData;

    /** The signed data object including its MIME headers (explicit only) */
    private byte[] signedData;

    /** The signed content the data stem from */
    private SignedContent signedContent;

    /**
     * Creates an empty object.
     */
    public CMSSignedData()
    {
    }

    /**
     * Implicit signature.
     * 
     * @param cmsData the CMS signed data
     * @param signedContent the signed content the data stem from
     */
    public CMSSignedData(byte[] cmsData, SignedContent signedContent)
    {
        this(cmsData, null, signedContent);
    }

    /**
     * Explicit signature.
     * 
     * @param cmsSignature the CMS signature
     * @param signedData the signed data object including its MIME headers
     * @param signedContent the signed content the data stem from
     */
    public CMSSignedData(byte[] cmsSignature, byte[] signedData, SignedContent signedContent)
    {
        this.cmsData = cmsSignature;
        this.signedData = signedData;
        this.signedContent = signedContent;
    }

    /**
     * @return the CMS signed data (implicit) or the CMS signature (explicit)
     */
    public byte[] getCmsData()
    {
        return cmsData;
    }

    /**
     * @return the signed data object (explicit), {@code null} for an implicit signature
     */
    public byte[] getSignedData()
    {
        return signedData;
    }

    /**
     * @return the signed content the data stem from
     */
    public SignedContent getSignedContent()
    {
        return signedContent;
    }

    /**
     * @return whether the signature is implicit, i.e. the CMS data hold the signed data
     */
    public boolean isImplicit()
    {
        return signedData == null;
    }

    /**
     * @param verbose whether the data are shown, not only their sizes
     * @return the string representation
     */
    public String toString(boolean verbose)
    {
        ToStringBuilder builder = new ToStringBuilder(this).append("implicit", isImplicit());
        if (verbose) {
            builder.append("cmsData", cmsData).append("signedData", signedData);
        } else {
            builder.append("cmsData.length", cmsData != null ? cmsData.length : 0)
                .append("signedData.length", signedData != null ? signedData.length : 0);
        }
        return builder.toString();
    }

    @Override
    public String toString()
    {
        return toString(false);
    }
}
