package at.iaik.commons.szr;

import at.iaik.commons.CommonsIAIKException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

/**
 * This class wraps exceptions thrown by the SZR client
 */
public class SZRClientException extends CommonsIAIKException{

    /**
     * serial version unique identifier
     */
    private static final long serialVersionUID = 1L;
    
    /** the AxisFault, if any errors occured */
    private AxisFault axisFault;
    
    /**
     * constructor
     */
    public SZRClientException() {
        super();
    }
    
    /**
     * constructor
     * @param exception the wrapped exception
     */
    public SZRClientException(Exception exception) {
        super(exception);
    }
    
    /**
     * constructor
     * @param message the exception message
     * @param exception the wrapped exception
     */
    public SZRClientException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * constructor
     * @param axisFault the AxisFault object
     * @param exception the wrapped Axis Fault exception
     */
    public SZRClientException(AxisFault axisFault, Exception exception) {
        // The message comes from the wrapped exception. Callers pass the same fault as both
        // arguments.
        super(exception);
        this.axisFault = axisFault;
    }
    
    /**
     * @return the axisFault
     */
    public AxisFault getAxisFault() {
        return axisFault;
    }
    
    /**
     * constructor
     * @param message the exception message 
     */
    public SZRClientException(String message) {
        super(message);
    }
    
    /**
     * Returns null when the exception was not built from an AxisFault or when the fault has no
     * code.
     */
    public QName getFaultCode() {
        if ((axisFault != null) && (axisFault.getFaultCode() != null)) {
            return axisFault.getFaultCode();
        } else {
            return null;
        }
    }
    
    @Override
    public String toString() {
        // The fault code is not part of the output; use getFaultCode().
        return super.toString();
    }

}
