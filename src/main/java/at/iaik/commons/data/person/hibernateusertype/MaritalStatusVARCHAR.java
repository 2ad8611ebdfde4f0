package at.iaik.commons.data.person.hibernateusertype;

import at.iaik.commons.data.person.MaritalStatus;
import at.iaik.commons.helper.hibernateusertype.EnumVARCHAR;

/**
 * Hibernate UserType which maps a marital status to VARCHAR.
 */
public class MaritalStatusVARCHAR extends EnumVARCHAR<MaritalStatus> {
    /**
     * Constructor.
     */
    public MaritalStatusVARCHAR() {
        // Hands the enum class to the generic base, which performs the VARCHAR mapping.
        super(MaritalStatus.class);
    }
}
