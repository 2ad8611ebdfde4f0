package at.iaik.commons.data.person.hibernateusertype;

import at.iaik.commons.data.person.Sex;
import at.iaik.commons.helper.hibernateusertype.EnumSMALLINT;

/**
 * Hibernate UserType which maps a sex to SMALLINT.
 */
public class SexSMALLINT extends EnumSMALLINT<Sex> {
    /**
     * Constructor.
     */
    public SexSMALLINT() {
        // Hands the enum class to the generic SMALLINT base.
        super(Sex.class);
    }
}
