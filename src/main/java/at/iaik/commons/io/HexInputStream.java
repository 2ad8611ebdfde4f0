package at.iaik.commons.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decode a HEXadecimal stream.
 */
public class HexInputStream extends FilterInputStream {

  /** The default ignore invalid characters option value. */
  private static boolean defaultIgnoreInvalidCharacters = false;

  /** Temporarily (de)coded data. */
  private byte[] byteArray = { 0 };

  /** The decoded digits of the byte currently being assembled. */
  private byte[] chunk = new byte[2];

  /** Temporary buffer for reading input stream. */
  private byte[] buffer = new byte[2];

  /** The EOF flag. */
  private boolean EOF = false;

  /**
   * Flag to enable/disable the ignore invalid characters under processing the
   * input.
   */
  private boolean ignoreInvalidCharacters;

  /** The decoding table. */
  protected int[] decoding = new int[256];

  /** An invalid character was found, an exception will be thrown. */
  protected static final int ERROR = -1;

  /** An invalid character was found, it will be ignored. */
  protected static final int IGNORE = -2;

  /**
   * An invalid character was found, a notify will be executed.
   */
  protected static final int NOTIFY = -3;

  /**
   * Create a hex decoding stream.
   * 
   * @param in the underlying stream.
   */
  public HexInputStream(final InputStream in) {
    super(in);
    // The default is copied at construction. Later setDefaultIgnoreInvalidCharacters calls do not
    // affect existing streams.
    ignoreInvalidCharacters = defaultIgnoreInvalidCharacters;
    // Each stream has its own table, so a subclass may change entries without affecting other
    // streams.
    setupDecodingTable(decoding);
  }

  /**
   * Create a hex decoding stream.
   * 
   * @param in the underlying stream.
   * 
   * @param ignoreInvalidCharacters If true, ignore all invalid characters like
   *          whitespace, otherwise not.
   */
  public HexInputStream(final InputStream in,
      boolean ignoreInvalidCharacters) {
    super(in);
    this.ignoreInvalidCharacters = ignoreInvalidCharacters;
    setupDecodingTable(decoding);
  }

  /**
   * Change the ignore invalid characters option while processing the input
   * stream.
   * 
   * @param ignoreInvalidCharacters If true, ignore all invalid characters like
   *          whitespace, otherwise not.
   */
  public void setIgnoreInvalidCharacters(boolean ignoreInvalidCharacters) {
    this.ignoreInvalidCharacters = ignoreInvalidCharacters;
  }

  /**
   * Read a chuck of data at most len bytes long.
   * 
   * @param b A byte array
   * @param off The offset in the buffer to start reading at.
   * @param len The max number of bytes to read.
   * @return The number of bytes read, -1 on end of stream.
   * @throws IOException on IO error.
   * @throws HexException on invalid character.
   */
  public int read(byte[] b, int off, int len) throws IOException,
      HexException {
    // Once end of stream was seen, the underlying stream is never read again.
    if (EOF)
      return -1;
    int writePtr = 0; // the write pointer
    int ready = 0; // how many "characters" are ready
    while (true) {
      if (ready < 2) {
        // Never asks for more than the digits still missing for the current byte, so the
        // underlying stream is not read past it.
        int n = in.read(buffer, 0, 2 - ready);
        if (n == -1) {
          // An odd number of hex digits cannot form a whole byte.
          if (ready != 0)
            throw new HexException("Invalid length.");
          EOF = true;
          // Bytes decoded before end of stream are returned now; -1 follows on the next call.
          return writePtr == 0 ? -1 : writePtr;
        }
        for (int i = 0; i < n; i++) {
          // Masks the signed byte to 0..255 so it can index the 256-entry table.
          int bb = buffer[i] & 0xff;
          int ch = decoding[bb];
          if (ch >= 0) {
            chunk[ready++] = (byte) ch;
          } else if (ch == ERROR && !ignoreInvalidCharacters) {
            throw new HexException("Invalid character '" + (char) bb + "'!");
          } else if (ch == NOTIFY) {
            // A NOTIFY character is accepted only between bytes, never between the two digits of
            // one byte. A digit read along with it is decoded next.
            if (ready != 0)
              throw new HexException("Invalid character '" + (char) bb + "'!");
            notify(buffer);
          }
        }
      } else { // have two hex digits, decode them into one byte
        ready = 0;
        // The first digit is the high nibble. For example, "4f" gives 4 << 4 | 15 = 0x4F = 79.
        b[off + writePtr++] = (byte) (((chunk[0] & 0xf) << 4 | chunk[1] & 0xf) & 0xff);
        // Returns only after a whole byte, so no half-read digit has to survive between calls.
        if (writePtr >= len)
          return writePtr;
      }
    }
  }

  /**
   * This method will be called, if a NOTIFY occurred.
   * 
   * @param buffer The current content of the buffer.
   * @throws IOException on I/O error.
   */
  protected void notify(byte[] buffer) throws IOException {
    // nothing to notify.
  }

  /**
   * Read a single byte.
   * 
   * @return the byte read.
   * @throws IOException on I/O error.
   * @throws HexException on invalid character.
   */
  public int read() throws IOException, HexException {
    // Decodes into a one-element scratch array and widens the result to 0..255 so a data byte is
    // never mistaken for -1.
    if (read(byteArray, 0, 1) < 0)
      return -1;
    return byteArray[0] & 0xff;
  }

  /**
   * Set the default value for the ignore invalid characters flag.
   * 
   * @param ignoreInvalidCharacters If true, ignore all invalid characters like
   *          whitespace, otherwise not.
   */
  public static void setDefaultIgnoreInvalidCharacters(
      boolean ignoreInvalidCharacters) {
    defaultIgnoreInvalidCharacters = ignoreInvalidCharacters;
  }

  /**
   * Mark is not supported.
   * 
   * @return false
   */
  public boolean markSupported() {
    // Reset on the underlying stream would not restore the decoder state, such as the EOF flag.
    return false;
  }

  /** The characters for converting into HEX representation (lowercase). */
  private final static byte[] HEX_LOWERCASE = { '0', '1', '2', '3', '4',
      '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /** The characters for converting into HEX representation (uppercase). */
  private final static byte[] HEX_UPPERCASE = { '0', '1', '2', '3', '4',
      '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Setup the decoding table.
   * 
   * @param decoding decoding table.
   */
  private static void setupDecodingTable(int[] decoding) {
    // Without this, every unlisted byte would decode as digit 0.
    for (int i = 0; i < decoding.length; i++)
      decoding[i] = ERROR; // attention here: entries are init'ed to 0!
    for (int i = 0; i < HEX_LOWERCASE.length; i++) {
      int c = HEX_LOWERCASE[i];
      decoding[c] = i;
    }
    // Upper- and lowercase letters map to the same values, so both 'a' and 'A' give 10.
    for (int i = 0; i < HEX_UPPERCASE.length; i++) {
      int c = HEX_UPPERCASE[i];
      decoding[c] = i;
    }
    // set the things we want to ignore
    decoding['\r'] = IGNORE;
    // CR, LF and space are skipped whatever the flag says; tab and other whitespace stay ERROR.
    decoding['\n'] = IGNORE;
    decoding[' '] = IGNORE;
    // anything else is still ERROR
  }
}
