package at.iaik.commons.data;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a bPK value together with its sector
 */
public class BPK
{
    /** The sector (e.g. "ZU") */
    private final String sector;

    /** The bPK value */
    private final String bpk;

    /**
     * Create a new BPK with the given values
     * 
     * @param sector                     the sector of the bPK
     * @param bpk                        the bPK value
     */
    public BPK(String sector, String bpk)
    {
        this.sector = sector;
        this.bpk = bpk;
    }

    /**
     * @return the sector of the bPK
     */
    public String getSector()
    {
        return sector;
    }

    /**
     * @return the bPK value
     */
    public String getBpk()
    {
        return bpk;
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder(this).append("sector", sector).append("bpk", bpk).toString();
    }
}
