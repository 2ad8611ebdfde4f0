/*
 * Receives payment confirmations from the EPS bank handler and handles GET the same way as POST.
 * It reads three fields, paymentconfirmation, paymentconfirmationtoken and hmac_hex, either from a
 * URL-encoded form or, for any other content type, from a multipart body parsed with
 * DiskFileUpload. Verification is left to EPSResponse, which gets the subclass's key from
 * getHMACKey. After a successful check, the subclass's finishPayment receives the status, the
 * remittance identifier and the decoded confirmation bytes. Missing fields, parse failures and
 * EPSClientException produce a NOK reply through sendResponse, and a completed finishPayment
 * produces OK.
 */
package at.iaik.commons.eps;

import at.iaik.commons.util.DebugUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.utils.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * servlet handling confirmation messages from EPS bank handler.
 */
public abstract class EPSConfirmationServlet extends HttpServlet {
    /**
     * serial id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * logger.
     */
    private static Logger log = Logger.getLogger(EPSConfirmationServlet.class);

    /**
     * Delegates so that a confirmation arriving by GET goes through exactly the same parsing,
     * verification and reply as a POST.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * handles the redirect from the bank.
     * 
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     * @param request
     *          request
     * @param response
     *          response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        log.debug("getting payment confirmation");

        log.debug("request:attributes = " + DebugUtil.debugGetParameters(request));
        log.debug("request:headers = {}" + DebugUtil.debugGetHeaders(request));
        log.debug("request:attribute = {}" + DebugUtil.debugGetAttributes(request));

        String contentType = request.getContentType();

        String paymentconfirmation = null;
        String paymentconfirmationtoken = null;
        String hmacHex = null;

        // Uses indexOf rather than equals so that a header with a suffix still matches, for
        // example "application/x-www-form-urlencoded; charset=UTF-8". A request with no content
        // type at all falls to the multipart branch.
        if (contentType != null && contentType.indexOf("application/x-www-form-urlencoded") != -1) {
            // read values from text-encoded post
            paymentconfirmation = request.getParameter("paymentconfirmation");
            log.debug("EPSConfirmationServlet retrieves paymentconfirmation: " + paymentconfirmation);
            paymentconfirmationtoken = request.getParameter("paymentconfirmationtoken");
            log.debug("EPSConfirmationServlet retrieves paymentconfirmationtoken: " + paymentconfirmationtoken);
            hmacHex = request.getParameter("hmac_hex");
        } else {
            // else -> default encoding -> get the values via DiskFileUpload
            DiskFileUpload upload = new DiskFileUpload();
            // parseRequest returns a raw List, so the Iterator<FileItem> below depends on every
            // item being a FileItem.
            List fileItems = null;
            try {
                // Parse the request
                fileItems = upload.parseRequest(request);
            } catch (Exception e) {
                // Any parse failure, including a body that is not multipart, ends the request with
                // a NOK reply and no further processing.
                log.error(e);
                sendResponse(response, false);
                return;
            }

            Iterator<FileItem> fileItemIt = fileItems.iterator();
            while (fileItemIt.hasNext()) {
                FileItem fileItem = fileItemIt.next();
                
                // Fields are decoded as UTF-8 and unrelated fields are ignored. If a field name
                // appears more than once, the last occurrence overwrites the earlier ones.
                if ("paymentconfirmation".equals(fileItem.getFieldName())) {
                    paymentconfirmation = new String(fileItem.get(), "UTF-8");
                    log.debug("paymentconfirmation = " + paymentconfirmation);
                }

                if ("paymentconfirmationtoken".equals(fileItem.getFieldName())) {
                    paymentconfirmationtoken = new String(fileItem.get(), "UTF-8");
                    log.debug("paymentconfirmationtoken = " + paymentconfirmationtoken);
                }

                if ("hmac_hex".equals(fileItem.getFieldName())) {
                    hmacHex = new String(fileItem.get(), "UTF-8");
                    log.debug("hmac_hex = " + hmacHex);
                }
            }
        }

        // If MiscUtil.isAnyEmpty flags any of the three values, the handler gets NOK before any
        // decoding or HMAC check is attempted.
        if (MiscUtil.isAnyEmpty(paymentconfirmation, paymentconfirmationtoken, hmacHex)) {
            log.error("parameter \"paymentconfirmation\", \"paymentconfirmationtoken\" and \"hmac_hex\" needed");
            sendResponse(response, false);
            return;
        }

        // check confirmation, get status, call handlePayment
        log.debug("checking bank confirmation");

        try {
            // The constructor does the Base64 decoding, XML parsing, digest comparison and HMAC
            // comparison, and throws EPSClientException if any step fails. Reaching the next line
            // therefore means the confirmation passed both checks.
            EPSResponse epsResponse = new EPSResponse(paymentconfirmation, paymentconfirmationtoken, hmacHex, getHMACKey());

            String remittanceIdentifier = epsResponse.getRemittanceIdentifier();

            // Unlike the other failures, this throws a RuntimeException. The catch below handles
            // only EPSClientException, so this exception leaves doPost and reaches the servlet
            // container instead of producing a NOK reply.
            if (remittanceIdentifier == null) {
                log.error("invalid response from eps handler");
                throw new RuntimeException("invalid response from eps handler for \"" + remittanceIdentifier + "\"");
            }

            log.debug("checking payment confirmation for " + remittanceIdentifier);

            // The local paymentconfirmation still holds the Base64 text as received, because
            // EPSResponse only reassigned its own parameter copy. It is decoded again here so that
            // finishPayment gets the raw confirmation bytes.
            finishPayment(epsResponse.getEpsStatus(), remittanceIdentifier, Util.Base64Decode(paymentconfirmation.getBytes("UTF-8")));
        } catch (EPSClientException e) {
            // A failed verification skips finishPayment entirely and tells the handler NOK.
            log.error(e);
            sendResponse(response, false);
            return;
        }

        // Reached only after finishPayment has returned normally. An exception thrown from it
        // propagates without any reply being written.
        sendResponse(response, true);
    }

    /**
     * hmac key for eps transaction.
     * 
     * @return key
     */
    public abstract String getHMACKey();

    /**
     * implement this method to handle the result of the eps transaction.
     * 
     * @param epsStatus
     *          status
     * @param remittanceIdentifier
     *          identifier
     * @param paymentConfirmationBytes
     *          confirmation bytes
     */
    public abstract void finishPayment(EPSStatus epsStatus, String remittanceIdentifier, byte[] paymentConfirmationBytes);

    /**
     * sends the response to the eps handler.
     * 
     * @param response
     *          response
     * @param ok
     *          ok or not ok
     * @throws IOException
     *           if an io error occurs
     */
    protected void sendResponse(HttpServletResponse response, boolean ok) throws IOException {
        // The body is an XML declaration followed by one empty element. For example, ok=true gives
        // <?xml version="1.0" encoding="UTF-8"?><OK/>.
        String ret = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        ret += ok ? "<OK/>" : "<NOK/>";
        log.debug("eps handler response: " + ret);
        response.setContentType("text/xml");
        // The length is the UTF-8 byte count of the same string written next, so the header
        // matches the bytes actually sent.
        response.setContentLength(ret.getBytes("UTF-8").length);
        response.getOutputStream().write(ret.getBytes("UTF-8"));
        response.getOutputStream().flush();
    }
}
