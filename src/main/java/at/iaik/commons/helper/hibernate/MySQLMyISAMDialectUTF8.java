package at.iaik.commons.helper.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.dialect.MySQLMyISAMDialect;

/**
 * MySQL dialect with MyISAM implementation and default UTF-8 charset.
 */
public class MySQLMyISAMDialectUTF8 extends MySQLMyISAMDialect {

  /**
   * String specifying the default table type of this dialect.
   */
  private static final String TABLE_TYPE_STRING = " ENGINE=MyISAM DEFAULT CHARSET=utf8";

  private static Logger log = Logger.getLogger(MySQLMyISAMDialectUTF8.class);

  /**
   * Create a new MySQLMyISAMDialectUTF8. This dialect will set the default
   * UTF-8 charset and the MyISAM engine.
   */
  public MySQLMyISAMDialectUTF8() {
    super();
    // Logs the engine and charset suffix each time this dialect is instantiated.
    log.info("Database table type: " + getTableTypeString());
  }

  /**
   * @see org.hibernate.dialect.MySQLMyISAMDialect#getTableTypeString()
   */
  @Override
  public String getTableTypeString() {
    // Hibernate appends this string after the column list of generated CREATE TABLE statements.
    // The leading space keeps it apart from the closing parenthesis.
    return TABLE_TYPE_STRING;
  }

}
