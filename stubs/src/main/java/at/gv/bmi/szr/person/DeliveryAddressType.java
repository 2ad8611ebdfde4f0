/*
 * Stand-in for at.gv.bmi.szr.person.DeliveryAddressType of the SZR web-service client (generated, not served by any registry):
 * the street part of an address.
 */
package at.gv.bmi.szr.person;

public class DeliveryAddressType {
  private String streetName;
  private String buildingNumber;
  private String unit;

  public String getStreetName() {
    return streetName;
  }

  public void setStreetName(String streetName) {
    this.streetName = streetName;
  }

  public String getBuildingNumber() {
    return buildingNumber;
  }

  public void setBuildingNumber(String buildingNumber) {
    this.buildingNumber = buildingNumber;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }
}
