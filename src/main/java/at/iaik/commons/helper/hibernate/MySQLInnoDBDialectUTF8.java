package at.iaik.commons.helper.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.dialect.MySQLInnoDBDialect;

/**
 * MySQL dialect with InnoDB implementation and default UTF-8 charset.
 */
public class MySQLInnoDBDialectUTF8 extends MySQLInnoDBDialect {

  /**
   * String specifying the default table type of this dialect.
   */
  private static final String TABLE_TYPE_STRING = " ENGINE=InnoDB DEFAULT CHARSET=utf8";

  private static Logger log = Logger.getLogger(MySQLInnoDBDialectUTF8.class);

  /**
   * Create a new MySQLInnoDBDialectUTF8. This dialect will set the default UTF-8
   * charset and the InnoDB engine.
   */
  public MySQLInnoDBDialectUTF8() {
    super();
    // Logs the engine and charset suffix each time this dialect is instantiated.
    log.info("Database table type: " + getTableTypeString());
  }

  /**
   * @see org.hibernate.dialect.MySQLInnoDBDialect#getTableTypeString()
   */
  @Override
  public String getTableTypeString() {
    // Hibernate appends this string after the column list of generated CREATE TABLE statements.
    // The leading space keeps it apart from the closing parenthesis.
    return TABLE_TYPE_STRING;
  }

}
