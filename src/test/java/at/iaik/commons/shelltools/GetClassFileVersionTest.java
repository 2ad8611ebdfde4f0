/*
 * Runs GetClassFileVersion.main on its own compiled class and on a text file, captures what it
 * prints, and checks for the version line and the invalid-class message.
 */
package at.iaik.commons.shelltools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class GetClassFileVersionTest {

  /**
   * System.out is replaced by a buffer only while main runs and is restored in finally, so a
   * throwing main does not leave output redirected; autoflush makes each print reach the buffer.
   */
  private static String run(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      GetClassFileVersion.main(args);
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  @Test
  public void printsVersionOfClassFileAndFlagsOtherFile() throws Exception {
    // Depends on the build having written target/classes; the expected line reports 52.0 and an
    // unknown platform version.
    File classFile = new File("target/classes/at/iaik/commons/shelltools/GetClassFileVersion.class");
    String printed = run(classFile.getPath());
    assertTrue(printed, printed.contains(classFile.getPath() + ": 52.0 (platform version: unknown)"));

    File text = File.createTempFile("noclass", ".class");
    text.deleteOnExit();
    Files.write(text.toPath(), "this is no class file".getBytes("US-ASCII"));
    printed = run(text.getPath());
    assertTrue(printed, printed.contains(text.getPath() + " is not a valid class!"));
  }
}
