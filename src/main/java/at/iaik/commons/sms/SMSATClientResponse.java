/*
 * Holds the status Code, the CodeDescription and an optional TransferId from a gateway reply.
 * These are filled either through the constructor and setters or by parse from a reply element.
 * Every constructor runs reset first, so unparsed fields start as code -1 and null strings. parse
 * also resets before reading, so values from an earlier parse never mix with a new one.
 */
package at.iaik.commons.sms;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.jconfig.Resettable;
import at.iaik.commons.util.MiscUtil;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SMSATClientResponse implements Resettable {
    
//  ------------------------------------------------------------ Data Members
    private int code;
    private String codeDescription;
    private String transferId;
    
//  ------------------------------------------------------------ Constructors
    /**
     * Constructor. 
     */
    private SMSATClientResponse() {
        try {
            reset();
        } catch (CannotResetException e) {
            //ignore  always possible
        }
    } 

    /**
     * Constructor. 
     */
    public SMSATClientResponse(
            int code, String codeDescription, String transferId) {
        this();
        this.code = code;
        this.codeDescription = codeDescription;
        this.transferId = transferId;
    }

    /**
     * Constructor. 
     */
    public SMSATClientResponse(Element response) throws SMSATException {
        this();
        parse(response);
    }

    
//  --------------------------------------------------------- Public Methods
    /**
     * @return Returns the code.
     */
    public int getCode() {
        return code;
    }
    
    /**
     * @param code The code to set.
     */
    public void setCode(int code) {
        this.code = code;
    }
    
    /**
     * @return Returns the codeDescription.
     */
    public String getCodeDescription() {
        return codeDescription;
    }
    
    /**
     * @param codeDescription The codeDescription to set.
     */
    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }
    
    /**
     * @return Returns the transferId.
     */
    public String getTransferId() {
        return transferId;
    }
    
    /**
     * @param transferId The transferId to set.
     */
    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("code", code)
            .append("codeDescription", codeDescription)
            .append("transferId", transferId)
            .toString();
    }
    
    /**
     * Parses the server reponse and extracts the needed fields.
     */
    public void parse(Element response) throws SMSATException {
        MiscUtil.assertNotNull(response, "Response");
        
        try {
            reset();    //set default values
        } catch (CannotResetException e) {
            //ignore  always possible
        }
        
        try {
            // The path is absolute, so it matches the document's root element named Response
            // whatever node is passed in; a root with any other name fails as an invalid format.
            Node responseNode = XPathAPI.selectSingleNode(response,
                    "/Response");
            if ((responseNode==null)||(responseNode.getNodeType()!=Node.ELEMENT_NODE))
                throw new SMSATException("Invalid sms.at http response " +
                        "format.");
            
            Node codeNode = XPathAPI.selectSingleNode(responseNode,
                    "Code/text()");
            // Code and CodeDescription are required, and a missing one raises SMSATException; a
            // field read before that point keeps its new value.
            if (codeNode == null)
                throw new SMSATException("Invalid sms.at http response " +
                    "format.");
            // Whitespace is trimmed first, so " 2000\n" gives 2000; a non-numeric value raises
            // NumberFormatException, which is not caught here.
            code = Integer.parseInt(codeNode.getTextContent().trim());

            Node codeDescriptionNode = XPathAPI.selectSingleNode(responseNode,
                    "CodeDescription/text()");
            if (codeDescriptionNode == null)
                throw new SMSATException("Invalid sms.at http response " +
                    "format.");
            codeDescription = codeDescriptionNode.getTextContent().trim();

            Node transferIdNode = XPathAPI.selectSingleNode(responseNode,
                    "TransferId/text()");
            // TransferId is optional; when it is absent it stays null from reset.
            if (transferIdNode!=null)
                transferId = transferIdNode.getTextContent().trim();
        } catch (TransformerException e) {
            throw new SMSATException(e);
        }
        
    }
    
//  ---------------------------------------------------------- Resettable ...
    public void reset() throws CannotResetException {
        // -1 matches ERR_UNKNOWN_ERROR in SMSATErrorCode, so an unparsed response maps to that
        // constant through getSMSATErrorCode.
        code = -1;
        codeDescription = null;
        transferId = null;
    }
}
