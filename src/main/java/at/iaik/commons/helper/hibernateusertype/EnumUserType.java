package at.iaik.commons.helper.hibernateusertype;

import java.io.Serializable;

import org.hibernate.usertype.UserType;

/**
 * Base of the Hibernate user types that store enum constants: an enum constant is immutable and
 * compared by identity.
 * 
 * @param <E> the enum type
 */
public abstract class EnumUserType<E extends Enum<E>> implements UserType {

  /** The enum type. */
  protected final Class<E> enumClass;

  /**
   * @param enumClass the enum type.
   */
  protected EnumUserType(Class<E> enumClass) {
    this.enumClass = enumClass;
  }

  public Class<E> returnedClass() {
    return enumClass;
  }

  public boolean equals(Object x, Object y) {
    return x == y;
  }

  public int hashCode(Object x) {
    return x == null ? 0 : x.hashCode();
  }

  public Object deepCopy(Object value) {
    return value;
  }

  public boolean isMutable() {
    return false;
  }

  public Serializable disassemble(Object value) {
    return (Serializable) value;
  }

  public Object assemble(Serializable cached, Object owner) {
    return cached;
  }

  public Object replace(Object original, Object target, Object owner) {
    return original;
  }
}
