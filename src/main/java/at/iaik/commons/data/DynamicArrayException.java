package at.iaik.commons.data;

import at.iaik.commons.CommonsIAIKRuntimeException;

/**
 * This exception is thrown if errors occur during using the dynamic array
 */
public class DynamicArrayException extends CommonsIAIKRuntimeException
{    
    /** Standard UID of this serializable class */
    private static final long serialVersionUID = 1L;

    /**
     * All four constructors only forward to CommonsIAIKRuntimeException. This type adds no state,
     * so callers tell it apart by class alone.
     */
    public DynamicArrayException()
    {
        super();
    }
    
    public DynamicArrayException(Exception exception)
    {
        super(exception);
    }
    
    public DynamicArrayException(String message, Exception exception)
    {
        super(message, exception);
    }
    
    public DynamicArrayException(String message)
    {
        super(message);
    }
}
