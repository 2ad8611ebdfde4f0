/*
 * Wrapper, derived from CommonsIAIKException, that SMSATClient and SMSATClientResponse throw for
 * validation, encoding, HTTP and reply-format failures.
 */
package at.iaik.commons.sms;

import at.iaik.commons.CommonsIAIKException;

public class SMSATException extends CommonsIAIKException {

    /**
     * Serial version unique identifier
     */
    private static final long serialVersionUID = 1L;

    public SMSATException() {
        super();
    }

    public SMSATException(Exception exception) {
        super(exception);
    }

    public SMSATException(String message, Exception exception) {
        super(message, exception);
    }

    public SMSATException(String message) {
        super(message);
    }

}
