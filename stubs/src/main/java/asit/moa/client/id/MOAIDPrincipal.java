/*
 * Stand-in for asit.moa.client.id.MOAIDPrincipal of the MOA client library (not served by any
 * registry): a Tomcat principal carrying the person data of a MOA-ID login.
 */
package asit.moa.client.id;

import java.util.Date;
import java.util.List;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;
import org.w3c.dom.Element;

public class MOAIDPrincipal extends GenericPrincipal {

  private String pseudonym;
  private String nameIdentifier;
  private String nameQualifier;
  private String authority;
  private Date loginTime;
  private String givenName;
  private String familyName;
  private String dateOfBirth;
  private String statusCode;
  private String baseId;
  private String bkuURL;
  private Element samlAssertion;

  public MOAIDPrincipal(String name, String password, List<String> roles) {
    super(null, name, password, roles);
  }

  /** @return the roles, the live array (the realm sorts it in place). */
  @Override
  public String[] getRoles() {
    return roles;
  }

  public void setRoles(String[] roles) {
    this.roles = roles != null ? roles : new String[0];
  }

  public void setRealm(Realm realm) {
    this.realm = realm;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /** The name identifier is the principal's name too. */
  public void setNameIdentifier(String nameIdentifier) {
    this.nameIdentifier = nameIdentifier;
    this.name = nameIdentifier;
  }

  public String getNameIdentifier() {
    return nameIdentifier;
  }

  public String getPseudonym() {
    return pseudonym;
  }

  public void setPseudonym(String pseudonym) {
    this.pseudonym = pseudonym;
  }

  public String getNameQualifier() {
    return nameQualifier;
  }

  public void setNameQualifier(String nameQualifier) {
    this.nameQualifier = nameQualifier;
  }

  public String getAuthority() {
    return authority;
  }

  public void setAuthority(String authority) {
    this.authority = authority;
  }

  public Date getLoginTime() {
    return loginTime;
  }

  public void setLoginTime(Date loginTime) {
    this.loginTime = loginTime;
  }

  public String getGivenName() {
    return givenName;
  }

  public void setGivenName(String givenName) {
    this.givenName = givenName;
  }

  public String getFamilyName() {
    return familyName;
  }

  public void setFamilyName(String familyName) {
    this.familyName = familyName;
  }

  public String getDateOfBirth() {
    return dateOfBirth;
  }

  public void setDateOfBirth(String dateOfBirth) {
    this.dateOfBirth = dateOfBirth;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public String getBaseId() {
    return baseId;
  }

  public void setBaseId(String baseId) {
    this.baseId = baseId;
  }

  public String getBkuURL() {
    return bkuURL;
  }

  public void setBkuURL(String bkuURL) {
    this.bkuURL = bkuURL;
  }

  public Element getSamlAssertion() {
    return samlAssertion;
  }

  public void setSamlAssertion(Element samlAssertion) {
    this.samlAssertion = samlAssertion;
  }
}
