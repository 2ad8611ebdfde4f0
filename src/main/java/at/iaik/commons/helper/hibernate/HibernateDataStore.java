package at.iaik.commons.helper.hibernate;

import java.util.Hashtable;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Simple singleton data store for Hibernate instance data.
 */
public class HibernateDataStore
{
  // lazily initialized Singleton holder pattern
  private static final class LazyHolder
  {
    /**
     * The holder class is only initialized on the first call to getInstance, so the store is
     * created lazily, and JVM class initialization makes that creation thread-safe without
     * explicit locking.
     */
    private static final HibernateDataStore HBM_DATA_STORE = new HibernateDataStore();

  }

  /**
   * Get instance of the stored hibernate data.
   * 
   * @return the stored hibernate data instance
   */
  public static HibernateDataStore getInstance()
  {
    return LazyHolder.HBM_DATA_STORE;
  }

  /**
   * Hibernate data by Hibernate instance name.
   */
  private Hashtable<String, HibernateDataWrapper> hbmDataHolder = new Hashtable<String, HibernateDataWrapper>();

  /**
   * Prevent external instantiation.
   */
  private HibernateDataStore()
  {
  }
  
  /**
   * Get a SessionFactory for the given Hibernate instance.
   * 
   * @param id  the Hibernate instance
   * 
   * @return the SessionFactory for the given Hibernate instance
   */
  public SessionFactory getSessionFactory(String id)
  {
    // Unknown ids throw IllegalArgumentException instead of returning null. A null id fails
    // earlier with a NullPointerException from Hashtable.get.
    HibernateDataWrapper hbmData = hbmDataHolder.get(id);
    
    if(hbmData == null)
    {
      throw new IllegalArgumentException("No hibernate instance named \"" + id + "\" has been configured.");
    }
    
    return hbmData.getSessionFactory();
  }
  
  /**
   * Get a Configuration for the given Hibernate instance.
   * 
   * @param id  the Hibernate instance
   * 
   * @return the Configuration for the given Hibernate instance
   */
  public Configuration getConfiguration(String id)
  {
    HibernateDataWrapper hbmData = hbmDataHolder.get(id);
    
    if(hbmData == null)
    {
      throw new IllegalArgumentException("No hibernate instance named \"" + id + "\" has been configured.");
    }
    
    return hbmData.getConfiguration();
  }
  
  /**
   * Returns if the given hibernate instance has automatic session handling activated.
   * 
   * @param id  the hibernate instance
   * 
   * @return if the given hibernate instance has automatic session handling activated
   */
  public boolean isAutomaticSessionHandling(String id)
  {
    HibernateDataWrapper hbmData = hbmDataHolder.get(id);
    
    if(hbmData == null)
    {
      throw new IllegalArgumentException("No hibernate instance named \"" + id + "\" has been configured.");
    }
    
    return hbmData.isAutomaticSessionHandling();
  }

  /**
   * Set the configuration and session factory for a named Hibernate instance.
   * 
   * @param id                          the Hibernate instance
   * @param configuration               the configuration for the named Hibernate instance
   * @param sessionFactory              the session factory for the named Hibernate instance
   * @param automaticSessionHandling    if automatic session handling is enabled
   */
  public void set(String id, Configuration configuration, SessionFactory sessionFactory
                , boolean automaticSessionHandling)
  {
    // An existing wrapper is kept and its values are overwritten, so a wrapper obtained earlier
    // from getHibernateData is the same object that receives the new settings.
    HibernateDataWrapper hbmData = hbmDataHolder.get(id);
    
    if(hbmData == null)
    {
      hbmData = new HibernateDataWrapper();
      // Hashtable rejects null keys, so calling set with a null id throws here on the first
      // registration.
      hbmDataHolder.put(id, hbmData);
    }
    
    hbmData.setConfiguration(configuration);
    hbmData.setSessionFactory(sessionFactory);
    hbmData.setAutomaticSessionHandling(automaticSessionHandling);
  }

  /**
   * Get the thread local for a named Hibernate instance.
   * 
   * @param id  the Hibernate instance
   * 
   * @return the thread local for the named Hibernate instance
   */
  public ThreadLocal<Session> getThreadLocal(String id)
  {
    // Each configured id owns its own wrapper, so the returned thread local is specific to that
    // Hibernate instance.
    HibernateDataWrapper hbmData = hbmDataHolder.get(id);
    
    if(hbmData == null)
    {
      throw new IllegalArgumentException("No hibernate instance named \"" + id + "\" has been configured.");
    }
    
    return hbmData.getThreadLocal();
  }
  
  /**
   * Get the HibernateData for a named Hibernate instance.
   * 
   * @param id  the Hibernate instance
   * 
   * @return the HibernateData for a named Hibernate instance
   */
  public HibernateDataWrapper getHibernateData(String id)
  {
    HibernateDataWrapper hbmData = hbmDataHolder.get(id);
    
    if(hbmData == null)
    {
      throw new IllegalArgumentException("No hibernate instance named \"" + id + "\" has been configured.");      
    }
    
    return hbmData;
  }
}
