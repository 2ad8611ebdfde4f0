/*
 * Stand-in for at.gv.bmi.szr.person.PostalAddressType of the SZR web-service client (generated, not served by any registry):
 * a postal address.
 */
package at.gv.bmi.szr.person;

public class PostalAddressType {
  private DeliveryAddressType deliveryAddress;
  private String municipality;
  private String postalCode;

  public DeliveryAddressType getDeliveryAddress() {
    return deliveryAddress;
  }

  public void setDeliveryAddress(DeliveryAddressType deliveryAddress) {
    this.deliveryAddress = deliveryAddress;
  }

  public String getMunicipality() {
    return municipality;
  }

  public void setMunicipality(String municipality) {
    this.municipality = municipality;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }
}
