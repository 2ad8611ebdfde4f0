package at.iaik.commons.moa.id.generic;

import asit.common.Utils;
import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.XMLObjectException;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;
import at.iaik.commons.xmlschema.saml.SAMLResponse;

import java.io.InputStream;
import java.util.Date;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This RequestBuilder is responsible to build the request for MOA-ID Generic Interface
 */
public class GenericMOAIDClientImpl extends AbstractClient implements GenericMOAIDClient {

    /** This RequestBuilder's logger (Log4J). */
    private final Logger log = Logger.getLogger(GenericMOAIDClient.class);

    /** The SAML artifact in Base64 encoding. */
    private String base64SamlArtifact;

    /**
     * Default Constructor.
     * 
     * @throws ClientException
     *             in case of errors during initialization
     */
    public GenericMOAIDClientImpl() throws ClientException {
        super();
    }

    /**
     * {@inheritDoc}
     * 
     * @see asit.moa.client.AbstractClient#sendRequest()
     */
    @Override
    public Element sendRequest() throws ClientException, RequestException {
        return super.sendRequest();
    }

    /**
     * {@inheritDoc}
     * 
     * @see asit.moa.client.AbstractClient#sendRequest(java.lang.String, org.w3c.dom.Element)
     */
    @Override
    public Element sendRequest(String address, Element request) throws ClientException {
        return super.sendRequest(address, request);
    }

    /**
     * {@inheritDoc}
     * 
     * @see asit.moa.client.AbstractClient#sendRequest(java.lang.String, java.io.InputStream)
     */
    @Override
    public Element sendRequest(String address, InputStream is) throws ClientException {
        return super.sendRequest(address, is);
    }

    /**
     * {@inheritDoc}
     * 
     * @see asit.moa.client.AbstractClient#sendRequest(java.lang.String)
     */
    @Override
    public Element sendRequest(String address) throws ClientException {
        return super.sendRequest(address);
    }

    /**
     * @see asit.moa.client.Client#getRequest()
     */
    public Element getRequest() throws ClientException {

        // The artifact is checked only here, when the request is built; setSAMLArtifact accepts
        // any value, including null.
        if (MiscUtil.isEmpty(this.base64SamlArtifact)) {
            throw new ClientException("SamlArtifact must not be null or empty.");
        }

        Document document = XMLUtil.createEmptyDocument(true);

        // IssueInstant is the time this request is built, so each call yields a fresh timestamp
        // and a fresh RequestID.
        String issueInstant = DateTimeUtil.formatXMLDateTimeString(new Date());

        Element samlpRequest = document.createElementNS(
                "urn:oasis:names:tc:SAML:1.0:protocol", "samlp:Request");
        // createElementNS records the namespace but adds no xmlns attribute, so the declaration is
        // set explicitly to keep the samlp prefix bound when the element is serialized.
        samlpRequest
                .setAttribute("xmlns:samlp", "urn:oasis:names:tc:SAML:1.0:protocol");
        // Any failure while generating the request ID is wrapped, so callers only ever see
        // ClientException from this method.
        try {
            samlpRequest.setAttribute("RequestID", Utils.generateAppDeliveryID());
        } catch (Exception e) {
            throw new ClientException(e);
        }
        samlpRequest.setAttribute("MajorVersion", "1");
        samlpRequest.setAttribute("MinorVersion", "0");
        samlpRequest.setAttribute("IssueInstant", issueInstant);

        // create the AssertionArtifact element
        Element assertionArtifact = document.createElementNS(
                "urn:oasis:names:tc:SAML:1.0:protocol", "samlp:AssertionArtifact");

        // add the Artifact to the AssertionArtifact element
        assertionArtifact.appendChild(document.createTextNode(this.base64SamlArtifact));

        // add the AssertionArtifact element to the Request element
        samlpRequest.appendChild(assertionArtifact);

        // The guard keeps XMLUtil.toString from running unless debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("Request is " + XMLUtil.toString(samlpRequest));
        }

        return samlpRequest;
    }

    /**
     * This method returns the Authentication data contained within the SAMLAssertion.
     * <p>
     * Defaultaddress is used here.
     * </p>
     * 
     * @return the SAMLAssertion containing the SAML-Authentication data from MOA-ID
     * @throws ClientException
     *             in case of errors
     */
    @Override
    public SAMLAssertion getAuthenticationData() throws ClientException {
        // Uses the address configured in the superclass instead of an explicit one.
        return getAuthenticationData(super.defaultAddress_);
    }

    /**
     * This method returns the Authentication data contained within the SAMLAssertion.
     * 
     * @param address
     *            the address of the Moa-ID web service
     * @return the SAMLAssertion containing the SAML-Authentication data from MOA-ID
     * @throws ClientException
     *             in case of errors
     */
    @Override
    public SAMLAssertion getAuthenticationData(final String address) throws ClientException {

        Element result = super.sendRequest(address);

        if (log.isDebugEnabled()) {
            log.debug("Response is " + XMLUtil.toString(result));
        }

        // XML to SAML Response Object.
        SAMLResponse resp;
        try {
            resp = new SAMLResponse().parse(result);
            Boolean success = resp.getSuccess();

            // A missing success flag (null) counts as failure, the same as false.
            if (BooleanUtils.isNotTrue(success)) {
                String statusCode = resp.getStatusCode();
                String exceptionMessage = resp.getStatusMessage();

                // With no status message and status code X the thrown text is "Unable to retrieve
                // SAML response. (X)"; with neither, only the default sentence remains.
                if (MiscUtil.isEmpty(exceptionMessage)) {
                    exceptionMessage = "Unable to retrieve SAML response.";
                }

                if (MiscUtil.isNotEmpty(statusCode)) {
                    exceptionMessage += " (" + statusCode + ")";
                }

                throw new ClientException(TextUtil.prepareMessageText(exceptionMessage));
            }

        } catch (XMLObjectException e) {
            // Parse errors surface as ClientException, like a failure status.
            throw new ClientException(e);
        }

        // Reached only when the response reports success.
        return resp.getSamlAssertion();
    }

    /**
     * This sets the SAML artifact in Base64 encoding.
     * 
     * @param base64EncodedSamlArtifact
     *            the SAML Artifact
     */
    @Override
    public void setSAMLArtifact(String base64EncodedSamlArtifact) {
        this.base64SamlArtifact = base64EncodedSamlArtifact;
    }
}
