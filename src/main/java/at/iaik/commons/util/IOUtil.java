package at.iaik.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import at.iaik.commons.data.Wrapper;

/**
 * Helpers for streams, files and resources.
 * <p>
 * A resource URI may use any protocol {@link URL} knows, as well as <code>file:</code> and
 * <code>classpath:</code>. A URI without protocol names a file.
 * </p>
 */
public final class IOUtil {

  /** Logger for IOUtil. */
  private static final Logger LOG = Logger.getLogger(IOUtil.class);

  /** The prefix of class path resource URIs. */
  public static final String CLASSPATH_PREFIX = "classpath:";

  private IOUtil() {
    // prevent instances
  }

  /**
   * @param uri the resource URI.
   * @return a stream of the resource, <code>null</code> if it cannot be opened.
   */
  public static InputStream getResourceAsStream(String uri) {
    return getResourceAsStream(uri, true, null, null);
  }

  /**
   * @param uri the resource URI.
   * @param classLoader the class loader for <code>classpath:</code> URIs, <code>null</code> for
   *          this class's.
   * @param resolvedURI receives the location that was opened, may be <code>null</code>.
   * @return a stream of the resource, <code>null</code> if it cannot be opened.
   */
  public static InputStream getResourceAsStream(String uri, ClassLoader classLoader, Wrapper<String> resolvedURI) {
    return getResourceAsStream(uri, true, classLoader, resolvedURI);
  }

  /**
   * @param uri the resource URI.
   * @param fallbackToClasspath whether a URI without protocol that names no existing file is
   *          looked up as class path resource.
   * @param classLoader the class loader for <code>classpath:</code> URIs, <code>null</code> for
   *          this class's.
   * @param resolvedURI receives the location that was opened, may be <code>null</code>.
   * @return a stream of the resource, <code>null</code> if it cannot be opened.
   */
  public static InputStream getResourceAsStream(String uri, boolean fallbackToClasspath, ClassLoader classLoader,
      Wrapper<String> resolvedURI) {
    if (MiscUtil.isEmpty(uri)) {
      return null;
    }
    try {
      URL url;
      if (uri.startsWith(CLASSPATH_PREFIX)) {
        url = getClassLoader(classLoader).getResource(uri.substring(CLASSPATH_PREFIX.length()).replaceFirst("^/", ""));
      } else if (uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
        url = new URL(uri);
      } else {
        File file = new File(uri);
        url = file.exists() || !fallbackToClasspath ? file.toURI().toURL()
            : getClassLoader(classLoader).getResource(uri.replaceFirst("^/", ""));
      }
      if (url == null) {
        LOG.debug("Resource \"" + uri + "\" not found.");
        return null;
      }
      InputStream in = url.openStream();
      if (resolvedURI != null) {
        resolvedURI.wrap(url.toString());
      }
      return in;
    } catch (IOException e) {
      LOG.debug("Cannot open resource \"" + uri + "\": " + e.getMessage());
      return null;
    }
  }

  private static ClassLoader getClassLoader(ClassLoader classLoader) {
    return classLoader != null ? classLoader : IOUtil.class.getClassLoader();
  }

  /**
   * Reads a stream to its end and closes it.
   * 
   * @param in the stream.
   * @return the bytes read.
   * @throws IOException if reading fails.
   */
  public static byte[] toByteArray(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writeInputStreamToOutputStream(in, out);
      return out.toByteArray();
    } finally {
      forceClose(in);
    }
  }

  /**
   * Reads a stream to its end and closes it.
   * 
   * @param in the stream.
   * @return the bytes read, <code>null</code> if reading fails.
   */
  public static byte[] loadBinaryFromInputStream(InputStream in) {
    try {
      return toByteArray(in);
    } catch (IOException e) {
      LOG.error("Cannot read stream: " + e.getMessage());
      return null;
    }
  }

  /**
   * @param file the file.
   * @return the file's bytes, <code>null</code> if it is missing or cannot be read.
   */
  public static byte[] loadBinaryFromFile(File file) {
    try {
      return toByteArray(new FileInputStream(file));
    } catch (IOException e) {
      LOG.error("Cannot read file \"" + file + "\": " + e.getMessage());
      return null;
    }
  }

  /**
   * @param name the class path resource name.
   * @param classLoader the class loader, <code>null</code> for this class's.
   * @return the resource's bytes, <code>null</code> if it is not found or cannot be read.
   */
  public static byte[] loadBinaryFromResource(String name, ClassLoader classLoader) {
    InputStream in = getClassLoader(classLoader).getResourceAsStream(name.replaceFirst("^/", ""));
    return in != null ? loadBinaryFromInputStream(in) : null;
  }

  /**
   * Writes bytes into a file.
   * 
   * @param data the bytes.
   * @param file the file, replaced if it exists; missing parent folders are created.
   * @throws IOException if writing fails.
   */
  public static void toFile(byte[] data, File file) throws IOException {
    OutputStream out = FileUtils.openOutputStream(file);
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }

  /**
   * Copies a stream to its end into another; neither is closed.
   * 
   * @param in the source.
   * @param out the target.
   * @throws IOException if reading or writing fails.
   */
  public static void writeInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
    out.flush();
  }

  /**
   * Closes quietly.
   * 
   * @param closeable closed if not <code>null</code>; failures are ignored.
   */
  public static void forceClose(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        LOG.debug("Cannot close: " + e.getMessage());
      }
    }
  }
}
