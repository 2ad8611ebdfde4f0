/*
 * Holds one mail recipient (optional display name, address and header role) and builds these from
 * text such as "CC: <Jane Doe> jane(at)example.org". Parsing strips an optional role prefix, takes
 * the name from between angle brackets, turns "(at)" into "@" and checks the result with the
 * commons-validator EmailValidator. Constructors and the address setter apply the same "(at)"
 * correction but do not validate; validateData does that on demand.
 */
package at.iaik.commons.delivery.mail;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.EmailValidator;

/**
 * Mail address implementation: {@code <name><mailaddress>}.
 */
public class MailAddress implements ValidData {
    private static final String ADDRESS_NAME_PREFIX = "<";

    private static final String ADDRESS_NAME_SUFFIX = ">";

    /**
     * Each character is its own separator, so both ';' and '/' split a list.
     */
    private static final String ADDRESS_SEPARATOR_CHARS = ";/";

    private static final String ADDRESS_REPLACE = "\\([aA][tT]\\)";

    private static final String ADDRESS_REPLACE_WITH = "@";

    private String name;

    private String mailAddress;

    private MailAddressType mailAddressType;

    /**
     * @return the mailAddress
     */
    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = correctAddress(mailAddress);
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public static MailAddress[] parse(String formattedMailAddresses) throws InvalidDataException {
        return parse(formattedMailAddresses, ADDRESS_SEPARATOR_CHARS);
    }

    public static MailAddress[] parse(String formattedMailAddresses,
                                      String separatorChars) throws InvalidDataException {
        String[] splitFormattedMailAddressed =
            StringUtils.split(formattedMailAddresses, separatorChars);
        MailAddress[] parsedAddresses = new MailAddress[splitFormattedMailAddressed.length];

        for (int i = 0; i < splitFormattedMailAddressed.length; i++) {
            parsedAddresses[i] = parseSingleAddress(splitFormattedMailAddressed[i]);
        }
        return parsedAddresses;
    }

    public static MailAddress parseSingleAddress(String formattedMailAddress)
            throws InvalidDataException {
        String parsedAddress = formattedMailAddress.trim();

        // Addresses without a role prefix default to TO.
        MailAddressType parsedMailAddressType = MailAddressType.TO;
        for (MailAddressType currentMailAddressType : MailAddressType.values()) {
            String mailAddressTypePrefix = currentMailAddressType.name() + ":";
            if (StringUtils.startsWithIgnoreCase(parsedAddress, mailAddressTypePrefix)) {
                parsedMailAddressType = currentMailAddressType;
                parsedAddress = parsedAddress.substring(mailAddressTypePrefix.length()).trim();
                break;
            }
        }

        // Takes the text between the first "<" and the following ">"; a blank name such as "<  >"
        // becomes null.
        String parsedName = StringUtils.substringBetween(parsedAddress, ADDRESS_NAME_PREFIX,
            ADDRESS_NAME_SUFFIX);
        if (parsedName != null) {
            parsedName = parsedName.trim();
            if (MiscUtil.isEmpty(parsedName)) {
                parsedName = null;
            }
            parsedAddress = StringUtils.substringAfter(parsedAddress, ADDRESS_NAME_SUFFIX);
        }

        if (parsedAddress != null) {
            parsedAddress = parsedAddress.trim();
            // Input holding only a name, such as "<Jane>", has no address left and is rejected.
            if (MiscUtil.isEmpty(parsedAddress)) {
                throw new InvalidDataException("Email address missing.");
            }
            // Correction runs before validation so "(at)" forms pass the validator.
            parsedAddress = correctAddress(parsedAddress);
            // check if mail address is valid
            validateAddress(parsedAddress);
        }

        return new MailAddress(parsedName, parsedAddress, parsedMailAddressType);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the mailAddressType
     */
    public MailAddressType getMailAddressType() {
        return mailAddressType;
    }

    public void setMailAddressType(MailAddressType mailAddressType) {
        this.mailAddressType = mailAddressType;
    }

    /**
     * Only the address is required; the name and type are not checked.
     */
    @Override
    public void validateData() throws InvalidDataException {
        if (MiscUtil.isEmpty(mailAddress)) {
            throw new InvalidDataException("Mail address has to be set.");
        }
        // check if mail address is valid
        validateAddress(mailAddress);
    }

    /**
     * Corrects the given instance in place and returns that same object.
     */
    protected static MailAddress correctAddress(MailAddress address) {
        if (address.getMailAddress() != null) {
            address.setMailAddress(correctAddress(address.getMailAddress()));
        }
        return address;
    }

    protected static String correctAddress(String address) {
        if (address == null) {
            return null;
        }
        return address.replaceAll(ADDRESS_REPLACE, ADDRESS_REPLACE_WITH);
    }

    /**
     * Changes each passed instance in place and returns the same array.
     */
    protected static MailAddress[] correctAddresses(MailAddress... addresses) {
        for (MailAddress address : addresses) {
            correctAddress(address);
        }
        return addresses;
    }

    private static void validateAddress(String mailAddress) throws InvalidDataException {
        EmailValidator validator = EmailValidator.getInstance();
        if (!validator.isValid(mailAddress)) {
            throw new InvalidDataException("Invalid mail address provided.");
        }
    }

    /**
     * Constructor.
     *
     * @param name
     *            (Optional) name of the recipient.
     * @param mailAddress
     *            the emailAddress of the recipient.
     */
    public MailAddress(String name, String mailAddress) {
        // Two-argument form always uses the TO role.
        this(name, mailAddress, MailAddressType.TO);
    }

    /**
     * Constructor.
     *
     * @param name
     *            (Optional) name of the recipient.
     * @param mailAddress
     *            the emailAddress of the recipient.
     * @param mailAddressType
     *            the {@link MailAddressType}.
     */
    public MailAddress(String name, String mailAddress, MailAddressType mailAddressType) {
        this.name = name;
        this.mailAddress = correctAddress(mailAddress);
        this.mailAddressType = mailAddressType;
    }

    /**
     * Constructor.
     */
    public MailAddress(String mailAddress, MailAddressType mailAddressType) {
        this(null, mailAddress, mailAddressType);
    }

    /**
     * Constructor.
     */
    public MailAddress(String mailAddress) {
        this(null, mailAddress);
    }

    /**
     * Constructor.
     */
    public MailAddress() {
        // Leaves name and address null with role TO, so validateData fails until an address is
        // set.
        this(null);
    }

    public String toString(boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        if (prettyPrint) {
            if (MiscUtil.isNotEmpty(mailAddress)) {
                if (MiscUtil.isNotEmpty(name)) {
                    buffer.append(ADDRESS_NAME_PREFIX).append(name).append(ADDRESS_NAME_SUFFIX);
                }
                buffer.append(mailAddress);
            }
            if (buffer.length() != 0) {
                // The role prefix is inserted last, at position zero, in front of the name and
                // address already built.
                buffer.insert(0, mailAddressType.name() + ":");
            } else {
                buffer.append("<not set>");
            }
        } else {
            buffer.append("name=").append(name);
            buffer.append(", mailAddress=").append(mailAddress);
            buffer.append(", mailAddressType=").append(mailAddressType);
        }
        return buffer.toString();
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal instances get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mailAddress == null) ? 0 : mailAddress.hashCode());
        result = prime * result + ((mailAddressType == null) ? 0 : mailAddressType.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing runtime classes means a subclass instance never equals a plain MailAddress.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MailAddress other = (MailAddress) obj;
        if (mailAddress == null) {
            if (other.mailAddress != null) {
                return false;
            }
        } else if (!mailAddress.equals(other.mailAddress)) {
            return false;
        }
        if (mailAddressType == null) {
            if (other.mailAddressType != null) {
                return false;
            }
        } else if (!mailAddressType.equals(other.mailAddressType)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return toString(false);
    }
}
