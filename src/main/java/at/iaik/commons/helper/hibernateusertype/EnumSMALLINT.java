package at.iaik.commons.helper.hibernateusertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Hibernate user type that stores an enum constant as its ordinal in a SMALLINT column.
 * 
 * @param <E> the enum type
 */
public class EnumSMALLINT<E extends Enum<E>> extends EnumUserType<E> {

  /**
   * @param enumClass the enum type.
   */
  protected EnumSMALLINT(Class<E> enumClass) {
    super(enumClass);
  }

  public int[] sqlTypes() {
    return new int[] { Types.SMALLINT };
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
}
