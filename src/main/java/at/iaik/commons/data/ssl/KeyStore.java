package at.iaik.commons.data.ssl;

import java.io.ByteArrayInputStream;

/**
 * A key or trust store: its data, password and type (e.g. "PKCS12", "JKS").
 */
public class KeyStore {

  /** The encoded store. */
  private final byte[] data;

  /** The store's password. */
  private final String password;

  /** The store's type. */
  private final String type;

  /**
   * @param data the encoded store.
   * @param password the store's password.
   * @param type the store's type.
   */
  public KeyStore(byte[] data, String password, String type) {
    this.data = data;
    this.password = password;
    this.type = type;
  }

  /**
   * @return whether the data can be loaded as a store of the type with the password.
   */
  public boolean isValid() {
    if (data == null || password == null || type == null) {
      return false;
    }
    try {
      java.security.KeyStore.getInstance(type).load(new ByteArrayInputStream(data), password.toCharArray());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * @return the encoded store.
   */
  public byte[] getData() {
    return data;
  }

  /**
   * @return the store's password.
   */
  public String getPassword() {
    return password;
  }

  /**
   * @return the store's type.
   */
  public String getType() {
    return type;
  }
}
