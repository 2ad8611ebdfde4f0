/*
 * Builds an XML SMS-send request from the credentials, recipient and text held in fields, posts it
 * over HTTP to a gateway, and parses the XML reply into an SMSATClientResponse. Callers fill the
 * fields through the setters and then call send. send runs validateData first, builds the document
 * with createRequest, serializes it, posts it, and hands the parsed root element to the response
 * class. send reads the fields again on every call, so changing a field between calls changes what
 * the next send transmits.
 */
package at.iaik.commons.sms;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements ValidData, and send relies on validateData as its gate before any request is built.
 */
public class SMSATClient implements ValidData {

//  -------------------------------------------------------------- Constants
    private final static Logger LOG = Logger.getLogger(SMSATClient.class);

//  ------------------------------------------------------------ Data Members
    private String gatewayURL;
    private String loginname;
    private String password;
    private String text;
    private String recipientPhoneNumber;
    /**
     * Sent as the Type attribute of AccountLogin; validateData checks it against email and user
     * via assertInIgnoreCase.
     */
    private String accountType;

    
//  --------------------------------------------------------- Public Methods
    /** 
     * @return Returns the accountType.
     */
    public String getAccountType() {
        return accountType;
    }
    /**
     * @param accountType The accountType to set.
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    /** 
     * @return Returns the gatewayURL.
     */
    public String getGatewayURL() {
        return gatewayURL;
    }
    
    /**
     * @param gatewayURL The gatewayURL to set.
     */
    public void setGatewayURL(String gatewayURL) {
        this.gatewayURL = gatewayURL;
    }

    /** 
     * @return Returns the loginname.
     */
    public String getLoginname() {
        return loginname;
    }

    /**
     * @param loginname The loginname to set.
     */
    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    /** 
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password The password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /** 
     * @return Returns the text.
     */
    public String getText() {
        return text;
    }

    /**
     * @param text The text to set.
     */
    public void setText(String text) {
        this.text = text;
    }

    /** 
     * @return Returns the recipientPhoneNumber.
     */
    public String getRecipientPhoneNumber() {
        return recipientPhoneNumber;
    }
    
    /**
     * @param recipientPhoneNumber The recipientPhoneNumber to set.
     */
    public void setRecipientPhoneNumber(String recipientPhoneNumber) {
        this.recipientPhoneNumber = recipientPhoneNumber;
    }
    
    
    /**
     * Creates the request XML stanza for sending the SMS.
     */
    public Element createRequest() throws SMSATException {
        // Does no validation itself: text must be non-null at the getBytes call below, which send
        // ensures by calling validateData first. The result is a Request element with
        // AccountLogin, AccountPass and Message children, and Message holds Recipients, Data and
        // Cod.
        Document request = XMLUtil.createEmptyDocument(false);

        Element requestElement = request.createElement("Request");
        request.appendChild(requestElement);
        
        Element accountLoginElement = request.createElement("AccountLogin");
        accountLoginElement.setAttribute("Type", accountType);
        accountLoginElement.appendChild(request.createTextNode(loginname));
        requestElement.appendChild(accountLoginElement);
        
        Element accountPassElement = request.createElement("AccountPass");
        accountPassElement.appendChild(request.createTextNode(password));
        requestElement.appendChild(accountPassElement);
        
        // The message Id is the current local time down to the second, 14 digits in the pattern
        // yyyyMMddHHmmss, so two requests built within the same second carry the same Id.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        
        Element messageElement = request.createElement("Message");
        messageElement.setAttribute("Type", "MTSMS");
        messageElement.setAttribute("Id", format.format(new Date()));
        requestElement.appendChild(messageElement);
        
        Element recipientsElement = request.createElement("Recipients");
        messageElement.appendChild(recipientsElement);
        
        Element recipientElement = request.createElement("Recipient");
        // The single recipient is always Id 1 and typed International; recipientPhoneNumber is
        // passed through as given, with no reformatting here.
        recipientElement.setAttribute("Type", "International");
        recipientElement.setAttribute("Id", "1");
        recipientElement.appendChild(request.createTextNode(recipientPhoneNumber));
        recipientsElement.appendChild(recipientElement);
        
        Element dataElement = request.createElement("Data");
        messageElement.appendChild(dataElement);
        
        Element segmentElement = request.createElement("Segment");
        try {
            // The text is encoded as ISO-8859-1 bytes and turned into the Segment string by
            // Util.toString with an empty second argument; characters outside that charset are
            // replaced by getBytes with the charset's default replacement byte.
            segmentElement.appendChild(request.createTextNode(
                            Util.toString(text.getBytes("ISO-8859-1"), "")));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this branch only converts the
            // checked exception.
            throw new SMSATException(e);
        }
        dataElement.appendChild(segmentElement);
        
        Element codElement = request.createElement("Cod");
        // Cod is always sent as 0.
        codElement.appendChild(request.createTextNode("0"));
        messageElement.appendChild(codElement);
        
        if (LOG.isTraceEnabled()) {
            // log a copy with the password masked
            Element logElement = (Element) requestElement.cloneNode(true);
            logElement.getElementsByTagName("AccountPass").item(0).setTextContent("<set>");
            LOG.trace("Request = \n" + XMLUtil.prettyPrintXML(logElement));
        }
        
        // This is the same node as requestElement, the root of the new document.
        return request.getDocumentElement();
    }
    
    /* (non-Javadoc)
     * @see at.iaik.commons.data.ValidData#validateData()
     */
    public void validateData() throws InvalidDataException {
        try {
            // The checks run in this order and the first failure stops the rest; whatever any
            // assert throws is wrapped as InvalidDataException, whose cause holds the
            // field-specific message.
            MiscUtil.assertURL(gatewayURL, "Gateway URL");
            MiscUtil.assertInIgnoreCase(
                            accountType, 
                            new String[] {"email", "user"}, 
                            "Account type");
            MiscUtil.assertNotEmpty(loginname, "Username");
            MiscUtil.assertNotEmpty(password, "Password");
            MiscUtil.assertNotEmpty(
                            recipientPhoneNumber, "Recipient phone number");
            MiscUtil.assertNotEmpty(text, "SMS text");
        } catch (Exception e) {
            throw new InvalidDataException(e);
        }
    }
    
    public SMSATClientResponse send() throws SMSATException {
        try {
            // Validation runs before createRequest, so missing fields are reported as an
            // SMSATException wrapping InvalidDataException rather than surfacing while the XML is
            // built.
            validateData();
        } catch (InvalidDataException e) {
            throw new SMSATException(e);
        }
        
        String request = XMLUtil.toString(createRequest());
        try {
            PostMethod post = new PostMethod(gatewayURL); 
            post.setRequestEntity(new StringRequestEntity(
                            request, "text/xml", "UTF-8"));
            
            // Each send creates its own HttpClient, so nothing from an earlier call's client is
            // reused.
            HttpClient client = new HttpClient();
            // The value is 30000 ms, so a gateway that accepts no connection within 30 seconds
            // makes executeMethod throw an IOException, which is rethrown as SMSATException.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(
                            30000);

            LOG.debug("Sending request to \"" + gatewayURL + "\".");
            
            int status = client.executeMethod(post);
            // The body is read before the status check so that a failure message can include what
            // the gateway returned.
            String response = post.getResponseBodyAsString();
            
            // Only exactly 200 is accepted; for example, 201 or 302 also raises SMSATException
            // carrying the code and the body. A 200 reply can still hold a gateway error code,
            // which ends up in the returned response rather than being thrown here.
            if (status != 200) {
                throw new SMSATException("Error sending SMS (http-code: " 
                                + status + ", http response: " + response + ")");
            }
            
            Element responseElement = XMLUtil.parseXML(response.getBytes(
                            "UTF-8")).getDocumentElement();
            
            if (LOG.isTraceEnabled()) {
                LOG.trace("Response = \n" + XMLUtil.prettyPrintXML(
                                responseElement));
            }
            // The SMSATClientResponse constructor throws SMSATException if Code or CodeDescription
            // is missing; a gateway error code such as 4001 is returned inside the object, not
            // thrown.
            SMSATClientResponse smsAtResponse = new SMSATClientResponse(
                            responseElement);
            LOG.debug("Gateway response = " + smsAtResponse);
            return smsAtResponse;
        } catch (UnsupportedEncodingException e) {
            throw new SMSATException(e);
        } catch (HttpException e) {
            throw new SMSATException(e);
        } catch (IOException e) {
            throw new SMSATException(e);
        } 
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // password is shown only as set or not set, so its value never appears in this string; the
        // text and the phone number are included as they are.
        return new ToStringBuilder(this)
            .append("gatewayURL", gatewayURL)
            .append("accountType", accountType)
            .append("loginname", loginname)
            .append("password", password != null ? "<set>" : "<not set>")
            .append("recipientPhoneNumber", recipientPhoneNumber)
            .append("text", text)
            .toString();
    }

}
