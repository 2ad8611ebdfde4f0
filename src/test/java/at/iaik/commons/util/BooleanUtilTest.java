/*
 * Checks BooleanUtil's word tests: matching ignores case, an unknown word such as maybe counts as
 * neither true nor false, and null and the empty string also count as neither.
 */
package at.iaik.commons.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BooleanUtilTest {

  @Test
  public void interpretsWordsIgnoringCase() {
    assertTrue(BooleanUtil.meansTrue("Yes"));
    assertTrue(BooleanUtil.meansFalse("OFF"));
    assertFalse(BooleanUtil.meansTrue("off"));
    assertTrue(BooleanUtil.meansNotTrue("maybe"));
    assertTrue(BooleanUtil.meansNotFalse("maybe"));
    assertTrue(BooleanUtil.meansNeitherTrueNorFalse(null));
    assertFalse(BooleanUtil.meansTrueOrFalse(""));
  }
}
