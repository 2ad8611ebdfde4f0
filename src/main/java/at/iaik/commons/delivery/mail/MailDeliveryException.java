/*
 * Wraps either a failing cause or a plain message, passing each one straight on to
 * DeliveryException, so callers can catch it there.
 */
package at.iaik.commons.delivery.mail;

import at.iaik.commons.delivery.DeliveryException;

/**
 * Thrown when a mail cannot be delivered.
 */
public class MailDeliveryException extends DeliveryException {
    // FIELDS ------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // CONSTRUCTORS ------------------------------------------------------------
    public MailDeliveryException(Exception exception) {
        super(exception);
    }

    public MailDeliveryException(String message) {
        super(message);
    }
}
