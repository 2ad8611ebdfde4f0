package at.iaik.commons.eps.hibernateusertype;

import at.iaik.commons.eps.EPSStatus;
import at.iaik.commons.helper.hibernateusertype.EnumSMALLINT;

/** 
 * The <code>EPSStatusSMALLINT</code>
 * 
 * @see at.iaik.commons.eps.EPSStatus
 */
public class EPSStatusSMALLINT extends EnumSMALLINT<EPSStatus> {

	/**
	 * Instantiates a new ePS status smallint.
	 */
	public EPSStatusSMALLINT() {
		// Hibernate creates user types through a no-argument constructor; the class literal fixes
		// the enum type.
		super(EPSStatus.class);
	}
}
