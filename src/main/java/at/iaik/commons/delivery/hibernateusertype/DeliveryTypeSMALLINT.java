package at.iaik.commons.delivery.hibernateusertype;

import at.iaik.commons.delivery.DeliveryType;
import at.iaik.commons.helper.hibernateusertype.EnumSMALLINT;

/**
 * Hibernate user type for mapping <code>DeliveryType</code> enums to SMALLINT. <br/>
 */
public class DeliveryTypeSMALLINT extends EnumSMALLINT<DeliveryType> {
	/**
	 * No-argument constructor fixing the enum class for the generic SMALLINT mapping.
	 */
	public DeliveryTypeSMALLINT() {
		super(DeliveryType.class);
	}
}
