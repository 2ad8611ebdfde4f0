package at.iaik.commons.delivery.hibernateusertype;

import at.iaik.commons.delivery.DeliveryType;
import at.iaik.commons.helper.hibernateusertype.EnumVARCHAR;

/**
 * Hibernate user type for mapping <code>DeliveryType</code> enums to VARCHAR. <br/>
 */
public class DeliveryTypeVARCHAR extends EnumVARCHAR<DeliveryType> {
	/**
	 * No-argument constructor fixing the enum class for the generic VARCHAR mapping.
	 */
	public DeliveryTypeVARCHAR() {
		super(DeliveryType.class);
	}
}
