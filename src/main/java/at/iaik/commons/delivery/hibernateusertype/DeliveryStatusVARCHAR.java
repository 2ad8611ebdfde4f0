package at.iaik.commons.delivery.hibernateusertype;

import at.iaik.commons.delivery.DeliveryStatus;
import at.iaik.commons.helper.hibernateusertype.EnumVARCHAR;

/**
 * Hibernate user type for mapping <code>DeliveryStatus</code> enums to VARCHAR. <br/>
 */
public class DeliveryStatusVARCHAR extends EnumVARCHAR<DeliveryStatus> {
	/**
	 * No-argument constructor fixing the enum class for the generic VARCHAR mapping.
	 */
	public DeliveryStatusVARCHAR() {
		super(DeliveryStatus.class);
	}
}
