package at.iaik.commons.data;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a WBPK value together with its name qualifier
 */
public class WBPK
{
    /** The WBPK value */
    private String wbpk;
    
    /** Name qualifier of the WBPK */
    private String nameQualifier;
    
    /**
     * Create a new WBPK  with wbpk and nameQualifier set to null
     */
    public WBPK()
    {
        this.wbpk = null;
        this.nameQualifier = null;
    }
    
    /**
     * Create a new WBPK with the given values 
     * 
     * @param wbpk                       the wbpk to set
     * @param nameQualifier              the nameQualifier to set
     */
    public WBPK(String wbpk, String nameQualifier)
    {
        // Values are stored as given with no check. Either may be null, as with the no-argument
        // constructor.
        this.wbpk = wbpk;
        this.nameQualifier = nameQualifier;    
    }
    
    /**
     * Return the WBPK value
     * 
     * @return the WBPK value
     */
    public String getWbpk()
    {
        return wbpk;
    }
    
    /**
     * Set the WBPK
     * 
     * @param wbpk              the wbpk to set
     */
    public void setWbpk(String wbpk)
    {
        this.wbpk = wbpk;
    }

    /**
     * Return the NameQualifier value
     * 
     * @return the name qualifier value
     */
    public String getNameQualifier()
    {
        return nameQualifier;
    }
    
    /**
     * Set the NameQualifier
     * 
     * @param nameQualifier              the nameQualifier to set
     */
    public void setNameQualifier(String nameQualifier)
    {
        this.nameQualifier = nameQualifier;
    }


    
    @Override
    public String toString()
    {
        // Lists the name qualifier before the value. Null fields are printed too.
        return new ToStringBuilder(this).append("nameQualifier", nameQualifier).append("wbpk", wbpk).toString();
    }
    
}
