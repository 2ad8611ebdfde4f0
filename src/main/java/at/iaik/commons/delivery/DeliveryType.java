package at.iaik.commons.delivery;

/**
 * DeliveryType.
 */
public enum DeliveryType {

    /**
     * Identifiers are not unique: "nonRSa" is shared by ELECTRONIC and ELECTRONIC_NON_RSA, and
     * "RSa" by RSA and ELECTRONIC_RSA. An identifier therefore cannot select a single constant.
     */
    UNDEFINED("undefined", "undefined type"), LETTER("letter", "delivery is carried out by letter"), RSA(
            "RSa", "delivery is carried out by rsa (snail mail)"), ELECTRONIC(
            "nonRSa", "delivery is carried out by electronic delivery service"), EMAIL(
            "email", "delivery is carried out by email"), DOWNLOAD(
            "download", "delivery is carried out by download"), EXTERNAL(
            "external", "how delivery is carried out is determined by external sources"), ELECTRONIC_NON_RSA(
            "nonRSa", "delivery is carried out by non rsa electronic delivery service"), ELECTRONIC_RSA(
            "RSa", "delivery is carried out by rsa electronic delivery service"), ELECTRONIC_RSA_PLUS(
            "RSa+", "delivery is carried out by rsa electronic delivery service"), ELECTRONIC_NON_RSA_PLUS(
            "nonRSa+", "delivery is carried out by rsa electronic delivery service"), ELECTRONIC_R(
            "R", "delivery is carried out by rsa electronic delivery service"), ELECTRONIC_R_PLUS(
            "R+", "delivery is carried out by rsa electronic delivery service"), ELECTRONIC_RS(
            "RS", "delivery is carried out by rsa electronic delivery service"), ELECTRONIC_RS_PLUS(
            "RS+", "delivery is carried out by rsa electronic delivery service");

    /**
     * Nine electronic variants. RSA, LETTER and the other non-electronic types are excluded. A new
     * electronic constant must be added here by hand.
     */
    public static final DeliveryType[] ALL_ELECTRONIC = { ELECTRONIC, ELECTRONIC_NON_RSA, ELECTRONIC_RSA,
            ELECTRONIC_RSA_PLUS, ELECTRONIC_NON_RSA_PLUS, ELECTRONIC_R, ELECTRONIC_R_PLUS, ELECTRONIC_RS,
            ELECTRONIC_RS_PLUS };

    /**
     * Static initializers run in source order after the constants. ALL_ELECTRONIC must therefore
     * stay declared above this array and its filling block.
     */
    public static final String[] ALL_ELECTRONIC_NAMES = new String[ALL_ELECTRONIC.length];
    static {
        for (int i = 0; i < ALL_ELECTRONIC.length; i++) {
            ALL_ELECTRONIC_NAMES[i] = ALL_ELECTRONIC[i].name();
        }
    }

    /**
     * Only the RSa and RS variants, plain and plus, count as having a return receipt.
     */
    public static final DeliveryType[] ALL_ELECTRONIC_WITH_RETURN_RECEIPT = { ELECTRONIC_RSA, ELECTRONIC_RSA_PLUS,
            ELECTRONIC_RS, ELECTRONIC_RS_PLUS };

    /**
     * Filled from the array above in the same order. Index i of both arrays refers to the same
     * constant.
     */
    public static final String[] ALL_ELECTRONIC_WITH_RETURN_RECEIPT_NAMES = new String[ALL_ELECTRONIC_WITH_RETURN_RECEIPT.length];
    static {
        for (int i = 0; i < ALL_ELECTRONIC_WITH_RETURN_RECEIPT.length; i++) {
            ALL_ELECTRONIC_WITH_RETURN_RECEIPT_NAMES[i] = ALL_ELECTRONIC_WITH_RETURN_RECEIPT[i].name();
        }
    }

    // FIELDS ------------------------------------------------------------------
    /** description. */
    private final String description;

    /** identifier. */
    private final String identifier;

    /**
     * Get the description of this DeliveryType object.
     * 
     * @return Description of this DeliveryType object.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the id identifier of this DeliveryType object.
     * 
     * @return Id identifier of this DeliveryType object.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Overwritten toString method.
     * 
     * @return Name of this object.
     */
    public String toString() {
        // Unlike DeliveryStatus, returns the constant name, so valueOf(toString()) gives back the
        // same constant.
        return this.name();
    }

    /**
     * Create a new DeliveryType.
     * 
     * @param description
     *            The description of this enum object.
     */
    private DeliveryType(String description) {
        // Leaves the identifier null.
        this(null, description);
    }

    /**
     * Create a new DeliveryType.
     * 
     * @param identifier
     *            The identifier for the DeliveryType.
     * @param description
     *            The description of this enum object.
     */
    private DeliveryType(String identifier, String description) {
        this.description = description;
        this.identifier = identifier;
    }
}
