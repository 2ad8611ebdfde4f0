package at.iaik.commons.moa.sp.multipart.cms;

import asit.moa.client.FormCheckResult;

/**
 * 
 * This class enhances the FormCheckResult class to handle CAdES Form Check 
 * 
 */
public class CAdESFormCheckResult extends FormCheckResult {

	/**
	 * 
	 * @return The fulfilled profile of highest level
	 */
	public String getHighestFulfilledProfile() {
		String highestFullfilledprofile = null;
		// Checked from LTA down to B, so the first profile whose code is 0 wins. Returns null when
		// none of the four codes is 0.
		if (AdES_Basline_LTA == 0) {
			highestFullfilledprofile = "documentformat.cades.lta.fullname";
		} else if (AdES_Basline_LT == 0) {
			highestFullfilledprofile = "documentformat.cades.lt.fullname";
		} else if (AdES_Basline_T == 0) {
			highestFullfilledprofile = "documentformat.cades.t.fullname";
		} else if (AdES_Basline_B == 0) {
			highestFullfilledprofile = "documentformat.cades.b.fullname";
		}
		return highestFullfilledprofile;
	}
}
