package at.iaik.commons.helper.hibernateusertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Hibernate user type that stores an enum constant as its name in a VARCHAR column.
 * 
 * @param <E> the enum type
 */
public class EnumVARCHAR<E extends Enum<E>> extends EnumUserType<E> {

  /**
   * @param enumClass the enum type.
   */
  protected EnumVARCHAR(Class<E> enumClass) {
    super(enumClass);
  }

  public int[] sqlTypes() {
    return new int[] { Types.VARCHAR };
  }

  public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
      throws SQLException {
    String name = rs.getString(names[0]);
    return name == null ? null : Enum.valueOf(enumClass, name);
  }

  public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
      throws SQLException {
    if (value == null) {
      st.setNull(index, Types.VARCHAR);
    } else {
      st.setString(index, ((Enum<?>) value).name());
    }
  }
}
