/*
 * Maps the numeric status codes returned by the gateway to named constants, each with a text
 * description; 2000 and 2001 are successes, 4000 to 4013 are errors, and 5000 is an internal
 * error. getSMSATErrorCode turns a parsed code, such as SMSATClientResponse's code, back into its
 * constant.
 */
package at.iaik.commons.sms;

/**
 * Status and error codes returned by the SMS gateway.
 */
public enum SMSATErrorCode {
    
    OK_ACCEPTED(2000, "The request has been accepted by the network operator."),
    OK_QUEUED(2001, "The request has been queued for delivery."),
    
    //errors
    ERR_BAD_XML(4000, "The XML document could not be parsed."),
    ERR_INVALID_CREDENTIALS(4001, "The access is denied due to wrong login " +
                    "data."),
    ERR_INVALID_RECIPIENTS(4002, "The given recipients are invalid."),
    ERR_INVALID_SENDER(4003, "The given sender is invalid."),
    ERR_INVALID_MESSAGE_TYPE(4004, "The given message type is invalid."),
    ERR_INVALID_ALPHABET(4005, "The given alphabet value is invalid."),
    ERR_INVALID_CLASS(4006, "The given message class is invalid."),
    ERR_INVALID_DATA(4007, "One of the message segments is invalid."),
    ERR_INVALID_MESSAGE_ID(4008, "The given message id is invalid."),
    ERR_INVALID_TEXT(4009, "The text part contains errors."),
    ERR_INVALID_AUTOSEGMENT(4010, "The given autosegment value is invalid."),
    ERR_INVALID_COD(4011, "The given cod value is invalid."),
    ERR_THROTTLING(4012, "The transfer rate for immediate transmissions " +
                    "exceeded."),
    ERR_MSG_LIMIT_EXCEEDED(4013, "The allowed message limit is hit."),
    ERR_INTERNAL_ERROR(5000, "An internal system error occurred."),
    /**
     * -1 is not one of the gateway codes listed here; it is the fallback from getSMSATErrorCode
     * and also the value SMSATClientResponse.reset gives an unparsed code.
     */
    ERR_UNKNOWN_ERROR(-1, "An unknown error occurred.");
    
    
    private final String description;
    private final int errorCode;
    
    SMSATErrorCode(int errorCode, String description) {
        this.description = description;
        this.errorCode = errorCode;
    }

    /** 
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /** 
     * @return Returns the errorCode.
     */
    public int getErrorCode() {
        return errorCode;
    }
    
    /**
     * @return SMSATErrorCode based on the given code.
     */
    public static final SMSATErrorCode getSMSATErrorCode(int code) {
        // This is a linear scan over all constants; any code not listed, for example 4014, yields
        // ERR_UNKNOWN_ERROR.
        for (SMSATErrorCode errorCode : SMSATErrorCode.values()) {
            if (errorCode.getErrorCode() == code) {
                return errorCode;
            }
        }
        return ERR_UNKNOWN_ERROR;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    public String toString() {
        // Overrides the name-only default and gives, for example, OK_QUEUED (2001); valueOf still
        // expects the bare name.
        return this.name() + " (" + this.errorCode + ")";
    }
}
