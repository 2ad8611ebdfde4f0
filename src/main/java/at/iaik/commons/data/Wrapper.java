package at.iaik.commons.data;

/**
 * This class is a wrapper class.
 * Instances are able to contain arbitrary objects.
 * E.g., if an object of type {@code a} shall be returned by a method type {@code b}.
 *
 * @param <T>
 *          Class of the object to contain
 */
public class Wrapper<T>
{
    /** Object to contain */
    private T object;
    
    /**
     * Creates a new wrapper instance wrapping the given {@code object}.
     * 
     * @param object
     *          object to wrap
     */
    public Wrapper(T object)
    {
        super();
        // Goes through wrap(), so a null argument gives the same state as the empty constructor.
        wrap(object);
    }
    
    /**
     * Creates a new empty wrapper. 
     */
    public Wrapper()
    {
        this.object = null;
    }
    
    /**
     * This method instructs this wrapper instance to wrap the given {@code object} (i.e., it is internally stored).
     * 
     * @param object
     *          object to store within this instance
     */
    public void wrap(T object)
    {
        // Replaces any previously wrapped object.
        this.object = object;
    }
    
    /**
     * Unwraps the object contained within this instance.
     * 
     * @return the object stored by this instance if available, {@code null} otherwise
     */
    public T unwrap()
    {
        return object;
    }
    
    @Override
    public String toString()
    {
        // An empty wrapper prints "null", the same text as a wrapped object whose toString()
        // returns "null".
        String objectStr = "null";
        if (object != null)
        {
            objectStr = object.toString();
        }
        return objectStr;
    }
}
