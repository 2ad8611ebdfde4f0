/*
 * Lists the payment outcomes of an EPS transaction, each with a description that toString returns
 * in place of the constant name.
 */
package at.iaik.commons.eps;

/**
 * bundles the eps status.
 */
public enum EPSStatus {
    UNDEFINED("undefined status"), 
    UNPAID("payment has not been performed yet"), 
    NOT_OK("payment will not be executed"), 
    INTERIM_OK("payment has been accepted for execution (interim OK)"), 
    OK("payment will be executed"), 
    ERROR("error occurred trying to perform payment"), 
    FREE("there was no payment to be effected");

    /**
     * description.
     */
    private final String description;

    /**
     * constructor with description.
     * 
     * @param description
     *          description
     */
    private EPSStatus(String description) {
        this.description = description;
    }

    /**
     * getter for description.
     * 
     * @return description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Matches the status code text ignoring case: "OK", "NOK" and "VOK" give OK, NOT_OK and
     * INTERIM_OK. Anything else, including null, gives UNDEFINED. UNPAID, ERROR and FREE are never
     * produced by this mapping.
     */
    public static EPSStatus getEPSStatus(String statusCode) {
        if ("OK".equalsIgnoreCase(statusCode)) {
            return OK;
        }

        if ("NOK".equalsIgnoreCase(statusCode)) {
            return NOT_OK;
        }

        if ("VOK".equalsIgnoreCase(statusCode)) {
            return INTERIM_OK;
        }

        return UNDEFINED;
    }

    /**
     * retrieves description of enum.
     * 
     * @see java.lang.Enum#toString()
     */
    public String toString() {
        // Logging an EPSStatus therefore prints its description, for example "payment will be
        // executed" for OK.
        return description;
    }
}
