/*
 * Stand-in for at.gv.bmi.szr.SZRServiceLocator of the SZR web-service client (generated, not served by any registry):
 * gives the port at an address.
 */
package at.gv.bmi.szr;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class SZRServiceLocator {

  public SZR getSZR(URL address) throws ServiceException {
    return new SZRSoapBindingStub(address);
  }
}
