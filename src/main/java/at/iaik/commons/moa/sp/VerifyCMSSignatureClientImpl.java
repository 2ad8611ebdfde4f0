package at.iaik.commons.moa.sp;

import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.internal.InternalLogger;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Util;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * A client implementation for the MOA SP interface VerifyCMSSignature.
 */
public class VerifyCMSSignatureClientImpl extends AbstractClient implements VerifyCMSSignatureClient, ValidData {

    /** The date of verification. */
    private Date dateOfVerification;

    /** The trust profile ID. */
    private String trustProfileID;

    /** The CMS signature to verify. */
    private byte[] cmsSignatureData;

    /**
     * If solely specific signatories must be checked from the signature, identifies the signatories.
     */
    private TreeSet<Integer> signatories;

    /** The signed data of the signature. */
    private byte[] dataObject;

    /** The log. */
    private final Logger log = Logger.getLogger(this.getClass());

    /**
     * Creates new instance of the client implementation.
     * 
     * @throws ClientException
     *             in case of errors
     */
    public VerifyCMSSignatureClientImpl() throws ClientException {
        // A new client has no signatories, which leaves the Signatories attribute out; signature,
        // trust profile ID and date must be set before getRequest.
        super();
        this.signatories = new TreeSet<Integer>();
        this.dateOfVerification = null;
        this.cmsSignatureData = null;
        this.trustProfileID = null;
    }

    /*
     * (non-Javadoc)
     * @see asit.moa.client.Client#getRequest()
     */
    public Element getRequest() throws ClientException {
        try {
            // Validation runs before any element is created, so a missing signature, trust profile
            // ID or date gives a ClientException wrapping InvalidDataException and no partial
            // request.
            validateData();
        } catch (InvalidDataException e) {
            throw new ClientException(e);
        }

        // create the VerifyRequest
        Element verifyRequest = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                "moa:VerifyCMSSignatureRequest");
        // set the namespace
        verifyRequest.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");

        // add the signatories attribute if any identifier has been set
        if (!signatories.isEmpty()) {
            // TreeSet iterates in ascending order without duplicates: addSignator(3, 1) then
            // addSignator(1) gives Signatories="1 3".
            StringBuffer buffer = new StringBuffer();
            Iterator<Integer> iterator = signatories.iterator();
            while (iterator.hasNext()) {
                // get the signatory identifier and append it to the string
                Integer index = iterator.next();
                buffer.append(index);
                // append a space (not for the last identifier!)
                if (iterator.hasNext()) {
                    buffer.append(" ");
                }
            }
            // set the attribute
            verifyRequest.setAttribute("Signatories", buffer.toString());
        }

        // add the DateTime element if a date of verification has been specified
        if (dateOfVerification != null) {
            // create the DateTime element
            Element dateTime = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                    "moa:DateTime");
            // add the date of verification to the DateTime element
            dateTime.appendChild(doc_.createTextNode(DateTimeUtil.formatXMLDateTimeString(dateOfVerification)));
            // add the DateTime element to the request
            verifyRequest.appendChild(dateTime);
        }

        // create the CMSSignature element
        Element cmsSignature = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                "moa:CMSSignature");
        // add the CMS Signature to the CMSSignature element
        cmsSignature.appendChild(doc_.createTextNode(Util.toBase64String(cmsSignatureData)));
        // add the CMSSignature element to the request
        verifyRequest.appendChild(cmsSignature);

        // DataObject is left out when the data is null or empty; only the signature is then sent.
        if (MiscUtil.isNotEmpty(this.dataObject)) {
            Element dataObject = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                    "moa:DataObject");

            Element content = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                    "moa:Content");

            Element base64Content = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                    "moa:Base64Content");
            base64Content.appendChild(doc_.createTextNode(Util.toBase64String(this.dataObject)));

            content.appendChild(base64Content);
            dataObject.appendChild(content);
            verifyRequest.appendChild(dataObject);
        }

        // create the TrustprofileID element
        Element trustProfileID = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
                "moa:TrustProfileID");
        // add the Trustprofile ID to the TrustprofileID element
        trustProfileID.appendChild(doc_.createTextNode(this.trustProfileID));
        // add the TrustprofileID element to the request
        verifyRequest.appendChild(trustProfileID);

        // Children appear in append order: optional DateTime, CMSSignature, optional DataObject,
        // TrustProfileID; moving an append changes that order in the request.
        return verifyRequest;
    }

    /**
     * Sends a signature verification request and returns the result.
     * 
     * @param address
     *            the address of the server to send the request to
     * @return the signature verification result
     * @throws ClientException
     *             in case of errors
     */
    @Override
    public VerifyCMSSignatureResponse sendVerifyRequest(String address) throws ClientException {
        // Building the request only for the log also runs validateData, so with internal logging
        // on, invalid input already fails here.
        if (InternalLogger.isEnabled()) {
            this.log.debug("VerifyCMSSignatureRequest = \n" + XMLUtil.prettyPrintXML(this.getRequest()));
        }
        Element response = super.sendRequest(address);

        if (InternalLogger.isEnabled()) {
            this.log.debug("VerifyCMSSignatureResponse = \n" + XMLUtil.prettyPrintXML(response));
        }

        // No date is read from the response XML, so the date this request asked for is copied onto
        // the result.
        VerifyCMSSignatureResponse verifyRsp = new VerifyCMSSignatureResponse(response);
        verifyRsp.setDateOfVerification(this.dateOfVerification);
        return verifyRsp;
    }

    /**
     * Sends a verify request to the MOA SP server. The server address to send the request to is the default address.
     * 
     * @return the response
     * @throws ClientException
     *             in case of errors
     */
    @Override
    public VerifyCMSSignatureResponse sendVerifyRequest() throws ClientException {
        return sendVerifyRequest(super.defaultAddress_);
    }

    /**
     * Sets the date of verification.
     * 
     * @param dateOfVerification
     *            the date to set
     */
    @Override
    public void setDateOfVerification(Date dateOfVerification) {
        this.dateOfVerification = dateOfVerification;
    }

    /*
     * (non-Javadoc)
     * @see at.iaik.commons.moa.sp.VerifyCMSSignatureClient#addSignator(int[])
     */
    @Override
    public void addSignator(int... signator) {
        // Adds to the existing set; duplicates collapse and an empty argument list changes
        // nothing.
        signatories.addAll(Arrays.asList(ArrayUtils.toObject(signator)));
    }

    /*
     * (non-Javadoc)
     * @see at.iaik.commons.moa.sp.VerifyCMSSignatureClient#setTrustProfileID(java.lang.String)
     */
    @Override
    public void setTrustProfileID(String id) {
        this.trustProfileID = id;
    }

    /**
     * Sets the CMS signature to verify.
     * 
     * @param cmsSignature
     *            the signature to verify
     */
    @Override
    public void setCMSSignature(byte[] cmsSignature) {
        this.cmsSignatureData = cmsSignature;
    }

    /*
     * (non-Javadoc)
     * @see at.iaik.commons.data.ValidData#validateData()
     */
    @Override
    public void validateData() throws InvalidDataException {
        // A zero-length signature is rejected the same as a null one.
        if (MiscUtil.isEmpty(this.cmsSignatureData)) {
            throw new InvalidDataException("CMS signature data must not be null or empty.");
        }

        if (MiscUtil.isEmpty(this.trustProfileID)) {
            throw new InvalidDataException("Trustprofile id must not be null or empty.");
        }

        if (this.dateOfVerification == null) {
            throw new InvalidDataException("Date of verification has to be set.");
        }
    }

    /*
     * (non-Javadoc)
     * @see at.iaik.commons.moa.sp.VerifyCMSSignatureClient#setDataObject(byte[])
     */
    @Override
    public void setDataObject(byte[] dataObject) {
        this.dataObject = dataObject;
    }

    /*
     * (non-Javadoc)
     * @see at.iaik.commons.moa.sp.VerifyCMSSignatureClient#setSignator(int[])
     */
    @Override
    public void setSignator(int... signators) {
        // Replaces instead of extending the set; calling it with no arguments clears all
        // signatories, so the Signatories attribute is left out.
        this.signatories = new TreeSet<Integer>();
        this.signatories.addAll(Arrays.asList(ArrayUtils.toObject(signators)));
    }
}
