/*
 * Stand-in for at.gv.bmi.szr.key.RSAKeyValueType of the SZR web-service client (generated, not served by any registry):
 * an RSA public key (Base64 modulus and exponent).
 */
package at.gv.bmi.szr.key;

public class RSAKeyValueType {
  private String modulus;
  private String exponent;

  public String getModulus() {
    return modulus;
  }

  public void setModulus(String modulus) {
    this.modulus = modulus;
  }

  public String getExponent() {
    return exponent;
  }

  public void setExponent(String exponent) {
    this.exponent = exponent;
  }
}
