package at.iaik.commons.data.person;

/**
 * Marital status.
 */
public enum MaritalStatus {
    /**
     * Arguments are German value, English value, description, in that order. Only UNKNOWN has a
     * description that differs from its English value.
     */
    UNKNOWN("unbekannt", "unknown", "unknown marital status"), SINGLE("ledig", "single", "single"), MARRIED(
            "verheiratet", "married", "married"), DIVORCED("geschieden", "divorced", "divorced"), WIDOWED(
            "verwitwed", "widowed", "widowed");

    /**
     * Get the description of this marital status.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the English person data value for this marital status.
     */
    public String getPersonDataValueEnglish() {
        return personDataValueEnglish;
    }
    /**
     * Get the German person data value for this marital status.
     */
    public String getPersonDataValueGerman() {
        return personDataValueGerman;
    }

    private final String description;
    private final String personDataValueGerman;
    private final String personDataValueEnglish;

    /**
     * Overwritten toString method.
     */
    public String toString() {
        // Returns the description, not the constant name, so valueOf(toString()) fails for every
        // constant. Use name() for lookups.
        return this.description;
    }

    /**
     * Create a new MaritalStatus with the specific person data values and
     * description.
     */
    private MaritalStatus(String personDataValueGerman, String personDataValueEnglish, String description) {
        this.description = description;
        this.personDataValueGerman = personDataValueGerman;
        this.personDataValueEnglish = personDataValueEnglish;
    }
}
