/*
 * Unit tests of the data package's value types: content packages, a one-time id store, a two-level
 * resettable storage, a wrapper, Java version strings, person enums and the growing array. Each
 * test builds its own objects, so the tests share no state.
 */
package at.iaik.commons.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.iaik.commons.data.person.MaritalStatus;
import at.iaik.commons.data.person.Sex;
import at.iaik.commons.parser.ParserException;

import org.junit.Test;

public class DataTest {

  @Test
  public void dataPackageValidatesAndClones() throws Exception {
    DataPackage data = new DataPackage("text/plain", new byte[] { 1 });
    data.validateData();
    DataPackage copy = (DataPackage) data.clone();
    // Changing the clone's byte must leave the original at 1, so clone must copy the byte array
    // rather than share it.
    copy.getData()[0] = 2;
    assertEquals(1, data.getData()[0]);
    try {
      // A package whose content type is null fails validation.
      new DataPackage(null, new byte[] { 1 }).validateData();
      fail();
    } catch (InvalidDataException expected) {
    }
    assertTrue(new DataPackage().isEmpty());
  }

  @Test
  public void storesHandOutOnce() throws Exception {
    OneTimeIdStore<String> ids = new OneTimeIdStore<String>();
    long id = ids.put("pdf");
    assertEquals("pdf", ids.get(id));
    // A second get of the same id yields null, because each id is handed out once.
    assertNull(ids.get(id));

    ResettableStorage<String, Integer> storage = new ResettableStorage<String, Integer>();
    storage.put("k", 1);
    // The three-argument put stores under the outer key "other", apart from the single-key entry
    // "k"; after reset the single-key entry is gone.
    storage.put("other", "k", 2);
    assertEquals(Integer.valueOf(2), storage.get("other", "k"));
    storage.reset();
    assertNull(storage.get("k"));

    Wrapper<String> wrapper = new Wrapper<String>();
    wrapper.wrap("v");
    assertEquals("v", wrapper.unwrap());
  }

  @Test
  public void javaVersionsParseAndCompare() throws Exception {
    // "1.6.0_26-b03" splits into major version 1.6, patch level 26 after the underscore and build
    // number 3 from "b03". Ordering then places it below 1.6.0_30 and below 1.7.0.
    JavaVersion v = JavaVersion.parse("1.6.0_26-b03");
    assertEquals(1.6f, v.getMajorVersion(), 0f);
    assertEquals(Integer.valueOf(26), v.getPatchLevel());
    assertEquals(Integer.valueOf(3), v.getBuildNumber());
    assertTrue(v.compareTo(JavaVersion.parse("1.6.0_30")) < 0);
    assertTrue(JavaVersion.parse("1.7.0").compareTo(v) > 0);
    try {
      JavaVersion.parse("seven");
      fail();
    } catch (ParserException expected) {
    }
  }

  @Test
  public void personEnumsCarryRegisterValues() {
    assertEquals("male", Sex.MALE.getPersonDataValueEnglish());
    assertEquals(MaritalStatus.MARRIED, MaritalStatus.valueOf("MARRIED"));
    assertEquals("wbpk", new WBPK("wbpk", "urn:q").getWbpk());
  }

  @Test
  public void dynamicArrayGrowsAndFillsGaps() {
    DynamicArray<String> array = new DynamicArray<String>("-");
    array.add("a", "b");
    // Setting index 12 on a two-element array grows it to length 13 and fills indexes 2 to 11 with
    // the filler "-". Reading past the end, at 13, gives null instead of throwing.
    array.set(12, "z");
    assertEquals(13, array.getLength());
    assertEquals("-", array.get(5));
    assertEquals("z", array.get(12));
    assertNull(array.get(13));
    String[] content = array.toArray();
    assertEquals(13, content.length);
    DynamicArray<String> copy = new DynamicArray<String>(content);
    // A copy built from the same content must be equal and hash alike.
    assertEquals(array, copy);
    assertEquals(array.hashCode(), copy.hashCode());
    copy.setArray(new String[] { "x" });
    assertArrayEquals(new String[] { "x" }, copy.toArray());
    assertEquals("[x]", copy.toString());

    // toArray gives an array of the elements' type, also when no array was handed in
    DynamicArray<String> set = new DynamicArray<String>();
    set.set(1, "s");
    String[] typed = set.toArray();
    assertArrayEquals(new String[] { null, "s" }, typed);
    DynamicArray<Object> mixed = new DynamicArray<Object>(new String[] { "a" });
    // Adding an Integer to an array that started from a String array makes toArray return
    // Object[].
    mixed.add(5);
    assertArrayEquals(new Object[] { "a", 5 }, mixed.toArray());
    assertEquals(Object[].class, mixed.toArray().getClass());
  }
}
