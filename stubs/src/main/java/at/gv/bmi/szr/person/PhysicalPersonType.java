/*
 * Stand-in for at.gv.bmi.szr.person.PhysicalPersonType of the SZR web-service client (generated, not served by any registry):
 * a natural person: name and date of birth (yyyy-MM-dd).
 */
package at.gv.bmi.szr.person;

public class PhysicalPersonType {
  private PersonNameType name;
  private String dateOfBirth;

  public PersonNameType getName() {
    return name;
  }

  public void setName(PersonNameType name) {
    this.name = name;
  }

  public String getDateOfBirth() {
    return dateOfBirth;
  }

  public void setDateOfBirth(String dateOfBirth) {
    this.dateOfBirth = dateOfBirth;
  }
}
