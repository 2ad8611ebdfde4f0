/*
 * Defines the single entity both Hibernate configurations of the tests map: a generated id, a name
 * that every lookup filters on, and each enum stored twice, once through a SMALLINT user type and
 * once through a VARCHAR user type.
 */
package at.iaik.commons.hibernate;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.Type;

import at.iaik.commons.data.person.MaritalStatus;
import at.iaik.commons.data.person.Sex;
import at.iaik.commons.delivery.DeliveryStatus;
import at.iaik.commons.delivery.DeliveryType;
import at.iaik.commons.eps.EPSStatus;

/**
 * A mapped entity of the tests, with a column of each enum user type.
 */
@Entity
public class TestRecord {

  /**
   * The id is generated on save, so a record built with only a name is inserted as a new row.
   */
  @Id
  @GeneratedValue
  public Long id;

  public String name;

  /**
   * The SMALLINT types store the constant's ordinal and the VARCHAR types its name, as the raw
   * column checks for Sex show.
   */
  @Type(type = "at.iaik.commons.data.person.hibernateusertype.SexSMALLINT")
  public Sex sexNumber;

  @Type(type = "at.iaik.commons.data.person.hibernateusertype.SexVARCHAR")
  public Sex sexName;

  @Type(type = "at.iaik.commons.data.person.hibernateusertype.MaritalStatusSMALLINT")
  public MaritalStatus maritalNumber;

  @Type(type = "at.iaik.commons.data.person.hibernateusertype.MaritalStatusVARCHAR")
  public MaritalStatus maritalName;

  @Type(type = "at.iaik.commons.delivery.hibernateusertype.DeliveryStatusSMALLINT")
  public DeliveryStatus deliveryStatusNumber;

  @Type(type = "at.iaik.commons.delivery.hibernateusertype.DeliveryStatusVARCHAR")
  public DeliveryStatus deliveryStatusName;

  @Type(type = "at.iaik.commons.delivery.hibernateusertype.DeliveryTypeSMALLINT")
  public DeliveryType deliveryTypeNumber;

  @Type(type = "at.iaik.commons.delivery.hibernateusertype.DeliveryTypeVARCHAR")
  public DeliveryType deliveryTypeName;

  @Type(type = "at.iaik.commons.eps.hibernateusertype.EPSStatusSMALLINT")
  public EPSStatus epsStatusNumber;

  @Type(type = "at.iaik.commons.eps.hibernateusertype.EPSStatusVARCHAR")
  public EPSStatus epsStatusName;

  /**
   * Hibernate needs the no-argument constructor to create instances when reading rows.
   */
  public TestRecord() {
  }

  public TestRecord(String name) {
    this.name = name;
  }
}
