/*
 * Keeps a list of Resettable instances and resets them in registration order when its own reset is
 * called. Because the registry is itself a Resettable, one registry can be registered inside
 * another. Register, reset and toString all synchronize on the registry, so a registration cannot
 * interleave with a reset pass. The same instance may be registered more than once and is then
 * reset once per registration.
 */
package at.iaik.commons.jconfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

public class ResettableRegistry implements Resettable {

  private ArrayList<Resettable> registeredResettables;

  private final Logger log = Logger.getLogger(this.getClass());

  public ResettableRegistry() {
    this.registeredResettables = new ArrayList<Resettable>();
  }

  /**
   * Register a resettable instance.
   * @param resettable the instance.
   */
  public synchronized void register(Resettable resettable) {
    if (resettable == null) {
      throw new NullPointerException("Resettable instance must not be null.");
    }
    // Registering the registry in itself would make reset call itself without end.
    if (resettable == this) {
      throw new IllegalArgumentException("Registry cannot be registered by itself.");
    }
    this.log.debug("Registering resettable instance of " + resettable.getClass().getName() + ".");
    this.registeredResettables.add(resettable);
  }

  @Override
  public synchronized void reset() throws CannotResetException {
    Iterator<Resettable> it = this.registeredResettables.iterator();
    while(it.hasNext()) {
      Resettable resettable = it.next();
      this.log.debug("Resetting instance of " + resettable.getClass().getName() + "...");
      // A CannotResetException stops the loop and propagates, so instances registered later are
      // not reset.
      resettable.reset();
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public synchronized String toString() {
    ToStringBuilder tosBuilder = new ToStringBuilder(this);
    Iterator<Resettable> it = this.registeredResettables.iterator();
    while(it.hasNext()) {
      // Lists class names only, one entry per registration.
      tosBuilder.append(it.next().getClass().getName());
    }
    return tosBuilder.toString();
  }
}
