package at.iaik.commons.data;

import org.apache.commons.lang.ObjectUtils;

/**
 * An annotation (a footnote text) that {@link at.iaik.commons.helper.AnnotationEntryHelper}
 * numbers. Two entries with the same text are the same annotation.
 */
public class AnnotationEntry implements Empty {

  /** The text of the annotation. */
  private final String text;

  /**
   * @param text the text of the annotation.
   */
  public AnnotationEntry(String text) {
    this.text = text;
  }

  /**
   * @return the text of the annotation.
   */
  public String getText() {
    return text;
  }

  public boolean isEmpty() {
    return text == null || text.length() == 0;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof AnnotationEntry && ObjectUtils.equals(text, ((AnnotationEntry) obj).text);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(text);
  }

  @Override
  public String toString() {
    return text;
  }
}
