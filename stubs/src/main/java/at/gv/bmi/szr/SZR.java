/*
 * Stand-in for at.gv.bmi.szr.SZR of the SZR web-service client (generated, not served by any registry):
 * the port of the SZR service.
 */
package at.gv.bmi.szr;

import java.rmi.RemoteException;

import at.gv.bmi.szr.key.KeyValueType;

public interface SZR {

  String getBPK(PersonInfoType personInfo, String bereichsKennung) throws RemoteException;

  IdentityLinkType getIdentityLink(PersonInfoType personInfo, KeyValueType[] keyValues) throws RemoteException;

  FremdBPKType[] transformBPK(PersonInfoType personInfo, String inputBPK, String inputBereichsKennung,
      String begruendung, FremdBPKRequestType[] target) throws RemoteException;
}
