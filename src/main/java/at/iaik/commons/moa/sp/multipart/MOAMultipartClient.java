/*
 * Abstract base for clients that post a generated XML request to an MOA endpoint as a
 * multipart/related HTTP body, with an optional binary data object as a second part. Subclasses
 * supply the request XML and the SOAPAction value. sendRequest builds the parts, posts them and
 * parses the reply into a DOM element. The endpoint address and data object are instance state,
 * set through setters before the no-argument sendRequest is called.
 */
package at.iaik.commons.moa.sp.multipart;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import java.io.ByteArrayOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class MOAMultipartClient {
    /**
     * When null, only the XML part is sent.
     */
    private byte[] dataObject;
    /**
     * Read only by the no-argument sendRequest.
     */
    private String endpointAddress;
    private final Logger log = Logger.getLogger(getClass());

    public MOAMultipartClient() throws ClientException {
        this.endpointAddress = null;
        this.dataObject = null;
    }

    public abstract String generateRequest() throws MOAMultipartClientException;

    /**
     * The address check runs before the try block, so its exception is not wrapped. Every
     * exception raised inside the try block is wrapped in MOAMultipartClientException, including
     * the one thrown for a non-OK status.
     */
    public Element sendRequest(String address) throws MOAMultipartClientException {

        if (MiscUtil.isEmpty(address))
            throw new MOAMultipartClientException(
                    "Endpoint address must not be null or empty.");

        try {
            String request = generateRequest();
            log.debug("MOA request:" + request);

            ExtendedStringPart xmlPart = new ExtendedStringPart("xmlPart", request, "UTF-8");
            xmlPart.setContentType("text/xml");
            // Must equal the start ID set on the entity below, because that value marks this part
            // as the root of the multipart/related body.
            xmlPart.setContentId("<xmlrequest>");

            Part[] parts;
            if (this.dataObject != null) {
                PartSource partSource = new ByteArrayPartSource("data.bin", this.dataObject);
                ExtendedFilePart filePart = new ExtendedFilePart("fileupload", partSource);
                filePart.setContentId("<fileupload>");
                filePart.setContentType("application/octet-stream");
                // Cleared so that no charset is associated with the raw binary content.
                filePart.setCharSet(null);
                parts = new Part[] { xmlPart, filePart };
            } else {
                log.debug("Data object is empty. Skipping second part.");
                parts = new Part[] { xmlPart };
            }

            HttpMethodParams method_params = new HttpMethodParams();
            method_params.setContentCharset("UTF-8");

            PostMethod post_method = new PostMethod(address);
            post_method.setParams(method_params);
            post_method.addRequestHeader("SOAPAction", getSOAPAction());

            // The entity's content type gives the media type of the root part, not of the whole
            // body; the body type is always multipart/related.
            MultipartRelatedEntity requestEntity = new MultipartRelatedEntity(parts, post_method.getParams());
            requestEntity.setContentType("text/xml");
            requestEntity.setStartID("<xmlrequest>");
            post_method.setRequestEntity(requestEntity);

            HttpClient client = new HttpClient();
            int status = client.executeMethod(post_method);
            // For a non-200 status, the body is buffered. If it contains "asic.0017", it is parsed
            // and returned like a normal reply. Any read or parse error is printed and falls
            // through to the exception.
            if (status != HttpStatus.SC_OK) {
                try {
                    byte[] bytes = IOUtils.toByteArray(post_method.getResponseBodyAsStream());
                    String response = IOUtils.toString(bytes);
                    log.debug("MOA response:" + response);
                    if (response.contains("asic.0017"))
                        return XMLUtil.parseXML(bytes).getDocumentElement();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw new VerifyCMSSignatureClientException("Http result state is not OK (" + status + ").");
            }

            // On success the body is parsed straight from the stream, without buffering.
            Element response = XMLUtil.parseXML(post_method.getResponseBodyAsStream()).getDocumentElement();

            // The reply is serialized only when debug logging is on, so it costs nothing
            // otherwise.
            if (log.isDebugEnabled()) {
                ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();
                Utils.serializeElement(response, responseOutputStream);
                log.debug("MOA response:" + responseOutputStream.toString());
            }

            return response;
        } catch (Exception e) {
            throw new MOAMultipartClientException(e);
        }
    }

    public abstract String getSOAPAction();

    public void setDataObject(byte[] dataObject) {
        this.dataObject = dataObject;
    }

    public void setEndpointAddress(String endpointAddress) {
        this.endpointAddress = endpointAddress;
    }

    /**
     * Requires setEndpointAddress to have been called with a non-empty value first.
     */
    public Element sendRequest() throws MOAMultipartClientException {
        if (MiscUtil.isEmpty(this.endpointAddress))
            throw new MOAMultipartClientException("Endpoint address must not be null or empty.");
        return sendRequest(endpointAddress);
    }

    public byte[] getDataObject() {
        return this.dataObject;
    }

    public String getEndpointAddress() {
        return this.endpointAddress;
    }
}
