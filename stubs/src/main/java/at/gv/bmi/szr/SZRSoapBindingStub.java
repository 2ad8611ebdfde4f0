/*
 * Stand-in for at.gv.bmi.szr.SZRSoapBindingStub of the SZR web-service client (generated, not served by any registry):
 * sends the SZR operations as SOAP 1.1 document/literal through Axis 1.4, with the PVP security header read from a properties file (keys participantId, userId, cn, gvOuId, ou, gvSecClass, gvGid, role); SOAP faults come back as AxisFault.
 */
package at.gv.bmi.szr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPHeaderElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import at.gv.bmi.szr.key.KeyValueType;
import at.gv.bmi.szr.person.DeliveryAddressType;
import at.gv.bmi.szr.person.PostalAddressType;

public class SZRSoapBindingStub implements SZR {

  public static final String SZR = "urn:SZRServices";
  public static final String PD = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
  public static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
  public static final String WSSE = "http://schemas.xmlsoap.org/ws/2002/04/secext";
  public static final String PVP = "http://egov.gv.at/pvp1.xsd";

  private final URL address;
  private Element pvpHeader;
  private final Document doc;

  public SZRSoapBindingStub(URL address) throws ServiceException {
    this.address = address;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      doc = factory.newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new ServiceException(e);
    }
  }

  /** Reads the PVP header (version e.g. 1.8) from the properties file. */
  public void setPVPFile(float version, File properties) throws ServiceException {
    Properties pvp = new Properties();
    try {
      InputStream in = new FileInputStream(properties);
      try {
        pvp.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new ServiceException("Cannot read the PVP properties: " + e.getMessage(), e);
    }
    Element security = doc.createElementNS(WSSE, "wsse:Security");
    Element token = add(security, PVP, "pvp:pvpToken", null);
    token.setAttribute("version", String.valueOf(version));
    add(add(token, PVP, "pvp:authenticate", null), PVP, "pvp:participantId", pvp.getProperty("participantId"));
    Element user = add(token, PVP, "pvp:userPrincipal", null);
    for (String key : new String[] { "userId", "cn", "gvOuId", "ou", "gvSecClass", "gvGid" }) {
      value(user, PVP, "pvp:" + key, pvp.getProperty(key));
    }
    add(add(token, PVP, "pvp:authorize", null), PVP, "pvp:role", null).setAttribute("value", pvp.getProperty("role", ""));
    pvpHeader = security;
  }

  private Element add(Element parent, String namespace, String name, String text) {
    Element element = doc.createElementNS(namespace, name);
    if (text != null) {
      element.setTextContent(text);
    }
    parent.appendChild(element);
    return element;
  }

  /** Adds the element only for a value that is set. */
  private void value(Element parent, String namespace, String name, String text) {
    if (text != null) {
      add(parent, namespace, name, text);
    }
  }

  private Element personInfo(Element parent, PersonInfoType info) {
    Element personInfo = add(parent, SZR, "szr:PersonInfo", null);
    if (info.getPerson() != null) {
      Element person = add(personInfo, SZR, "szr:Person", null);
      if (info.getPerson().getName() != null) {
        Element name = add(person, PD, "pd:Name", null);
        value(name, PD, "pd:GivenName", info.getPerson().getName().getGivenName());
        value(name, PD, "pd:FamilyName", info.getPerson().getName().getFamilyName());
      }
      value(person, PD, "pd:DateOfBirth", info.getPerson().getDateOfBirth());
    }
    PostalAddressType address = info.getRegularDomicile();
    if (address != null) {
      Element domicile = add(personInfo, SZR, "szr:RegularDomicile", null);
      value(domicile, PD, "pd:PostalCode", address.getPostalCode());
      value(domicile, PD, "pd:Municipality", address.getMunicipality());
      DeliveryAddressType street = address.getDeliveryAddress();
      if (street != null) {
        Element delivery = add(domicile, PD, "pd:DeliveryAddress", null);
        value(delivery, PD, "pd:StreetName", street.getStreetName());
        value(delivery, PD, "pd:BuildingNumber", street.getBuildingNumber());
        value(delivery, PD, "pd:Unit", street.getUnit());
      }
    }
    return personInfo;
  }

  /** Sends the request element and returns the response element. */
  private Element invoke(Element request) throws RemoteException {
    try {
      Call call = (Call) new Service().createCall();
      call.setTargetEndpointAddress(address);
      if (pvpHeader != null) {
        call.addHeader(new SOAPHeaderElement(pvpHeader));
      }
      Vector<?> result = (Vector<?>) call.invoke(new Object[] { new SOAPBodyElement(request) });
      return ((SOAPBodyElement) result.get(0)).getAsDOM();
    } catch (AxisFault fault) {
      throw fault;
    } catch (Exception e) {
      throw AxisFault.makeFault(e);
    }
  }

  private static String text(Element element, String localName) {
    NodeList list = element.getElementsByTagNameNS("*", localName);
    return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
  }

  public String getBPK(PersonInfoType personInfo, String bereichsKennung) throws RemoteException {
    Element request = doc.createElementNS(SZR, "szr:GetBPK");
    personInfo(request, personInfo);
    add(request, SZR, "szr:BereichsKennung", bereichsKennung);
    return text(invoke(request), "GetBPKReturn");
  }

  public IdentityLinkType getIdentityLink(PersonInfoType personInfo, KeyValueType[] keyValues) throws RemoteException {
    Element request = doc.createElementNS(SZR, "szr:GetIdentityLink");
    personInfo(request, personInfo);
    for (KeyValueType keyValue : keyValues) {
      Element rsa = add(add(request, SZR, "szr:KeyValue", null), DSIG, "dsig:RSAKeyValue", null);
      add(rsa, DSIG, "dsig:Modulus", keyValue.getRSAKeyValue().getModulus());
      add(rsa, DSIG, "dsig:Exponent", keyValue.getRSAKeyValue().getExponent());
    }
    Element response = invoke(request);
    IdentityLinkType identityLink = new IdentityLinkType();
    NodeList assertions = response.getElementsByTagNameNS("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion");
    identityLink.setAssertion(assertions.getLength() > 0 ? (Element) assertions.item(0) : null);
    return identityLink;
  }

  public FremdBPKType[] transformBPK(PersonInfoType personInfo, String inputBPK, String inputBereichsKennung,
      String begruendung, FremdBPKRequestType[] targets) throws RemoteException {
    Element request = doc.createElementNS(SZR, "szr:TransformBPK");
    personInfo(request, personInfo);
    add(request, SZR, "szr:InputBPK", inputBPK);
    add(request, SZR, "szr:InputBereichsKennung", inputBereichsKennung);
    add(request, SZR, "szr:Begruendung", begruendung);
    for (FremdBPKRequestType target : targets) {
      Element element = add(request, SZR, "szr:Target", null);
      add(element, SZR, "szr:BereichsKennung", target.getBereichsKennung());
      value(element, SZR, "szr:VKZ", target.getVKZ());
    }
    Element response = invoke(request);
    List<FremdBPKType> result = new ArrayList<FremdBPKType>();
    for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && "TransformBPKReturn".equals(n.getLocalName())) {
        FremdBPKType fremd = new FremdBPKType();
        fremd.setBereichsKennung(text((Element) n, "BereichsKennung"));
        fremd.setFremdBPK(text((Element) n, "FremdBPK"));
        result.add(fremd);
      }
    }
    return result.toArray(new FremdBPKType[result.size()]);
  }
}
