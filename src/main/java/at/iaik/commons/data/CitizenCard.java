/*
 * Holds the person data read from a citizen card: two bPK-style identifiers, the base id, name,
 * e-mail and date of birth, all set one by one through plain setters. Every field starts as null,
 * which is how isEmpty tells an untouched card from a filled one.
 */
package at.iaik.commons.data;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The person data read from a citizen card (Buergerkarte): identifiers and name, e-mail and date
 * of birth.
 */
public class CitizenCard implements Empty
{
    private String vzbpk;

    private String zbpk;

    private String baseId;

    private String firstName;

    private String lastName;

    private String email;

    private Date dateOfBirth;

    public String getVzbpk()
    {
        return vzbpk;
    }

    public void setVzbpk(String vzbpk)
    {
        this.vzbpk = vzbpk;
    }

    public String getZbpk()
    {
        return zbpk;
    }

    public void setZbpk(String zbpk)
    {
        this.zbpk = zbpk;
    }

    public String getBaseId()
    {
        return baseId;
    }

    public void setBaseId(String baseId)
    {
        this.baseId = baseId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public Date getDateOfBirth()
    {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth)
    {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * @return {@code true} if no value is set
     */
    public boolean isEmpty()
    {
        // Only a null field counts as unset, so a card whose fields are all empty strings is not
        // empty.
        return vzbpk == null && zbpk == null && baseId == null && firstName == null && lastName == null
            && email == null && dateOfBirth == null;
    }

    @Override
    public String toString()
    {
        // The base id itself never appears in the output: it shows as "<set>" when present and as
        // null otherwise, while every other field is printed as it is.
        return new ToStringBuilder(this).append("vzbpk", vzbpk).append("zbpk", zbpk)
            .append("baseId", baseId != null ? "<set>" : null).append("firstName", firstName)
            .append("lastName", lastName).append("email", email).append("dateOfBirth", dateOfBirth).toString();
    }
}
