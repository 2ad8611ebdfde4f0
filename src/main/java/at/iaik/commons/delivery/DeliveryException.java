package at.iaik.commons.delivery;

import at.iaik.commons.CommonsIAIKException;

/**
 * Thrown if something went wrong during Delivery.
 */
public class DeliveryException extends CommonsIAIKException {
    // FIELDS ------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // CONSTRUCTORS ------------------------------------------------------------
    /**
     * Create a new DeliveryException.
     */
    public DeliveryException() {
        // Every constructor just forwards to CommonsIAIKException.
        super();
    }

    /**
     * Create a new DeliveryException from another exception.
     * 
     * @param exception
     *            The exception which causes this exception.
     */
    public DeliveryException(Exception exception) {
        // Keeps the cause, so the original stack trace stays reachable.
        super(exception);
    }

    /**
     * Create a new DeliveryException with a custom error message and another
     * exception.
     * 
     * @param message
     *            Error message.
     * @param exception
     *            The exception which causes this exception.
     */
    public DeliveryException(String message, Exception exception) {
        // Keeps both a message and the cause, so wrapping loses neither.
        super(message, exception);
    }

    /**
     * Create a new DeliveryException with a custom error message.
     * 
     * @param message
     *            Error message.
     */
    public DeliveryException(String message) {
        super(message);
    }
}
