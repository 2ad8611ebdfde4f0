package at.iaik.commons.data;

/**
 * Marker interface of model objects that can be used as a source of status information.
 */
public interface AppStatusInfo {
  // Just a marker interface.
}
