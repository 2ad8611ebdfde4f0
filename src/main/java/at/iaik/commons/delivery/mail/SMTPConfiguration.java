package at.iaik.commons.delivery.mail;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.apache.log4j.Logger;

/**
 * Configuration used for SMTP delivery.
 *
 */
public class SMTPConfiguration implements ValidData {


  /**
   * Port 0 and negative values are rejected, and the upper bound is the largest TCP port number.
   */
  private static final int MIN_PORT_NUMBER = 1 ;
  private static final int MAX_PORT_NUMBER = 65535 ;

  /**
   * Default SMTP port number.
   */
  public static final int DEFAULT_PORT = 25 ;

  /**
   * Logger for this class.
   */
  private Logger log= Logger.getLogger(getClass());

  /**
   * Host / IP address.
   */
  private String host = null ;

  /**
   * Host port for connection.
   */
  private int port ;

  /**
   * Username of the mailserver, if required.
   */
  private String username = null;

  /**
   * Password of the mailserver, if required.
   */
  private String password = null;

  /**
   * @return password of mailserver
   */
  public String getPassword() {
    return password;
  }

  /**
   * @param password password of mailserver
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * @return username of mailserver
   */
  public String getUsername() {
    return username;
  }

  /**
   * @param username Username of mailserver
   */
  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Gets hostname / IP of SMTP server.
   * @return Host.
   */
  public String getHost() {
    return host ;
  } // getHost

  /**
   * Sets host or IP address of SMTP server.
   * @param host Host name / IP address of SMTP server.
   */
  public void setHost(final String host) {
    this.host = host ;
  } // setHost

  /**
   * Gets port of SMTP server.
   * @return Port for SMTP connection.
   */
  public int getPort() {
    return this.port ;
  } // getPort

  /**
   * Sets port for SMTP connection.
   * @param port {@link #DEFAULT_PORT Port for SMTP connection}.
   */
  public void setPort(final int port) {
    this.port = port ;
  } // setPort


  /**
   * Creates a {@link SMTPConfiguration} instance.
   * @param host Host name / IP address of SMTP server.
   * @param port {@link #DEFAULT_PORT Port for SMTP connection}.
   * @param username Username for authentication.
   * @param password Password for authentication.
   */
  public SMTPConfiguration(final String host, final int port, String username, String password) {
    this();
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  } // SMTPConfiguration

  /**
   * Creates a {@link SMTPConfiguration} instance.
   * @param host Host name / IP address of SMTP server.
   * @param username Username for authentication.
   * @param password Password for authentication.
   */
  public SMTPConfiguration(final String host, String username, String password) {
    // This constructor sets no port, so the default port from the empty constructor applies.
    this();
    this.host = host;
    this.username = username;
    this.password = password;
  } // SMTPConfiguration

  /**
   * Creates a {@link SMTPConfiguration} instance.
   * @param host Host name / IP address of SMTP server.
   * @param port {@link #DEFAULT_PORT Port for SMTP connection}.
   */
  public SMTPConfiguration(final String host, final int port) {
    this() ;

    this.host = host ;
    this.port = port ;

  } // SMTPConfiguration

  /**
   * Creates a {@link SMTPConfiguration} instance.
   * @param host Host name / IP address of SMTP server.
   */
  public SMTPConfiguration(final String host) {
    this() ;

    this.host = host;

  } // SMTPConfiguration

  /**
   * Empty constructor.
   */
  public SMTPConfiguration() {
    // Every other constructor calls this one first, so the port stays at 25 unless it is given
    // explicitly.
    this.port = SMTPConfiguration.DEFAULT_PORT ;
  } // SMTPConfiguration()

  /**
   * Validates instance data of this {@link SMTPConfiguration}.
   * @throws InvalidDataException If host is not specified or port is out of range.
   */
  @Override
  public void validateData() throws InvalidDataException {

      // Both a null host and an empty host fail validation.
      if (MiscUtil.isEmpty(this.host)) {
        throw new InvalidDataException("There is not host set.") ;
      } // if
      // A port set through setPort is only checked here, not when it is set.
      if (this.port < SMTPConfiguration.MIN_PORT_NUMBER || this.port > SMTPConfiguration.MAX_PORT_NUMBER) {
        throw new InvalidDataException("Host port is out of range [" + SMTPConfiguration.MIN_PORT_NUMBER + ".." + SMTPConfiguration.MAX_PORT_NUMBER + "].") ;
      } // if


  } // validateData

  /**
   * Returns an {@link Authenticator} providing username and password if a
   * username has been set or <code>null</code> otherwise.
   * @return {@link Authenticator} or <code>null</code>.
   */
  Authenticator getAuthenticatorInstance() {
    // Only a null username disables authentication. An empty username still produces an
    // authenticator.
    if(this.username == null) {
      log.trace("Username has not been; returning null authenticator.");
      return null;
    }
    // Each call creates a new authenticator.
    return new Authenticator() {
      protected PasswordAuthentication getPasswordAuthentication()
      {
        // The fields are read when the server asks for credentials, not when the authenticator is
        // created. Later calls to setUsername or setPassword therefore still reach an existing
        // authenticator, and a null password is passed through unchanged.
        return new PasswordAuthentication(username, password);
      }
    };
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("host=").append(this.host);
    buffer.append(", port=").append(this.port);
    buffer.append(", username=").append(this.username);
    // The password is masked so that the output can be logged. The username is printed in full.
    buffer.append(", password=").append(password != null ? "******" : null);
    return buffer.toString();
  }

} // class SMTPConfiguration
