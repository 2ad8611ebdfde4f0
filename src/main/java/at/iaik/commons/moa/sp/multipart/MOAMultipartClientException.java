/*
 * Exception used by the MOA multipart client; its constructors pass a message, a cause or both to
 * CommonsIAIKException, and sendRequest wraps every failure in its try block in one.
 */
package at.iaik.commons.moa.sp.multipart;

import at.iaik.commons.CommonsIAIKException;

public class MOAMultipartClientException extends CommonsIAIKException {
    private static final long serialVersionUID = 1L;

    public MOAMultipartClientException() {
    }

    public MOAMultipartClientException(Exception exception) {
        super(exception);
    }

    public MOAMultipartClientException(String message, Exception exception) {
        super(message, exception);
    }

    public MOAMultipartClientException(String message) {
        super(message);
    }
}
