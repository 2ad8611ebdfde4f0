package at.iaik.commons.data.person.hibernateusertype;

import at.iaik.commons.data.person.MaritalStatus;
import at.iaik.commons.helper.hibernateusertype.EnumSMALLINT;

/**
 * Hibernate UserType which maps a marital status to SMALLINT.
 */
public class MaritalStatusSMALLINT extends EnumSMALLINT<MaritalStatus> {
    /**
     * Constructor.
     */
    public MaritalStatusSMALLINT() {
        // Hands the enum class to the generic base, which performs the SMALLINT mapping.
        super(MaritalStatus.class);
    }
}
