/*
 * Stand-in for at.gv.bmi.szr.FremdBPKType of the SZR web-service client (generated, not served by any registry):
 * a bPK of a target sector.
 */
package at.gv.bmi.szr;

public class FremdBPKType {
  private String bereichsKennung;
  private String fremdBPK;

  public String getBereichsKennung() {
    return bereichsKennung;
  }

  public void setBereichsKennung(String bereichsKennung) {
    this.bereichsKennung = bereichsKennung;
  }

  public String getFremdBPK() {
    return fremdBPK;
  }

  public void setFremdBPK(String fremdBPK) {
    this.fremdBPK = fremdBPK;
  }
}
