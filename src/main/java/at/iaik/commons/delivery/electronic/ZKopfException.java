package at.iaik.commons.delivery.electronic;

import at.iaik.commons.CommonsIAIKException;

/**
 * Exception wrapper for exceptions thrown during the zkopf query.
 * 
 */
public class ZKopfException extends CommonsIAIKException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of ZKopfException with no detail message.
     */
    public ZKopfException() {
    }

    /**
     * Creates a new instance of ZKopfException with a given exception.
     * 
     * @param exception exception to wrap.
     */
    public ZKopfException(Exception exception) {
        super(exception);
    }

    /**
     * Creates a new instance of ZKopfException.
     * 
     * @param message the detail message.
     * @param exception exception to wrap.
     */
    public ZKopfException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * Creates a new instance of ZKopfException.
     * 
     * @param message the detail message.
     */
    public ZKopfException(String message) {
        super(message);
    }
}
