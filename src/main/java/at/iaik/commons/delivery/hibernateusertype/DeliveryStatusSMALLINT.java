package at.iaik.commons.delivery.hibernateusertype;

import at.iaik.commons.delivery.DeliveryStatus;
import at.iaik.commons.helper.hibernateusertype.EnumSMALLINT;

/**
 * Hibernate user type for mapping <code>DeliveryStatus</code> enums to SMALLINT. <br/>
 */
public class DeliveryStatusSMALLINT extends EnumSMALLINT<DeliveryStatus> {
	/**
	 * No-argument constructor fixing the enum class for the generic SMALLINT mapping.
	 */
	public DeliveryStatusSMALLINT() {
		super(DeliveryStatus.class);
	}
}
