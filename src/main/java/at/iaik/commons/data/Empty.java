package at.iaik.commons.data;

/**
 * Interface to be implemented by every object which could be empty. Empty does not equal "null" in this case.
 */
public interface Empty
{
    /**
     * Returns whether the data of the object is considered as empty.
     * Note that this does not mean that the object is {@code null}.
     * 
     * @return true if the underlying data is empty, false otherwise
     */
    public boolean isEmpty();
}
