/*
 * Tests TextUtil's quoting, whitespace normalising, alignment, random strings, character
 * transliteration, name formatting and property substitution, and ToStringUtil's null-safe
 * formatting.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import at.iaik.commons.data.person.Sex;

import org.junit.Test;

public class TextUtilTest {

  @Test
  public void formatsAlignsAndReplaces() {
    assertEquals("\"a\", \"b\"", TextUtil.q("a", "b"));
    assertEquals("a b", TextUtil.normalizeText(" a\t\n   b "));
    // Width 5 leaves 3 spaces, 1 before and 2 after ab; text longer than the width comes back
    // unchanged.
    assertEquals(" ab  ", TextUtil.alignTextCenter("ab", 5));
    assertEquals("ab   ", TextUtil.alignTextLeft("ab", 5));
    assertEquals("   ab", TextUtil.alignTextRight("ab", 5));
    assertEquals("toolong", TextUtil.alignTextCenter("toolong", 3));
    assertEquals(8, TextUtil.generateRandomString(8).length());
    // Characters are drawn only from the given alphabet, so a one-letter alphabet gives that
    // letter repeated.
    assertTrue(TextUtil.generateRandomString("x", 3).equals("xxx"));
    assertEquals("Mueller", TextUtil.replaceSpecialCharacters("Müller"));
    assertEquals("Oslo", TextUtil.replaceSpecialCharacters("Øslo"));
    Calendar birth = new GregorianCalendar(1970, Calendar.JANUARY, 2);
    assertEquals("Dr. Max Muster (1970-01-02)", TextUtil.formatName("Dr.", "Max", "Muster", birth.getTime()));
    // A null title and null names drop out, leaving only the birth date.
    assertEquals("1970-01-02", TextUtil.formatName(null, null, null, birth.getTime()));
    assertEquals("ACME (FN 1234a)", TextUtil.formatCorporateBody("ACME", "FN 1234a"));
    // With the third argument urn:other, the register number is left out.
    assertEquals("ACME", TextUtil.formatCorporateBody("ACME", "FN 1234a", "urn:other"));
    System.setProperty("textutil.test", "v");
    assertEquals("v", TextUtil.substituteSystemOrEnvironmentProperties("${textutil.test}"));
  }

  @Test
  public void toStringUtilFormatsNullSafely() {
    // Each byte becomes two lower-case hex digits, -1 becoming ff, joined by the separator.
    assertEquals("0a:ff", ToStringUtil.toString(new byte[] { 10, -1 }, ":"));
    assertEquals("\"a\", \"b\"", ToStringUtil.toString(Arrays.asList("a", "b"), ", ", "\""));
    assertEquals("null", ToStringUtil.toString((Object) null));
    assertEquals(Sex.MALE.name(), ToStringUtil.toString(Sex.MALE));
    assertTrue(ToStringUtil.toString(new IllegalStateException("boom")).contains("boom"));
  }
}
