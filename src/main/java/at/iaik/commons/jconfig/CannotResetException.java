package at.iaik.commons.jconfig;

import at.iaik.commons.CommonsIAIKException;

/**
 * Every constructor passes its arguments unchanged to CommonsIAIKException.
 */
public class CannotResetException extends CommonsIAIKException {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the message that occurred.
     * @param exception the exception to be thrown.
     */
    public CannotResetException( final String message, final Exception exception ) {
        super( message, exception );
    }

    /**
     * Carries neither a message nor a cause.
     */
    public CannotResetException() {
        super();
    }

    /**
     * @param exception the exception that occurred.
     */
    public CannotResetException( final Exception exception ) {
        // The cause is kept for later inspection.
        super( exception );
    }

    /**
     * @param message the message that occurred.
     */
    public CannotResetException( final String message ) {
        super( message );
    }
}
