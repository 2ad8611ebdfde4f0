package at.iaik.commons.jconfig;

/**
 * Implemented by objects that ResettableRegistry can reset together.
 */
public interface Resettable {

  /**
   * Resets the current state of the target object to the default/initial state.
   * @throws CannotResetException if this object could not be reset.
   */
  public void reset() throws CannotResetException;
}
