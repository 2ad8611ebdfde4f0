package at.iaik.commons.eps;

import at.iaik.commons.CommonsIAIKException;

/**
 * exception for the exceptions occurring in the EPS client.
 */
public class EPSClientException extends CommonsIAIKException {
    /**
     * Fixed at 1 so serialized instances stay compatible while fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * main constructor.
     */
    public EPSClientException() {
        super();
    }

    /**
     * Wraps a cause without a message of its own; the EPS classes use it to pass on parser, XPath
     * and crypto failures.
     */
    public EPSClientException(Exception e) {
        super(e);
    }

    /**
     * @param message
     *          the detail message
     * @param e
     *          the cause
     */
    public EPSClientException(String message, Exception e) {
        super(message, e);
    }

    /**
     * @param message
     *          the detail message
     */
    public EPSClientException(String message) {
        super(message);
    }
}
