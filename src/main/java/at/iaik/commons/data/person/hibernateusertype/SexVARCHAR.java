package at.iaik.commons.data.person.hibernateusertype;

import at.iaik.commons.data.person.Sex;
import at.iaik.commons.helper.hibernateusertype.EnumVARCHAR;

/**
 * Hibernate UserType which maps a sex to VARCHAR.
 */
public class SexVARCHAR extends EnumVARCHAR<Sex> {
    /**
     * Constructor.
     */
    public SexVARCHAR() {
        // Hands the enum class to the generic VARCHAR base.
        super(Sex.class);
    }
}
