/*
 * Stand-in for the SZR (Stammzahlenregister, the central register of residents; a server that
 * can't be had here): answers GetBPK, GetIdentityLink and TransformBPK over SOAP 1.1 from a table
 * of persons (name, date of birth, postal code, municipality, base id) that the caller fills. A
 * bPK is computed from the base id and the sector by the register's rule (SHA-1 over
 * "baseid+urn:publicid:gv.at:cdid+SECTOR", Base64). A request without the PVP security header is
 * refused with the fault F401; no matching person gives F230, several give F231.
 */
package stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

public class SZRServer extends StandInServer {

  public static final String SZR = "urn:SZRServices";
  public static final String PD = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
  private static final String CDID = "urn:publicid:gv.at:cdid+";

  private static final class Person {
    String givenName, familyName, dateOfBirth, postalCode, municipality, baseId;
  }

  private final List<Person> persons = new CopyOnWriteArrayList<Person>();

  public SZRServer(int port) throws IOException {
    super(port, "/SZR");
  }

  public String getURL() {
    return getBaseURL() + "/SZR";
  }

  public void register(String givenName, String familyName, String dateOfBirth, String postalCode,
      String municipality, String baseId) {
    Person person = new Person();
    person.givenName = givenName;
    person.familyName = familyName;
    person.dateOfBirth = dateOfBirth;
    person.postalCode = postalCode;
    person.municipality = municipality;
    person.baseId = baseId;
    persons.add(person);
  }

  /** The register's bPK rule. */
  public static String bpk(String baseId, String bereichsKennung) throws Exception {
    String sector = bereichsKennung.startsWith(CDID) ? bereichsKennung.substring(CDID.length()) : bereichsKennung;
    byte[] digest = MessageDigest.getInstance("SHA-1").digest((baseId + "+" + CDID + sector)
        .getBytes(StandardCharsets.ISO_8859_1));
    return Base64.getEncoder().encodeToString(digest);
  }

  private static Element child(Element parent, String localName) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName.equals(n.getLocalName())) {
        return (Element) n;
      }
    }
    return null;
  }

  private static boolean matches(String requested, String registered) {
    return requested == null || requested.equalsIgnoreCase(registered);
  }

  /** @return the persons matching the request's person data. */
  private List<Person> find(Element request) {
    Element info = child(request, "PersonInfo");
    List<Person> found = new ArrayList<Person>();
    for (Person person : persons) {
      if (info != null && matches(text(info, PD, "GivenName"), person.givenName)
          && matches(text(info, PD, "FamilyName"), person.familyName)
          && matches(text(info, PD, "DateOfBirth"), person.dateOfBirth)
          && matches(text(info, PD, "PostalCode"), person.postalCode)
          && matches(text(info, PD, "Municipality"), person.municipality)) {
        found.add(person);
      }
    }
    return found;
  }

  protected void serve(HttpExchange exchange) throws Exception {
    Element envelope = parse(readAll(exchange.getRequestBody())).getDocumentElement();
    Element header = child(envelope, "Header");
    // Only the presence of a pvpToken element in the header is checked here, and its content is
    // never read, whereas the real SZR authenticates the caller from that PVP header.
    if (header == null || header.getElementsByTagNameNS("http://egov.gv.at/pvp1.xsd", "pvpToken").getLength() == 0) {
      soapFault(exchange, "F401", "PVP security header missing.");
      return;
    }
    Element request = null;
    for (Node n = child(envelope, "Body").getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        request = (Element) n;
        break;
      }
    }
    String operation = request.getLocalName();
    List<Person> found = find(request);
    if ("TransformBPK".equals(operation)) {
      // the person is the one whose bPK in the input sector is the input bPK
      List<Person> owners = new ArrayList<Person>();
      for (Person person : found) {
        if (bpk(person.baseId, text(request, SZR, "InputBereichsKennung")).equals(text(request, SZR, "InputBPK"))) {
          owners.add(person);
        }
      }
      found = owners;
    }
    if (found.size() != 1) {
      soapFault(exchange, found.isEmpty() ? "F230" : "F231", found.isEmpty() ? "No matching person found."
          : "More than one matching person found.");
      return;
    }
    Person person = found.get(0);
    StringBuilder answer = new StringBuilder("<szr:" + operation + "Response xmlns:szr=\"" + SZR + "\">");
    if ("GetBPK".equals(operation)) {
      answer.append("<szr:GetBPKReturn>").append(bpk(person.baseId, text(request, SZR, "BereichsKennung")))
          .append("</szr:GetBPKReturn>");
    } else if ("GetIdentityLink".equals(operation)) {
      answer.append("<szr:GetIdentityLinkReturn>").append(identityLink(person, request)).append("</szr:GetIdentityLinkReturn>");
    } else if ("TransformBPK".equals(operation)) {
      NodeList targets = request.getElementsByTagNameNS(SZR, "Target");
      for (int i = 0; i < targets.getLength(); i++) {
        String sector = text((Element) targets.item(i), SZR, "BereichsKennung");
        answer.append("<szr:TransformBPKReturn><szr:BereichsKennung>").append(escape(sector))
            .append("</szr:BereichsKennung><szr:FremdBPK>").append(bpk(person.baseId, sector))
            .append("</szr:FremdBPK></szr:TransformBPKReturn>");
      }
    } else {
      soapFault(exchange, "soapenv:Client", "Unknown operation " + operation);
      return;
    }
    soapResponse(exchange, answer.append("</szr:").append(operation).append("Response>").toString());
  }

  /** A SAML assertion with the person and the public keys of the request. */
  private String identityLink(Person person, Element request) {
    StringBuilder keys = new StringBuilder();
    NodeList values = request.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "RSAKeyValue");
    for (int i = 0; i < values.getLength(); i++) {
      Element key = (Element) values.item(i);
      keys.append("<saml:Attribute AttributeName=\"CitizenPublicKey\" AttributeNamespace=\"urn:publicid:gv.at:namespaces:identitylink:1.2\">")
          .append("<saml:AttributeValue><dsig:RSAKeyValue><dsig:Modulus>")
          .append(escape(text(key, "http://www.w3.org/2000/09/xmldsig#", "Modulus")))
          .append("</dsig:Modulus><dsig:Exponent>").append(escape(text(key, "http://www.w3.org/2000/09/xmldsig#", "Exponent")))
          .append("</dsig:Exponent></dsig:RSAKeyValue></saml:AttributeValue></saml:Attribute>");
    }
    // The assertion built here carries no signature, unlike the identity link issued by the real
    // register, which is signed by the issuing authority.
    return "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" xmlns:pd=\"" + PD
        + "\" xmlns:dsig=\"http://www.w3.org/2000/09/xmldsig#\" MajorVersion=\"1\" MinorVersion=\"0\" AssertionID=\"ID"
        + UUID.randomUUID() + "\" Issuer=\"" + getURL() + "\"><saml:AttributeStatement><saml:Subject>"
        + "<saml:SubjectConfirmation><saml:ConfirmationMethod>urn:oasis:names:tc:SAML:1.0:cm:sender-vouches"
        + "</saml:ConfirmationMethod><saml:SubjectConfirmationData><pd:Person><pd:Identification><pd:Value>"
        + escape(person.baseId) + "</pd:Value><pd:Type>urn:publicid:gv.at:baseid</pd:Type></pd:Identification>"
        + "<pd:Name><pd:GivenName>" + escape(person.givenName) + "</pd:GivenName><pd:FamilyName>"
        + escape(person.familyName) + "</pd:FamilyName></pd:Name><pd:DateOfBirth>" + escape(person.dateOfBirth)
        + "</pd:DateOfBirth></pd:Person></saml:SubjectConfirmationData></saml:SubjectConfirmation></saml:Subject>"
        + keys + "</saml:AttributeStatement></saml:Assertion>";
  }
}
