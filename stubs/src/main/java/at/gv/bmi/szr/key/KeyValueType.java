/*
 * Stand-in for at.gv.bmi.szr.key.KeyValueType of the SZR web-service client (generated, not served by any registry):
 * a public key.
 */
package at.gv.bmi.szr.key;

public class KeyValueType {
  private RSAKeyValueType RSAKeyValue;

  public RSAKeyValueType getRSAKeyValue() {
    return RSAKeyValue;
  }

  public void setRSAKeyValue(RSAKeyValueType RSAKeyValue) {
    this.RSAKeyValue = RSAKeyValue;
  }
}
