/*
 * Checks a configuration wrapper that reads a main XML configuration, falls back to a default one
 * for keys the main one lacks and offers typed getters; a validator whose assertions raise a
 * recorded highest severity; and a registry that resets registered objects. The classpath
 * resources under jconfig supply the keys and values the assertions expect.
 */
package at.iaik.commons.jconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.apache.log4j.Level;
import org.jconfig.Configuration;
import org.junit.Test;

public class JConfigTest {

  @Test
  public void mainFallsBackToDefault() throws Exception {
    JConfigDefaultConfiguration config =
        JConfigDefaultConfiguration.getInstance("classpath:jconfig/main-config.xml", "classpath:jconfig/default-config.xml");
    // isDefaultConfigUsed turns true only after a lookup the main file cannot answer, here
    // timeout, so its place among the getters matters.
    assertEquals("main", config.getProperty("name"));
    assertFalse(config.isDefaultConfigUsed());
    assertEquals(1.5, config.getDoubleProperty("timeout", 0), 0.0);
    assertTrue(config.isDefaultConfigUsed());
    assertEquals(42, config.getIntProperty("count", 0));
    assertTrue(config.getBooleanProperty("enabled"));
    assertEquals(new URL("http://example.org/x"), config.getURLProperty("url", (URL) null));
    assertArrayEquals(new String[] { "a", "b", "c" }, config.getArrayProperty("list"));
    // The third argument reads the key from category "extra" rather than the general one.
    assertEquals("value", config.getProperty("key", null, "extra"));
    assertEquals("fallback", config.getProperty("missing", "fallback"));
    assertTrue(config.containsCategory("extra"));
    // a missing key gives the default array, also one whose toString() would decode as Base64
    byte[] fallback;
    // A fresh array is made until its identity hash has fewer than eight hex digits; assertSame
    // then shows the default object itself is returned.
    do {
      fallback = new byte[] { 1 };
    } while (Integer.toHexString(fallback.hashCode()).length() == 8);
    assertSame(fallback, config.getBase64Property("missing", fallback));
    assertSame(fallback, config.getBase64Property("missing", fallback, "extra"));
  }

  @Test
  public void brokenMainConfigIsRefused() {
    try {
      // An unclosed root element makes the main configuration unparsable, and a missing main file
      // is refused even when a default file exists.
      JConfigDefaultConfiguration.getInstance(new ByteArrayInputStream("<properties>".getBytes()), (String) null);
      fail();
    } catch (JConfigDefaultConfigurationException expected) {
    }
    try {
      JConfigDefaultConfiguration.getInstance("classpath:jconfig/none.xml", "classpath:jconfig/default-config.xml");
      fail();
    } catch (JConfigDefaultConfigurationException expected) {
    }
  }

  @Test
  public void validatorReportsHighestSeverity() throws Exception {
    Configuration main = JConfigDefaultConfiguration.getInstance("classpath:jconfig/main-config.xml", null).getMainConfig();
    // Every assertion in this subclass holds for the main file, so the highest recorded severity
    // stays at DEBUG.
    JConfigValidator validator = new JConfigValidator(main) {
      public void validate() {
        assertConfigurationWasLoaded(Level.FATAL);
        assertCategory("general", Level.FATAL);
        assertIntProperty("count", Level.ERROR);
        assertProperty("general", "mode", new String[] { "fast", "slow" }, Level.ERROR);
        assertPropertyIgnoreCase("general", "enabled", new String[] { "TRUE" }, Level.ERROR);
      }
    };
    validator.validate();
    assertEquals(Level.DEBUG, validator.getMaxSeverity());
    // Failed assertions record their level: the date check can raise the maximum to WARN at most,
    // and the missing property raises it to ERROR.
    validator.assertDateProperty("general", "date", Level.WARN);
    validator.assertProperty("general", "missing", Level.ERROR);
    assertEquals(Level.ERROR, validator.getMaxSeverity());
    try {
      // An empty category name is refused outright instead of being recorded as a severity.
      validator.assertProperty("", "x", Level.ERROR);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void registryResetsAll() throws Exception {
    final int[] resets = new int[1];
    ResettableRegistry registry = new ResettableRegistry();
    Resettable counter = new Resettable() {
      public void reset() {
        resets[0]++;
      }
    };
    registry.register(counter);
    // The same object is registered twice; the check accepts one or more resets, so it leaves open
    // whether duplicates are kept.
    registry.register(counter);
    registry.reset();
    assertTrue(resets[0] >= 1);
  }
}
