package at.iaik.commons.helper.hibernateusertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type that stores an enum constant as its ordinal in a SMALLINT column.
 * 
 * @param <E> the enum type
 */
public class EnumSMALLINT<E extends Enum<E>> implements UserType {

  /** The enum type. */
  private final Class<E> enumClass;

  /**
   * @param enumClass the enum type.
   */
  protected EnumSMALLINT(Class<E> enumClass) {
    this.enumClass = enumClass;
  }

  public int[] sqlTypes() {
    return new int[] { Types.SMALLINT };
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

  public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
      throws SQLException {
    short ordinal = rs.getShort(names[0]);
    return rs.wasNull() ? null : enumClass.getEnumConstants()[ordinal];
  }

  public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
      throws SQLException {
    if (value == null) {
      st.setNull(index, Types.SMALLINT);
    } else {
      st.setShort(index, (short) ((Enum<?>) value).ordinal());
    }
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
