package at.iaik.commons.data;

import at.iaik.commons.jconfig.Resettable;

import java.util.Hashtable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This object allows to store an arbitrary number of data packages according to a given key.
 *
 * @param <K>
 *          class of the key
 * @param <V>
 *          class of the data
 */
public class ResettableStorage<K, V> implements Resettable
{
    /** This is the internal storage */
    private Hashtable<String, Hashtable<K,V>> store;
    
    /** This is the default id belonging to the default store */
    private static final String DEFAULT_STORE_ID = "DEFAULT_STORE";
    
    /**
     * Creates a new resettable storage.
     */
    public ResettableStorage()
    {
        super();
        // Creates the outer table. Without it, the first put or get would hit a null field.
        reset();
    }
    
    /**
     * Removes everything stored within this storage.
     */
    @Override
    public void reset()
    {
        // Replaces the whole table, dropping every named store, the default one included.
        store = new Hashtable<String,Hashtable<K,V>>();
    }
    
    /**
     * Stores the given {@code key}/{@code value} within the store.
     * 
     * @param storeId
     *          name of store wherein to store the element
     * @param key
     *          key with which the element is to be stored
     * @param value
     *          value to store
     */
    public void put(String storeId, K key, V value)
    {
        // retrieve selected "table"
        Hashtable<K, V> selectedStore = store.get(storeId);
        // Named stores are created on first put and removed only by reset(). Hashtable throws
        // NullPointerException for a null store id, key or value.
        if (selectedStore == null)
        {
            selectedStore = new Hashtable<K, V>();
            store.put(storeId, selectedStore);
        }
        // now put into selected "table"
        selectedStore.put(key, value);
    }
    
    /**
     * Stores the given {@code key}/{@code value} within the default store.
     * 
     * @param key
     *          key with which the element is to be stored
     * @param value
     *          value to store
     */
    public void put(K key, V value)
    {
        // The default store is an ordinary named store, so put("DEFAULT_STORE", k, v) reaches the
        // same table.
        put(DEFAULT_STORE_ID, key, value);
    }
    
    /**
     * Returns the {@code value} belonging to the given {@code key} from the store specified by {@code storeId}.
     * 
     * @param storeId
     *          the store wherefrom the value for the given {@code key} shall be retrieved
     * @param key
     *          key to check for value
     *          
     * @return the value belonging to the given {@code key} from the store with id {@code storeId} if available, {@code null} otherwise
     */
    public V get(String storeId, K key)
    {
        Hashtable<K, V> selectedStore = store.get(storeId);
        V value = null;
        // An unknown store id yields null, the same as an unknown key.
        if (selectedStore != null)
        {
            value = selectedStore.get(key);
        }
        return value;
    }
    
    /**
     * Returns the {@code value} belonging to the given {@code key} from the default store.
     * 
     * @param key
     *          key to check for value
     *          
     * @return the value belonging to the given {@code key} from the default store if available, {@code null} otherwise
     */
    public V get(K key)
    {
        return get(DEFAULT_STORE_ID, key);
    }
    
    @Override
    public String toString()
    {
        return new ToStringBuilder(this).append("store", store).toString();        
    }
}
