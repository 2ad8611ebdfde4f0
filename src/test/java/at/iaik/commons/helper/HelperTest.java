/*
 * Checks four helpers: formatting of durations and storage sizes, system property lookup with a
 * ":-" default, per-category uniqueness, and numbering of distinct annotation entries.
 */
package at.iaik.commons.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Locale;

import at.iaik.commons.data.AnnotationEntry;

import org.junit.Test;

public class HelperTest {

  @Test
  public void formatsDurationsAndSizes() {
    // The expected strings use a dot as decimal separator, so the default locale is fixed before
    // any formatter is built.
    Locale.setDefault(Locale.ENGLISH);
    assertEquals("1.5 m", new DurationUnitFormatter().format(90000));
    assertEquals("250 ms", new DurationUnitFormatter().format(250));
    assertEquals("1.5 KiB", new StorageUnitFormatter().format(1536));
    // 1536 bytes is 1.5 in binary steps of 1024 but 1.536 in decimal steps of 1000, shown here as
    // 1.54 kB.
    assertEquals("1.54 kB", new StorageUnitFormatter(true).format(1536));
    assertEquals("12 B", new StorageUnitFormatter().format(12));
    StorageUnitFormatter formatter = new StorageUnitFormatter();
    // Using the formatter once before switching checks that a formatter already in use picks up
    // the new mode and units.
    formatter.format(1536);
    formatter.setUseSI(true);
    formatter.setUnits(StorageUnitFormatter.SI_SYMBOLS);
    assertEquals("1.54 kB", formatter.format(1536));
  }

  @Test
  public void looksUpPropertiesWithDefault() {
    System.setProperty("lookup.test", "sys");
    EnhancedStrLookup lookup = new EnhancedStrLookup();
    // A set key ignores the text after ":-", an unset key returns it, and an unset key without
    // ":-" gives null.
    assertEquals("sys", lookup.lookup("lookup.test:-dflt"));
    assertEquals("dflt", lookup.lookup("lookup.none:-dflt"));
    assertNull(lookup.lookup("lookup.none"));
    try {
      lookup.lookup("");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void assuresUniquenessPerCategory() throws Exception {
    AssureUnique unique = new AssureUnique();
    unique.register("a", "x");
    unique.register("b", "x");
    // "a" and "b" are separate categories, so "x" may appear once in each, while repeating ("a",
    // "x") throws.
    unique.register(null);
    try {
      unique.register("a", "x");
      fail();
    } catch (AssureUniqueException expected) {
    }
  }

  @Test
  public void numbersDistinctAnnotations() {
    AnnotationEntryHelper helper = new AnnotationEntryHelper();
    helper.addAnnotationEntries(Arrays.asList(new AnnotationEntry("first"), new AnnotationEntry("second"),
        new AnnotationEntry("first"), new AnnotationEntry("")));
    // The duplicate "first" and the empty entry get no number, so "second" is 2, an unknown entry
    // gives empty text and the list holds two entries.
    assertEquals(2, helper.getAnnotationIndex(new AnnotationEntry("second")));
    assertEquals("1", helper.getAnnotationIndexAsText(new AnnotationEntry("first")));
    assertEquals("", helper.getAnnotationIndexAsText(new AnnotationEntry("other")));
    assertEquals(2, helper.getAnnotationsAsList().size());
  }
}
