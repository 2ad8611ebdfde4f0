/*
 * Stand-in for asit.moa.client.Client of the MOA client library (not served by any registry): a
 * client of a MOA service.
 */
package asit.moa.client;

import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Element;

import asit.moa.client.exception.ClientException;

public interface Client {

  Element getRequest() throws ClientException;

  void setDefaultAddress(String address);

  void setSSLSocketFactory(SSLSocketFactory factory);
}
