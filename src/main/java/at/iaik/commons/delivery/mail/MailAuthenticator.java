/*
 * JavaMail Authenticator subclass that adds no members of its own.
 */
package at.iaik.commons.delivery.mail;

import javax.mail.Authenticator;

public class MailAuthenticator extends Authenticator {

}
