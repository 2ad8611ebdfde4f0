/*
 * Stand-in for at.gv.bmi.szr.FremdBPKRequestType of the SZR web-service client (generated, not served by any registry):
 * a target sector of a bPK transformation.
 */
package at.gv.bmi.szr;

public class FremdBPKRequestType {
  private String bereichsKennung;
  private String VKZ;

  public String getBereichsKennung() {
    return bereichsKennung;
  }

  public void setBereichsKennung(String bereichsKennung) {
    this.bereichsKennung = bereichsKennung;
  }

  public String getVKZ() {
    return VKZ;
  }

  public void setVKZ(String VKZ) {
    this.VKZ = VKZ;
  }
}
