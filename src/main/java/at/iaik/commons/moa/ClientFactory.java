package at.iaik.commons.moa;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.moa.id.generic.GenericMOAIDClient;
import at.iaik.commons.moa.id.generic.GenericMOAIDClientImpl;

/**
 * Creates the library's MOA clients.
 */
public final class ClientFactory {

  private ClientFactory() {
    // prevent instances
  }

  /**
   * @return a new client of MOA-ID's GetAuthenticationData service.
   * @throws ClientException if the client cannot be created.
   */
  public static GenericMOAIDClient getGenericMOAIDClient() throws ClientException {
    return new GenericMOAIDClientImpl();
  }
}
