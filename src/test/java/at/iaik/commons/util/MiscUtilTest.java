/*
 * Tests MiscUtil's emptiness checks over strings, arrays, collections and Empty objects. It also
 * covers the assert helpers with their exception types, and the slash and string helpers.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import at.iaik.commons.data.Empty;

import org.junit.Test;

public class MiscUtilTest {

  @Test
  public void emptiness() {
    // The cast picks the String overload; null counts as empty, but a blank string does not.
    assertTrue(MiscUtil.isEmpty((String) null));
    assertFalse(MiscUtil.isEmpty(" "));
    assertTrue(MiscUtil.isEmpty(new byte[0]));
    assertTrue(MiscUtil.isEmpty(new Object[0]));
    assertTrue(MiscUtil.isEmpty(Collections.emptyList()));
    // Any Empty implementation is asked for its own isEmpty.
    assertTrue(MiscUtil.isEmpty(new Empty() {
      public boolean isEmpty() {
        return true;
      }
    }));
    assertTrue(MiscUtil.isAnyEmpty("a", ""));
    assertFalse(MiscUtil.areAllNotEmpty("a", null));
    assertTrue(MiscUtil.areAllEmpty(null, ""));
    assertTrue(MiscUtil.isAnyNotEmpty(null, "x"));
    assertTrue(MiscUtil.areAllNull(null, null));
    assertTrue(MiscUtil.isAnyNull("a", null));
    // Both null and the empty string are skipped.
    assertEquals("b", MiscUtil.getFirstNotEmpty(null, "", "b"));
  }

  @Test
  public void assertionsFail() {
    try {
      // A null value raises NullPointerException whose message carries the given name.
      MiscUtil.assertNotNull(null, "x");
      fail();
    } catch (NullPointerException e) {
      assertTrue(e.getMessage().contains("x"));
    }
    try {
      MiscUtil.assertNotEmpty("", "x");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // assertIn compares case-sensitively, so Binary fails against binary while the ignore-case
      // variant passes.
      MiscUtil.assertIn("Binary", new String[] { "binary" });
      fail();
    } catch (IllegalArgumentException expected) {
    }
    MiscUtil.assertInIgnoreCase("Binary", new String[] { "binary" }, "type");
    try {
      MiscUtil.assertURL("no url", "url");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    Exception toThrow = new Exception("differs");
    try {
      // assertEqual throws the very exception instance passed in, and two nulls count as equal.
      MiscUtil.assertEqual("a", "b", toThrow);
      fail();
    } catch (Exception e) {
      assertEquals(toThrow, e);
    }
    try {
      MiscUtil.assertEqual(null, null, toThrow);
    } catch (Exception e) {
      fail();
    }
  }

  @Test
  public void slashesAndStrings() {
    assertEquals("home.jsp", MiscUtil.removePrecedingSlash("/home.jsp"));
    assertEquals("http://host", MiscUtil.removeSucceedingSlash("http://host/"));
    assertEquals("http://host/", MiscUtil.setSucceedingSlash("http://host"));
    // An existing trailing slash is not doubled.
    assertEquals("http://host/", MiscUtil.setSucceedingSlash("http://host/"));
    assertNull(MiscUtil.trim((String[]) null));
    assertEquals("a", MiscUtil.trim(new String[] { " a " })[0]);
    assertEquals(Integer.valueOf(7), MiscUtil.max(new Integer[] { 3, 7, 5 }));
    // A null value is in no list, with or without case.
    assertFalse(MiscUtil.in(null, new String[] { "a" }));
    assertFalse(MiscUtil.inIgnoreCase(null, new String[] { "a" }));
    System.setProperty("miscutil.test", "v");
    // Known system properties are replaced; unknown placeholders stay as written.
    assertEquals("v/${miscutil.unknown}", MiscUtil.substituteSysProps("${miscutil.test}/${miscutil.unknown}"));
  }
}
