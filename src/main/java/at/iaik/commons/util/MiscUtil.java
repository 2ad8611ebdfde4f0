package at.iaik.commons.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.text.StrSubstitutor;

import at.iaik.commons.data.Empty;
import at.iaik.commons.helper.EnhancedStrLookup;

/**
 * Miscellaneous helpers: emptiness tests, assertions, membership tests and small string
 * operations. All methods are null-safe unless they assert.
 */
public final class MiscUtil {

  private MiscUtil() {
    // prevent instances
  }

  /**
   * @param value the string to test.
   * @return <code>true</code> if the string is <code>null</code> or has length 0.
   */
  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  /**
   * @param value the string to test.
   * @return the negation of {@link #isEmpty(String)}.
   */
  public static boolean isNotEmpty(String value) {
    return !isEmpty(value);
  }

  /**
   * @param value the bytes to test.
   * @return <code>true</code> if the array is <code>null</code> or has length 0.
   */
  public static boolean isEmpty(byte[] value) {
    return value == null || value.length == 0;
  }

  /**
   * @param value the bytes to test.
   * @return the negation of {@link #isEmpty(byte[])}.
   */
  public static boolean isNotEmpty(byte[] value) {
    return !isEmpty(value);
  }

  /**
   * @param values the array to test.
   * @return <code>true</code> if the array is <code>null</code> or has length 0.
   */
  public static boolean isEmpty(Object[] values) {
    return values == null || values.length == 0;
  }

  /**
   * @param values the array to test.
   * @return the negation of {@link #isEmpty(Object[])}.
   */
  public static boolean isNotEmpty(Object[] values) {
    return !isEmpty(values);
  }

  /**
   * @param values the collection to test.
   * @return <code>true</code> if the collection is <code>null</code> or holds no element.
   */
  public static boolean isEmpty(Collection<?> values) {
    return values == null || values.isEmpty();
  }

  /**
   * @param values the collection to test.
   * @return the negation of {@link #isEmpty(Collection)}.
   */
  public static boolean isNotEmpty(Collection<?> values) {
    return !isEmpty(values);
  }

  /**
   * @param value the object to test.
   * @return <code>true</code> if the object is <code>null</code> or considers itself empty.
   */
  public static boolean isEmpty(Empty value) {
    return value == null || value.isEmpty();
  }

  /**
   * @param value the object to test.
   * @return the negation of {@link #isEmpty(Empty)}.
   */
  public static boolean isNotEmpty(Empty value) {
    return !isEmpty(value);
  }

  /**
   * @param values the strings to test.
   * @return <code>true</code> if at least one of the strings is empty.
   */
  public static boolean isAnyEmpty(String... values) {
    for (String value : values) {
      if (isEmpty(value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param values the strings to test.
   * @return <code>true</code> if at least one of the strings is not empty.
   */
  public static boolean isAnyNotEmpty(String... values) {
    return !areAllEmpty(values);
  }

  /**
   * @param values the strings to test.
   * @return <code>true</code> if all of the strings are empty.
   */
  public static boolean areAllEmpty(String... values) {
    for (String value : values) {
      if (isNotEmpty(value)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param values the strings to test.
   * @return <code>true</code> if none of the strings is empty.
   */
  public static boolean areAllNotEmpty(String... values) {
    return !isAnyEmpty(values);
  }

  /**
   * @param values the objects to test.
   * @return <code>true</code> if at least one of the objects is <code>null</code>.
   */
  public static boolean isAnyNull(Object... values) {
    for (Object value : values) {
      if (value == null) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param values the objects to test.
   * @return <code>true</code> if all of the objects are <code>null</code>.
   */
  public static boolean areAllNull(Object... values) {
    for (Object value : values) {
      if (value != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param values the candidates.
   * @return the first candidate that is not empty, <code>null</code> if there is none.
   */
  public static String getFirstNotEmpty(String... values) {
    for (String value : values) {
      if (isNotEmpty(value)) {
        return value;
      }
    }
    return null;
  }

  /**
   * @param value the value to check.
   * @param name the name of the value, for the message.
   * @throws NullPointerException if the value is <code>null</code>.
   */
  public static void assertNotNull(Object value, String name) {
    if (value == null) {
      throw new NullPointerException(name + " must not be null.");
    }
  }

  /**
   * @param value the value to check.
   * @param name the name of the value, for the message.
   * @throws NullPointerException if the value is <code>null</code>.
   * @throws IllegalArgumentException if the value is empty.
   */
  public static void assertNotEmpty(String value, String name) {
    assertNotNull(value, name);
    if (value.length() == 0) {
      throw new IllegalArgumentException(name + " must not be empty.");
    }
  }

  /**
   * @param <T> the type of the exception.
   * @param actual the actual value.
   * @param expected the expected value.
   * @param toThrow thrown if the two values differ.
   * @throws T if the two values differ.
   */
  public static <T extends Throwable> void assertEqual(Object actual, Object expected, T toThrow) throws T {
    if (!ObjectUtils.equals(actual, expected)) {
      throw toThrow;
    }
  }

  /**
   * @param value the value to check.
   * @param allowed the allowed values.
   * @throws IllegalArgumentException if the value is not one of the allowed values.
   */
  public static void assertIn(String value, String[] allowed) {
    if (!in(value, allowed)) {
      throw new IllegalArgumentException("\"" + value + "\" is not one of " + toString(allowed, ", ", "\"") + ".");
    }
  }

  /**
   * @param value the value to check.
   * @param allowed the allowed values.
   * @param name the name of the value, for the message.
   * @throws IllegalArgumentException if the value is not one of the allowed values, ignoring case.
   */
  public static void assertInIgnoreCase(String value, String[] allowed, String name) {
    if (!inIgnoreCase(value, allowed)) {
      throw new IllegalArgumentException(name + " \"" + value + "\" is not one of "
          + toString(allowed, ", ", "\"") + ".");
    }
  }

  /**
   * @param url the value to check.
   * @param name the name of the value, for the message.
   * @throws IllegalArgumentException if the value is empty or no valid URL.
   */
  public static void assertURL(String url, String name) {
    assertNotEmpty(url, name);
    try {
      new URL(url);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(name + " \"" + url + "\" is no valid URL.", e);
    }
  }

  /**
   * @param value the value to look for.
   * @param values the values to search.
   * @return <code>true</code> if the value equals one of the values.
   */
  public static boolean in(Object value, Object[] values) {
    if (value == null || values == null) {
      return false;
    }
    for (Object candidate : values) {
      if (value.equals(candidate)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param value the value to look for.
   * @param values the values to search.
   * @return <code>true</code> if the value equals one of the values, ignoring case.
   */
  public static boolean inIgnoreCase(String value, String[] values) {
    if (value == null || values == null) {
      return false;
    }
    for (String candidate : values) {
      if (value.equalsIgnoreCase(candidate)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param value the string to trim.
   * @return the trimmed string, <code>null</code> for <code>null</code>.
   */
  public static String trim(String value) {
    return value == null ? null : value.trim();
  }

  /**
   * @param values the strings to trim.
   * @return a new array holding each string trimmed, <code>null</code> for <code>null</code>.
   */
  public static String[] trim(String[] values) {
    if (values == null) {
      return null;
    }
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = trim(values[i]);
    }
    return result;
  }

  /**
   * @param <T> the type of the values.
   * @param values the values to compare.
   * @return the greatest of the values, <code>null</code> if there are none.
   */
  public static <T extends Comparable<? super T>> T max(T[] values) {
    T result = null;
    for (T value : values) {
      if (result == null || (value != null && value.compareTo(result) > 0)) {
        result = value;
      }
    }
    return result;
  }

  /**
   * @param value a path or URL.
   * @return the value with exactly one leading "/" removed, if present.
   */
  public static String removePrecedingSlash(String value) {
    return value != null && value.startsWith("/") ? value.substring(1) : value;
  }

  /**
   * @param value a path or URL.
   * @return the value with one trailing "/" removed, if present.
   */
  public static String removeSucceedingSlash(String value) {
    return value != null && value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
  }

  /**
   * @param value a path or URL.
   * @return the value ending with "/".
   */
  public static String setSucceedingSlash(String value) {
    return value == null || value.endsWith("/") ? value : value + "/";
  }

  /**
   * Replaces each <code>${name}</code> with the system property, or else the environment
   * variable of that name (<code>${name:-default}</code> gives a default). Names that
   * cannot be resolved stay as written.
   * 
   * @param value the string to substitute.
   * @return the substituted string, <code>null</code> for <code>null</code>.
   */
  public static String substituteSysProps(String value) {
    return value == null ? null : new StrSubstitutor(new EnhancedStrLookup()).replace(value);
  }

  /**
   * @param delimiter put between the values.
   * @param around put before and after each value.
   * @param values the values.
   * @return the string representations of the values.
   */
  public static String toString(String delimiter, String around, Object... values) {
    return ToStringUtil.toString(values, delimiter, around);
  }

  /**
   * @param values the values.
   * @param delimiter put between the values.
   * @param around put before and after each value.
   * @return the string representations of the values.
   */
  public static String toString(Object[] values, String delimiter, String around) {
    return ToStringUtil.toString(values, delimiter, around);
  }

  /**
   * @param values the values.
   * @return the string representations of the values.
   */
  public static String toString(Collection<?> values) {
    return ToStringUtil.toString(values);
  }
}
