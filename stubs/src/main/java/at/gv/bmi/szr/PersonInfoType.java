/*
 * Stand-in for at.gv.bmi.szr.PersonInfoType of the SZR web-service client (generated, not served by any registry):
 * the person a request is about.
 */
package at.gv.bmi.szr;

public class PersonInfoType {
  private at.gv.bmi.szr.person.PhysicalPersonType person;
  private at.gv.bmi.szr.person.PostalAddressType regularDomicile;

  public at.gv.bmi.szr.person.PhysicalPersonType getPerson() {
    return person;
  }

  public void setPerson(at.gv.bmi.szr.person.PhysicalPersonType person) {
    this.person = person;
  }

  public at.gv.bmi.szr.person.PostalAddressType getRegularDomicile() {
    return regularDomicile;
  }

  public void setRegularDomicile(at.gv.bmi.szr.person.PostalAddressType regularDomicile) {
    this.regularDomicile = regularDomicile;
  }
}
