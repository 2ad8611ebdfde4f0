package at.iaik.commons.moa.id;

import asit.moa.client.exception.ClientException;
import asit.moa.client.id.MOAIDPrincipal;

/**
 * The application's part of a MOA-ID login through {@link MOAIDRealm}: roles every user gets, and
 * the application's own roles of a user.
 */
public interface MOAIDAuthenticator {

  /**
   * @return roles added to every principal, may be <code>null</code>.
   */
  String[] getAutoRoles();

  /**
   * Sets the application's roles of the principal (see {@link MOAIDPrincipal#setRoles(String[])}).
   * 
   * @param principal the principal of the login.
   * @throws ClientException if the roles cannot be determined.
   */
  void updateRoles(MOAIDPrincipal principal) throws ClientException;
}
