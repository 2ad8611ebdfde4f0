package at.iaik.commons.eps.hibernateusertype;

import at.iaik.commons.eps.EPSStatus;
import at.iaik.commons.helper.hibernateusertype.EnumVARCHAR;

/** 
 * The <code>EPSStatusVARCHAR</code>
 * 
 * @see at.iaik.commons.eps.EPSStatus
 */
public class EPSStatusVARCHAR extends EnumVARCHAR<EPSStatus> {

	/**
	 * Instantiates a new ePS status varchar.
	 */
	public EPSStatusVARCHAR() {
		// Hibernate creates user types through a no-argument constructor; the class literal fixes
		// the enum type.
		super(EPSStatus.class);
	}
}
