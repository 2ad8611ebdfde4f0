/*
 * Lists the header roles a mail address can take, each with a readable description, and maps
 * recipient roles to JavaMail recipient types. The constant name is what MailAddress writes and
 * parses as the role prefix.
 */
package at.iaik.commons.delivery.mail;

import javax.mail.Message;

/**
 * Enumeration of mail address types.
 */
public enum MailAddressType {
    TO("to"), BCC("blind carbon copy"), CC("carbon copy"), FROM("from"), REPLYTO("reply-to");

    private final String description;

    /**
     * MailAddressType
     *
     * @param description
     */
    private MailAddressType(String description) {
        this.description = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * FROM and REPLYTO fall through to the default, so both map to TO.
     */
    public Message.RecipientType getRecipientType() {
        switch (this) {
        case TO:
            return Message.RecipientType.TO;
        case CC:
            return Message.RecipientType.CC;
        case BCC:
            return Message.RecipientType.BCC;
        default:
            return Message.RecipientType.TO;
        }
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Returns the constant name rather than the description.
        return name();
    }

}
