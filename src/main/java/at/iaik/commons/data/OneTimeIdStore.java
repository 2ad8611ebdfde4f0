package at.iaik.commons.data;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.jconfig.Resettable;
import at.iaik.commons.util.MiscUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements in-memory storage of objects via {@link java.util.HashMap}.
 * To store objects simply put them in here with a key ({@link Long}). To retrieve them put the key in and
 * the object will be returned (if available). The object will also be deleted in this process.
 * You can check whether something is contained within this object by means of {@link #isEmpty()}.
 * 
 * Note: this does not "forget" objects. Via {@link #reset()} you can delete everything.
 *
 * @param <T>
 *          Class of which the objects stored within this class shall be instance of
 */
public class OneTimeIdStore<T> implements Resettable, Empty
{
    /** Default serial UID */
    private static final long serialVersionUID = 1L;
    
    /** Internal storage */
    private Map<Long, T> store = new HashMap<Long, T>();
    
    /**
     * Creates a new empty one time id store.
     */
    public OneTimeIdStore()
    {
        super();
    }
    
    /**
     * Retrieves the object belonging to the given {@code id}.
     * 
     * @param id
     *          unique id of the object to retrieve
     *          
     * @return if available the object belonging to the given {@code id}, otherwise {@code null}. Note that the object
     * is removed from this object
     */
    public synchronized T get(long id)
    {
        // Removing on read makes each id usable once. A second get with the same id returns null.
        return store.remove(Long.valueOf(id));
    }
    
    /**
     * Stores the given {@code data} within this storage.
     * 
     * @param data
     *          object to store
     * 
     * @return the unique id belonging to the given {@code data}
     */
    public synchronized long put(T data)
    {
        // Null is refused because get() uses null to mean no entry.
        MiscUtil.assertNotNull(data, "Data");
        long id = 0;
        // Draws random longs until one is unused; any value, including zero and negatives, can
        // come out. Synchronization keeps the check and the put atomic.
        while (store.containsKey(id = new SecureRandom().nextLong()))
        {
            // somehow a duplicate - do it again!
        }
        store.put(id, data);
        return id;
    }

    @Override
    public synchronized void reset() throws CannotResetException
    {        
        // Clears in place, so ids handed out before become unknown.
        store.clear();
    }

    @Override
    public synchronized boolean isEmpty()
    {
        return store.isEmpty();
    }
}
