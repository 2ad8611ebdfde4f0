package at.iaik.commons.io;

import java.io.IOException;

/**
 * This is an IOException, so callers that catch IOException from read also catch decoding errors.
 */
public class HexException extends IOException {
    
    /**
     * The Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param msg the exception message.
     */
    public HexException(String msg) {
        super(msg);
    }
}
