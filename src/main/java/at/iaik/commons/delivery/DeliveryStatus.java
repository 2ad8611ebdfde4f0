package at.iaik.commons.delivery;

/**
 * DeliveryStatus
 */
public enum DeliveryStatus {

    /**
     * Constants hold only a human-readable description. toString returns it, so persist or look up
     * by name(). valueOf(toString()) throws IllegalArgumentException.
     */
    UNDEFINED("undefined status"), UNSENT("object has not been sent"), PASSED_TO_MOAZS(
            "object has been successfully passed to MOA-ZS"), PASSED_TO_ZUSE(
            "object has been successfully passed to delivery server"), DELIVERED(
            "object has been successfully delivered"), SENT_BY_EMAIL(
            "object has been successfully sent by email"), SENT_AS_LETTER(
            "object has been successfully sent as letter"), SENT_AS_RSA_LETTER(
            "object has been successfully sent as rsa letter"), ERROR("error delivering object"), CANCELED(
            "delivery has been canceled");

    // FIELDS ------------------------------------------------------------------
    /** description. */
    private final String description;

    /**
     * Get the description of this DeliveryStatus object.
     * 
     * @return Description of this DeliveryStatus object.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Overwritten toString method.
     * 
     * @return Description of this object.
     */
    public String toString() {
        return this.description;
    }

    /**
     * Create a new DeliveryStatus.
     * 
     * @param description
     *            The description of this enum object.
     */
    private DeliveryStatus(String description) {
        this.description = description;
    }
}
