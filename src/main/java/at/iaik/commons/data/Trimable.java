package at.iaik.commons.data;

/**
 * Objects implementing this interface contain data which can be trimmed (e.g., a string)
 */
public interface Trimable
{
    /**
     * Trims the data of the respective object.
     */
    public void trim();
}
