/*
 * Tests SZRClient calls against an SZRServer on a free port that knows two registered people. Each
 * person has a base value from which the expected bPK values are computed with BpkUtil.calcBPK.
 * The start method writes a PVP properties file and an empty PKCS12 store to a temp folder, then
 * builds the one client all tests share. The tests cover bPK lookup, identity link retrieval, bPK
 * translation between sectors and the fault for an unknown person.
 */
package at.iaik.commons.szr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import at.gv.bmi.szr.FremdBPKType;
import at.gv.bmi.szr.IdentityLinkType;
import at.gv.bmi.szr.PersonInfoType;
import at.iaik.commons.util.BpkUtil;
import stubs.servers.SZRServer;

/**
 * SZRClient against the stand-in register.
 */
public class SZRTest {

  private static SZRServer szr;

  private static SZRClient client;

  private static File pvp;

  @BeforeClass
  public static void start() throws Exception {
    szr = new SZRServer(0);
    // Each person is registered with a given name, family name, birth date, postal code, city and
    // the base value used for their bPKs.
    szr.register("Max", "Muster", "1970-01-02", "8010", "Graz", "base-max");
    szr.register("Eva", "Muster", "1980-03-04", "1010", "Wien", "base-eva");
    File dir = Files.createTempDirectory("szr").toFile();
    pvp = new File(dir, "pvp.properties");
    // The PVP attributes are written as key=value lines; only the file's path is given to the
    // client.
    Files.write(pvp.toPath(), "participantId=AT:B:1\nuserId=tester\ncn=Tester\ngvOuId=AT:B:1\nou=Test\ngvSecClass=2\nrole=Beispielrolle\n"
        .getBytes("ISO-8859-1"));
    File store = new File(dir, "store.p12");
    // An empty PKCS12 store is made with load(null, null) and saved with the password "changeit".
    // The constructor gets the same file and password for both of its store arguments.
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    FileOutputStream out = new FileOutputStream(store);
    keyStore.store(out, "changeit".toCharArray());
    out.close();
    client = new SZRClient(store.getPath(), "changeit", store.getPath(), "changeit", pvp.getPath(), 1.8f, new URL(szr.getURL()));
  }

  @AfterClass
  public static void stop() {
    szr.stop();
  }

  @Test
  public void bpkOfAPerson() throws Exception {
    PersonInfoType max = SZRClient.createPerson("Max", "Muster", "1970-01-02");
    // The target can be the full urn:publicid:gv.at:cdid+BF or just ZU; each must equal calcBPK of
    // the person's base value with the short sector code.
    assertEquals(BpkUtil.calcBPK("base-max", "BF"), client.processGetBPK(max, "urn:publicid:gv.at:cdid+BF"));
    // The longer createPerson overload adds street, house number, a null field, postal code and
    // city.
    PersonInfoType withAddress = SZRClient.createPerson("Eva", "Muster", "1980-03-04", "Ring", "1", null, "1010", "Wien");
    assertEquals(BpkUtil.calcBPK("base-eva", "ZU"), client.processGetBPK(withAddress, "ZU"));
  }

  @Test
  public void identityLinkHoldsPersonAndKeys() throws Exception {
    IdentityLinkType link = client.getIdentityLink(SZRClient.createPerson("Max", "Muster", "1970-01-02"));
    String assertion = at.iaik.commons.util.XMLUtil.toString(link.getAssertion());
    assertTrue(assertion.contains(">Muster</pd:FamilyName>"));
    // The assertion holds the family name in pd:FamilyName and two XML-DSig Modulus elements.
    assertEquals(2, link.getAssertion().getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Modulus").getLength());
  }

  @Test
  public void translatesBpkToTargetSector() throws Exception {
    // Translating the BF bPK from sector BF to SA must give the SA bPK computed from the same base
    // value.
    FremdBPKType result = client.processTranslateBPK(SZRClient.createPerson("Max", "Muster", "1970-01-02"),
        BpkUtil.calcBPK("base-max", "BF"), "urn:publicid:gv.at:cdid+BF", "urn:publicid:gv.at:cdid+SA", "BMI");
    assertEquals(BpkUtil.calcBPK("base-max", "SA"), result.getFremdBPK());
  }

  @Test
  public void unknownPersonGivesFaultCode() throws Exception {
    try {
      // A person the server does not know must raise SZRClientException whose fault code local
      // part is F230.
      client.processGetBPK(SZRClient.createPerson("Nemo", "Niemand", "1900-01-01"), "BF");
      fail();
    } catch (SZRClientException e) {
      assertEquals("F230", e.getFaultCode().getLocalPart());
    }
    try {
      // A null given name in the long overload throws NullPointerException.
      SZRClient.createPerson(null, "Muster", "1970-01-02", null, null, null, null, null);
      fail();
    } catch (NullPointerException expected) {
    }
  }
}
