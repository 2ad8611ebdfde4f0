package at.iaik.commons.data;

/**
 * Objects implementing this interface have to implement a method which can be used to check their data
 */
public interface ValidData
{    
    /**
     * Validates the data of the object.
     * 
     * @throws InvalidDataException
     *          if the object's data is invalid (does not match the constraints)
     */
    public void validateData() throws InvalidDataException;
}
