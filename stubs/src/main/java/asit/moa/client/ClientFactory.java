/*
 * Stand-in for asit.moa.client.ClientFactory of the MOA client library (not served by any registry):
 * creates the clients and request parts of MOA-SS.
 */
package asit.moa.client;

import asit.moa.client.exception.ClientException;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;

public final class ClientFactory {

  private ClientFactory() {
  }

  public static CreateSignatureClient getSignatureClient() throws ClientException {
    return new CreateSignatureClient();
  }

  public static MetaInfo getMetaInfo(String mimeType, String description) {
    return new MetaInfo(mimeType, description);
  }

  public static SignReference getSignReference() {
    return new SignReference();
  }

  public static SingleSignatureInfo getSingleSignatureInfo() {
    return new SingleSignatureInfo();
  }
}
