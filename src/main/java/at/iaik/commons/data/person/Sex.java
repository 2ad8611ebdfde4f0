package at.iaik.commons.data.person;

/**
 * Sex.
 */
public enum Sex {
    /**
     * Arguments are German value, English value, description. The umlaut is written as a Unicode
     * escape.
     */
    UNKNOWN("unbekannt", "unknown", "unknown sex"), MALE("m\u00e4nnlich", "male", "male"), FEMALE("weiblich", "female",
            "female");

    /**
     * Get the description of this sex.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the English person data value for this sex.
     */
    public String getPersonDataValueEnglish() {
        return personDataValueEnglish;
    }
    /**
     * Get the German person data value for this sex.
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
        // Returns the description, not name(), so the result cannot be passed back to valueOf.
        return this.description;
    }

    /**
     * Create a new Sex with the specific person data values and description.
     */
    private Sex(String personDataValueGerman, String personDataValueEnglish, String description) {
        this.description = description;
        this.personDataValueGerman = personDataValueGerman;
        this.personDataValueEnglish = personDataValueEnglish;
    }
}
