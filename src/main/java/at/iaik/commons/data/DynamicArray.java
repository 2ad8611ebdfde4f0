package at.iaik.commons.data;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * This is a dynamic array of objects
 * The size of this dynamic array is not known in advance and can vary while using it. 
 * Note: This class is NOT SYNCHRONIZED.
 */
public class DynamicArray<T> implements Comparable<T>
{
    /** Internal array. Note this array is not completely filled (i.e., might contain null objects!) */
    private T[] internalArray;
    
    /** Initial size of the internal array */
    private static final int INITIAL_SIZE = 10;
    
    /** Element that serves as indication that the represented element is empty */
    private T emptyElement = null;

    /** Number of elements in use, i.e., highest index set plus one */
    private int length = 0;

    /** Element type, taken from the arrays handed in; used by {@link #toArray()} */
    private Class<?> componentType = Object.class;
    
    /**
     * Creates a dynamic array
     */
    public DynamicArray()
    {
        // The other constructors lead here, either directly or through the two-argument
        // constructor.
        internalArray = newArray(INITIAL_SIZE);
    }
    
    /**
     * Creates a dynamic array
     * 
     * @param emptyElement
     *          object indicating an empty object (e.g., an object you do want be there)
     */
    public DynamicArray(T emptyElement)
    {
        // Passes a null array, so only the empty marker is given.
        this(null, emptyElement);
    }
    
    /**
     * Creates a dynamic array from the given array.
     * 
     * @param array
     *          array whose elements shall be stored in this dynamic array
     */
    public DynamicArray(T[] array)
    {
        // Passes a null empty marker. With a bare null argument, the choice between this
        // constructor and the T constructor depends on T; cast the null to pick one.
        this(array, null);
    }
    
    /**
     * Creates a dynamic array from the given array.
     * 
     * @param array
     *          array whose elements shall be stored in this dynamic array
     * @param emptyElement
     *          object indicating an empty object (e.g., an object you do want be there); may be null
     */
    public DynamicArray(T[] array, T emptyElement)
    {           
        // Delegates to the no-argument constructor first.
        this();
        this.emptyElement = emptyElement;
        if (array != null) {
            setArray(array);
        }
    }

    @SuppressWarnings("unchecked")
    private T[] newArray(int size)
    {
        // the store takes any T
        return (T[]) new Object[size];
    }
    
    /**
     * Returns the object that indicates an empty element.
     * 
     * @return object that indicates an empty element if available, {@code null} otherwise.
     */
    public T getEmptyElement()
    {
        return emptyElement;
    }

    /**
     * Sets the object that indicates an empty element.
     * 
     * @param emptyElement
     *          object that indicates an empty element
     */
    public void setEmptyElement(T emptyElement)
    {
        // Any value, including null, is accepted. Null is also the field's default.
        this.emptyElement = emptyElement;
    }
    
    /**
     * Sets the object at the given index.
     * 
     * @param index
     *          index to set the given object to
     * @param value
     *          object to set (i.e., to store)
     */
    public void set(int index, T value)
    {
        if (index >= internalArray.length) {
            // grow to at least twice the capacity
            T[] grown = newArray(Math.max(index + 1, internalArray.length * 2));
            System.arraycopy(internalArray, 0, grown, 0, length);
            internalArray = grown;
        }
        // the gap between the current end and index is filled with the empty element
        for (int i = length; i < index; i++) {
            internalArray[i] = emptyElement;
        }
        internalArray[index] = value;
        length = Math.max(length, index + 1);
    }
    
    /**
     * Adds the given objects to the end of the dynamic array.
     * 
     * @param values
     *          objects to add; must not be empty
     */
    @SuppressWarnings({ "unchecked" })
    public void add(T ...values)
    {
        takeComponentType(values);
        for (T value : values) {
            set(length, value);
        }
    }

    private void takeComponentType(T[] array)
    {
        if (componentType == Object.class) {
            componentType = array.getClass().getComponentType();
        }
    }
   
    /**
     * Returns the length of this dynamic array (i.e., the maximum length that can be retrieved by methods like {@link #toArray()}. Note that this value might be different to the capacity of the internal array!
     *
     * @return length of this dynamic array
     */
    public int getLength()
    {
        return length;
    }
    
    /**
     * Returns the element at the given index.
     * 
     * @param index
     *          index to check for element
     *
     * @return the element at the given {@code index} if available, {@code null} otherwise
     */
    public T get(int index)
    {
        return index >= 0 && index < length ? internalArray[index] : null;
    }
    
    /**
     * Sets this dynamic array from the given array. The internal array is replaced by the content of {@code array}.
     * 
     * @param array
     *          array whose content shall be stored within the internal array.
     */
    public void setArray(T[] array)
    {
        takeComponentType(array);
        internalArray = newArray(Math.max(array.length, INITIAL_SIZE));
        System.arraycopy(array, 0, internalArray, 0, array.length);
        length = array.length;
    }
    
    @Override
    public String toString()
    {
        return Arrays.toString(toArray());
    }
    
    /**
     * Returns the content of this dynamic array as an array of type T.
     * 
     * @return the content of this dynamic array in an array of type T
     */
    @SuppressWarnings("unchecked")
    public T[] toArray()
    {
        // the type of the array handed in when all elements are of it, else the nearest common
        // class of the non-null elements
        boolean ofComponentType = componentType != Object.class;
        Class<?> common = null;
        for (int i = 0; i < length; i++) {
            if (internalArray[i] != null) {
                ofComponentType &= componentType.isInstance(internalArray[i]);
                common = common == null ? internalArray[i].getClass() : common;
                while (!common.isInstance(internalArray[i])) {
                    common = common.getSuperclass();
                }
            }
        }
        T[] array = (T[]) Array.newInstance(ofComponentType || common == null ? componentType : common, length);
        System.arraycopy(internalArray, 0, array, 0, length);
        return array;
    }

    /**
     * The argument is a T, not another DynamicArray, as declared by Comparable<T>.
     */
    @Override
    public int compareTo(T o)
    {
        throw new UnsupportedOperationException("This method has not been implemented yet.");
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DynamicArray && Arrays.equals(toArray(), ((DynamicArray<?>) obj).toArray());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(toArray());
    }
}
