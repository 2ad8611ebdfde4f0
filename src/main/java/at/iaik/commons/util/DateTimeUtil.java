package at.iaik.commons.util;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Formatting and parsing of dates.
 */
public final class DateTimeUtil {

  /** The patterns {@link #parseDate(String)} accepts. */
  private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss",
      "yyyy-MM-dd", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy" };

  private DateTimeUtil() {
    // prevent instances
  }

  /**
   * @param date the date.
   * @param pattern a {@link java.text.SimpleDateFormat} pattern.
   * @return the date formatted in the default time zone.
   */
  public static String formatDate(Date date, String pattern) {
    return DateFormatUtils.format(date, pattern);
  }

  /**
   * @param date the date.
   * @return the date in UTC, e.g. <code>2010-05-01T12:00:00Z</code>.
   */
  public static String formatUTCDateTimeString(Date date) {
    return DateFormatUtils.formatUTC(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
  }

  /**
   * @param date the date.
   * @return the date as <code>xsd:dateTime</code> with time zone offset.
   */
  public static String formatXMLDateTimeString(Date date) {
    return DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(date);
  }

  /**
   * @param date the date.
   * @return the date as time stamp, e.g. <code>2010-05-01 12:00:00.000</code>.
   */
  public static String formatTimeStamp(Date date) {
    return DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss.SSS");
  }

  /**
   * Parses a date given as <code>xsd:dateTime</code>, <code>yyyy-MM-dd</code>,
   * <code>dd.MM.yyyy</code> or <code>dd.MM.yyyy HH:mm:ss</code>.
   * 
   * @param value the text.
   * @return the date, <code>null</code> if the text is no such date.
   */
  public static Date parseDate(String value) {
    if (MiscUtil.isEmpty(value)) {
      return null;
    }
    try {
      return DateUtils.parseDateStrictly(value.trim(), DATE_PATTERNS);
    } catch (ParseException e) {
      return null;
    }
  }
}
