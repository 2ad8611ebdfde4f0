package at.iaik.commons.helper.xml;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the prefixes that {@link NamespaceContextImpl#getPrefixes(String)} finds.
 */
public class NamespaceContextIterator implements Iterator<String> {

  /** The iterator over the prefixes. */
  private final Iterator<String> iterator;

  /**
   * @param prefixes the prefixes to iterate over.
   */
  public NamespaceContextIterator(List<String> prefixes) {
    this.iterator = prefixes.iterator();
  }

  public boolean hasNext() {
    return iterator.hasNext();
  }

  public String next() {
    return iterator.next();
  }

  /**
   * The prefixes of a namespace context cannot be changed.
   */
  public void remove() {
    throw new UnsupportedOperationException("The prefixes of a namespace context cannot be changed.");
  }
}
