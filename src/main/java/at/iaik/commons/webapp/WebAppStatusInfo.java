package at.iaik.commons.webapp;

import at.iaik.commons.data.AppStatusInfo;

/**
 * Marker interface to be implemented by all model objects that can be used as
 * a source of status information.
 * <p>
 * @see at.iaik.commons.data.AppStatusInfo
 */
public interface WebAppStatusInfo extends AppStatusInfo {
	// Just a marker interface.
}
