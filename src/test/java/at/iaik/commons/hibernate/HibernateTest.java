/*
 * Runs HibernateUtil against a live MariaDB server through two session factories: the default one
 * on an InnoDB UTF-8 dialect and one named "b" on a MyISAM UTF-8 dialect, both mapping only
 * TestRecord. The class setup uses an admin account to create the databases and the test account,
 * then initializes both factories and exports their schemas; every test depends on that having run
 * first. Lookups go through find, which closes that database's session afterwards, and raw JDBC
 * queries check what actually landed in the tables. Rows persist across tests, so each test uses
 * record names the others do not touch.
 */
package at.iaik.commons.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;
import org.junit.BeforeClass;
import org.junit.Test;

import at.iaik.commons.data.person.MaritalStatus;
import at.iaik.commons.data.person.Sex;
import at.iaik.commons.delivery.DeliveryStatus;
import at.iaik.commons.delivery.DeliveryType;
import at.iaik.commons.eps.EPSStatus;
import at.iaik.commons.helper.HibernateTransactionData;
import at.iaik.commons.helper.hibernate.MySQLInnoDBDialectUTF8;
import at.iaik.commons.helper.hibernate.MySQLMyISAMDialectUTF8;
import at.iaik.commons.util.HibernateUtil;

/**
 * HibernateUtil and the Hibernate helpers against MariaDB on 127.0.0.1. The database
 * administrator account is given by the system properties db.admin.user and db.admin.password.
 */
public class HibernateTest {

  /**
   * Database names are appended directly to this URL, so the value must end with a slash.
   */
  private static final String SERVER = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/");

  private static final String PASSWORD = "commons-test-pw";

  @BeforeClass
  public static void createDatabases() throws Exception {
    Connection admin = DriverManager.getConnection(SERVER, System.getProperty("db.admin.user", "commons_admin"),
        System.getProperty("db.admin.password", "commons_admin"));
    Statement statement = admin.createStatement();
    // The databases default to latin1, so the utf8 collation checked later can only come from the
    // table options the dialects add; a and b are kept if present while c is dropped and recreated
    // empty.
    statement.execute("CREATE DATABASE IF NOT EXISTS commons_iaik_a CHARACTER SET latin1");
    statement.execute("CREATE DATABASE IF NOT EXISTS commons_iaik_b CHARACTER SET latin1");
    statement.execute("DROP DATABASE IF EXISTS commons_iaik_c");
    statement.execute("CREATE DATABASE commons_iaik_c CHARACTER SET latin1");
    // The password is bound as a parameter, and the account gets rights on exactly the three test
    // databases, which all later connections use.
    PreparedStatement user = admin.prepareStatement("CREATE USER IF NOT EXISTS 'commons_test'@'127.0.0.1' IDENTIFIED BY ?");
    user.setString(1, PASSWORD);
    user.execute();
    statement.execute("GRANT ALL PRIVILEGES ON commons_iaik_a.* TO 'commons_test'@'127.0.0.1'");
    statement.execute("GRANT ALL PRIVILEGES ON commons_iaik_b.* TO 'commons_test'@'127.0.0.1'");
    statement.execute("GRANT ALL PRIVILEGES ON commons_iaik_c.* TO 'commons_test'@'127.0.0.1'");
    admin.close();

    // The factory initialized without a name is the one the tests address as "default".
    HibernateUtil.initHibernate(configuration("commons_iaik_a", MySQLInnoDBDialectUTF8.class));
    HibernateUtil.initHibernate("b", configuration("commons_iaik_b", MySQLMyISAMDialectUTF8.class));
    HibernateUtil.schemaExport(true);
    HibernateUtil.schemaExport("b", true);
  }

  /**
   * Builds a programmatic configuration for the test account on one database; only the dialect
   * class differs between the two factories.
   */
  private static Configuration configuration(String database, Class<?> dialect) {
    return new Configuration().setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
        .setProperty("hibernate.connection.url", SERVER + database)
        .setProperty("hibernate.connection.username", "commons_test")
        .setProperty("hibernate.connection.password", PASSWORD)
        .setProperty("hibernate.dialect", dialect.getName()).addAnnotatedClass(TestRecord.class);
  }

  /**
   * Binds each parameter as a string in order and returns the first column of the first row, or
   * null for no rows; the connection is closed even if the query fails.
   */
  private static String query(String database, String sql, String... parameters) throws Exception {
    Connection connection = DriverManager.getConnection(SERVER + database, "commons_test", PASSWORD);
    try {
      PreparedStatement statement = connection.prepareStatement(sql);
      for (int i = 0; i < parameters.length; i++) {
        statement.setString(i + 1, parameters[i]);
      }
      ResultSet result = statement.executeQuery();
      return result.next() ? result.getString(1) : null;
    } finally {
      connection.close();
    }
  }

  /**
   * Looks up one record by exact name and closes that factory's session afterwards, so the
   * returned object is detached and must be passed back explicitly to update or delete it.
   */
  private static TestRecord find(String db, String name) {
    TestRecord found = (TestRecord) HibernateUtil.findEntryByCriterion(db, TestRecord.class, Restrictions.eq("name", name));
    HibernateUtil.closeSession(db);
    return found;
  }

  @Test
  public void savesUpdatesAndDeletesInTwoDatabases() throws Exception {
    TestRecord one = new TestRecord("one");
    TestRecord two = new TestRecord("two");
    // Both databases get a record named "one", so the later lookups show that writes to one
    // database do not reach the other.
    HibernateUtil.save(one, two);
    HibernateUtil.save("b", Arrays.asList(new TestRecord("one")));
    // one is still the saved instance with its generated id, so the update renames the existing
    // row rather than inserting a new one.
    one.name = "uno";
    HibernateUtil.update("default", one);
    HibernateUtil.saveOrUpdate("default", new TestRecord("three"));
    assertEquals("uno", find("default", "uno").name);
    assertNull(find("b", "uno"));
    assertEquals("one", find("b", "one").name);

    TestRecord three = find("default", "three");
    three.name = "drei";
    HibernateUtil.updateOneDeleteMany("default", three, find("default", "uno"));
    HibernateUtil.saveOrUpdateDelete("default", new TestRecord[] { new TestRecord("four") }, new TestRecord[] { find("default", "two") });
    // Trace: three becomes drei, uno and two are deleted, four is added, so "%r%" matches drei and
    // four; tx1, tx2 and enums from other tests contain no r, so the count is 2 whatever the test
    // order.
    List<?> all = HibernateUtil.findEntriesByCriterion("default", TestRecord.class, Restrictions.like("name", "%r%"));
    HibernateUtil.closeSession("default");
    assertEquals(2, all.size());
    // The objects loaded above are detached, since the session was closed after the query.
    HibernateUtil.delete("default", all.toArray());
    assertEquals(0, HibernateUtil.findEntriesByCriterion("default", TestRecord.class, Restrictions.like("name", "%r%")).size());
    HibernateUtil.closeSession("default");

    // Within one open session getCurrentSession returns the same instance each time, while
    // getNewSession opens a separate one.
    Session session = HibernateUtil.getCurrentSession("default");
    assertSame(session, HibernateUtil.getCurrentSession("default"));
    assertNotSame(session, HibernateUtil.getNewSession("default"));
    HibernateUtil.closeSession("default");
  }

  @Test
  public void transactionCommitsAllOrNothing() throws Exception {
    HibernateTransactionData data = new HibernateTransactionData();
    // Both records are queued and written by one transaction on the default database; nothing
    // reaches database b.
    data.addToSaveQueue(new TestRecord("tx1"), new TestRecord("tx2"));
    data.performTransaction();
    assertEquals("tx2", find("default", "tx2").name);
    assertNull(find("b", "tx2"));

    HibernateTransactionData failing = new HibernateTransactionData();
    failing.addToSaveQueue(new TestRecord("tx3"));
    // an update of an object without identifier fails after the save
    failing.addToUpdateQueue(new TestRecord("ghost"));
    try {
      // The save of tx3 must be rolled back together with the failing update, which the null
      // lookup afterwards confirms.
      HibernateUtil.performTransaction("default", failing);
      fail();
    } catch (HibernateException expected) {
    }
    assertNull(find("default", "tx3"));
  }

  @Test
  public void enumUserTypesWriteAndReadConstants() throws Exception {
    TestRecord record = new TestRecord("enums");
    record.sexNumber = Sex.FEMALE;
    record.sexName = Sex.MALE;
    record.maritalNumber = MaritalStatus.MARRIED;
    record.maritalName = MaritalStatus.SINGLE;
    // Constants are picked by position, so the test does not depend on their names and covers the
    // highest ordinal.
    record.deliveryStatusNumber = DeliveryStatus.values()[DeliveryStatus.values().length - 1];
    record.deliveryStatusName = DeliveryStatus.values()[1];
    record.deliveryTypeNumber = DeliveryType.values()[DeliveryType.values().length - 1];
    record.deliveryTypeName = DeliveryType.values()[0];
    record.epsStatusNumber = EPSStatus.OK;
    HibernateUtil.save("default", record);
    TestRecord read = find("default", "enums");
    assertEquals(Sex.FEMALE, read.sexNumber);
    assertEquals(Sex.MALE, read.sexName);
    assertEquals(MaritalStatus.MARRIED, read.maritalNumber);
    assertEquals(MaritalStatus.SINGLE, read.maritalName);
    assertEquals(record.deliveryStatusNumber, read.deliveryStatusNumber);
    assertEquals(record.deliveryStatusName, read.deliveryStatusName);
    assertEquals(record.deliveryTypeNumber, read.deliveryTypeNumber);
    assertEquals(record.deliveryTypeName, read.deliveryTypeName);
    assertEquals(EPSStatus.OK, read.epsStatusNumber);
    // epsStatusName was never set, so a null value must also read back as null.
    assertNull(read.epsStatusName);
    // The raw columns show the VARCHAR type storing the constant's name and the SMALLINT type its
    // ordinal.
    assertEquals(Sex.MALE.name(), query("commons_iaik_a", "SELECT sexName FROM TestRecord WHERE name = ?", "enums"));
    assertEquals(String.valueOf(Sex.FEMALE.ordinal()),
        query("commons_iaik_a", "SELECT sexNumber FROM TestRecord WHERE name = ?", "enums"));
  }

  @Test
  public void schemaExportCreatesTheTablesOfACfgXml() throws Exception {
    File cfg = File.createTempFile("hibernate", ".cfg.xml");
    cfg.deleteOnExit();
    // The cfg.xml copies the connection settings of the programmatic configuration for database c
    // under their hibernate.-prefixed names and maps TestRecord by class.
    StringBuilder xml = new StringBuilder("<hibernate-configuration><session-factory>");
    Configuration settings = configuration("commons_iaik_c", MySQLInnoDBDialectUTF8.class);
    for (String name : new String[] { "connection.driver_class", "connection.url", "connection.username",
        "connection.password", "dialect" }) {
      xml.append("<property name='hibernate." + name + "'>" + settings.getProperty("hibernate." + name) + "</property>");
    }
    xml.append("<mapping class='" + TestRecord.class.getName() + "'/></session-factory></hibernate-configuration>");
    Files.write(cfg.toPath(), xml.toString().getBytes("UTF-8"));
    // c was recreated empty in the class setup, so the first table listed for it must be the one
    // this export created.
    HibernateUtil.schemaExport(new Configuration().configure(cfg), true);
    assertEquals("TestRecord", query("commons_iaik_c", "SELECT TABLE_NAME FROM information_schema.TABLES"
        + " WHERE TABLE_SCHEMA = ?", "commons_iaik_c"));
  }

  @Test
  public void dialectsCreateUTF8TablesWithTheirEngine() throws Exception {
    String tableQuery = "SELECT CONCAT(ENGINE, ' ', TABLE_COLLATION) FROM information_schema.TABLES"
        + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
    // Both tables live in latin1 databases, so the engine name and the utf8 collation prefix come
    // from the two dialects.
    assertTrue(query("commons_iaik_a", tableQuery, "commons_iaik_a", "TestRecord").startsWith("InnoDB utf8"));
    assertTrue(query("commons_iaik_b", tableQuery, "commons_iaik_b", "TestRecord").startsWith("MyISAM utf8"));
    // Characters outside ASCII must survive the round trip through the MyISAM table unchanged.
    String name = "Grüße aus Österreich – €";
    HibernateUtil.save("b", new TestRecord(name));
    assertEquals(name, find("b", name).name);
  }
}
