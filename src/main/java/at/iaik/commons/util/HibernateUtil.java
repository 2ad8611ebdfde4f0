package at.iaik.commons.util;

import at.iaik.commons.helper.HibernateTransactionData;
import at.iaik.commons.helper.hibernate.HibernateDataStore;
import at.iaik.commons.helper.hibernate.HibernateDataWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.schema.TargetType;

// @formatter:off
/**
 * <p>
 * Hibernate utility class. This class automatically builds session factories for given databases
 * and moreover it offers support for transactions and session management.
 * </p>
 *
 */
// @formatter:on
public final class HibernateUtil {

    /** Log4j logger: HibernateUtil */
    private static Logger log = Logger.getLogger(HibernateUtil.class);

    /** Default database identifier */
    private static final String DEFAULT_DB_IDENTIFIER = "default";

    /** List of property values that indicate Hibernate automatically manages thread-bound session context */
    private static final String[] AUTOMATIC_SESSION_HANDLING_VALUES = new String[] { "jta", "thread" };
    
    /** The name of the Hibernate property that categorizes if the hibernate session should be handled automatically or not */
    private static final String SESSION_HANDLING_KEY = "hibernate.current_session_context_class";

    /**
     * <p>
     * Inits a new Hibernate data wrapper with the given properties.
     * </p>
     */
    public static void initHibernate() {
        // Methods without an identifier all use the "default" database entry.
        initHibernate(DEFAULT_DB_IDENTIFIER);
    }

    /**
     * <p>
     * Inits a new Hibernate data wrapper with the given properties.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     */
    public static void initHibernate(String dbIdentifier) {
        // configure() without arguments reads the standard hibernate.cfg.xml from the classpath.
        initHibernate(dbIdentifier, new Configuration().configure());
    }

    /**
     * <p>
     * Inits a new Hibernate data wrapper with the given properties.
     * </p>
     *
     * @param configFile to be read.
     */
    public static void initHibernate(File configFile) {
        initHibernate(DEFAULT_DB_IDENTIFIER, configFile);
    }

    /**
     * <p>
     * Inits a new Hibernate data wrapper with the given properties.
     * </p>
     *
     * @param configFile to be read.
     */
    public static void initHibernate(String dbIdentifier, File configFile) {
        MiscUtil.assertNotNull(configFile, "File");
        // configure(File) reads the given file instead of the classpath default; a null file is
        // rejected first.
        initHibernate(dbIdentifier, new Configuration().configure(configFile));
    }

    /**
     * <p>
     * Returns the default Hibernate configuration.
     * </p>
     *
     * @return Hibernate configuration.
     */
    public static Configuration getConfiguration() {
        return getConfiguration(HibernateUtil.DEFAULT_DB_IDENTIFIER);
    }

    /**
     * <p>
     * Returns the Hibernate configuration for a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @return Configuration for database.
     */
    public static Configuration getConfiguration(String dbIdentifier) {
        // Reads the configuration registered by initHibernate for this identifier.
        return HibernateDataStore.getInstance().getConfiguration(dbIdentifier);
    }

    /**
     * <p>
     * Inits a new Hibernate data wrapper the given Hibernate configuration.
     * </p>
     *
     * @param hbmConfig Hibernate configuration.
     */
    public static void initHibernate(Configuration hbmConfig) {
        initHibernate(DEFAULT_DB_IDENTIFIER, hbmConfig);
    }

    /**
     * <p>
     * Inits a new Hibernate data wrapper with the given Hibernate configuration.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param hbmConfig Hibernate configuration.
     */
    public static synchronized void initHibernate(String dbIdentifier, Configuration hbmConfig) {
        // Synchronized so concurrent initialisations build and register their factories one at a
        // time. The other methods here are not synchronized.
        boolean automaticSessionHandling = false;
        if (hbmConfig != null) {
            String sessionContextClass = StringUtils
                    .trimToNull(hbmConfig.getProperty(HibernateUtil.SESSION_HANDLING_KEY));            
            
            // Only the values listed in AUTOMATIC_SESSION_HANDLING_VALUES, compared ignoring case,
            // hand sessions to the factory's getCurrentSession. Every other result of this check
            // uses the ThreadLocal held in the data wrapper. Surrounding whitespace is removed
            // above, and a blank value is passed on as null.
            automaticSessionHandling = MiscUtil.inIgnoreCase(sessionContextClass, HibernateUtil.AUTOMATIC_SESSION_HANDLING_VALUES);
            log.debug("[" + dbIdentifier + "] Evaluating hibernate property \"" + HibernateUtil.SESSION_HANDLING_KEY + "\".");
            if (automaticSessionHandling) {
                log.info("[" + dbIdentifier + "] Hibernate is automatically handling session context management.");
            } else {
                log.info("[" + dbIdentifier + "] Hibernate is NOT automatically handling session context management. " +
                		"Using build-in ThreadLocal session handling.");
            }
            
            try {
                log.debug("[" + dbIdentifier + "] Creating initial session factory.");
                SessionFactory sessionFactory = hbmConfig.buildSessionFactory();                
                log.debug("[" + dbIdentifier + "] Initial session factory successfully created.");

                // The factory is registered only after it was built, so a failed build stores
                // nothing for this identifier.
                HibernateDataStore.getInstance().set(dbIdentifier, hbmConfig, sessionFactory, automaticSessionHandling);
            } catch (Throwable ex) {
                log.error("[" + dbIdentifier + "] Initial session factory creation failed: " + ex.getMessage());
                // Any failure, including Errors, is rethrown as an Error, so callers that catch
                // only Exception will not catch it.
                throw new ExceptionInInitializerError(ex);
            }
        } else {
            // A null configuration registers nothing and throws nothing; only this warning is
            // logged.
            log.warn("[" + dbIdentifier + "] There was no hibernate configuration provided.");
        }
    }

    /**
     * <p>
     * Returns the current session of the given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @return Session of the given database.
     */
    public static Session getCurrentSession(String dbIdentifier) {
        Session session = null;
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        if (hbmData.isAutomaticSessionHandling()) {
            session = hbmData.getSessionFactory().getCurrentSession();
        } else {
            session = hbmData.getThreadLocal().get();
            // A bound session that is no longer connected is not reused. Because it is non-null,
            // getNewSession closes it before opening the replacement.
            if (session == null || !session.isConnected()) {
                session = getNewSession(dbIdentifier);
            }
        }
        return session;
    }

    /**
     * <p>
     * Returns the current session of the default database.
     * </p>
     *
     * @return Session of the default database.
     */
    public static Session getCurrentSession() {
        return getCurrentSession(DEFAULT_DB_IDENTIFIER);
    }

    /**
     * <p>
     * Returns a new session of the default database.
     * </p>
     *
     * @return New session of the default database.
     */
    public static Session getNewSession() {
        return getNewSession(DEFAULT_DB_IDENTIFIER);
    }

    /**
     * <p>
     * Returns a new session of the given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @return New session.
     */
    public static Session getNewSession(String dbIdentifier) {
        Session session = null;
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        if (hbmData.isAutomaticSessionHandling()) {
            log.warn("[" + dbIdentifier + "] Session is being automatically handled by hibernate. Therefore this session maybe not being newly created. "
                    + "Use HibernateUtil.getCurrentSession() instead.");
            // Under automatic handling no new session is opened; the caller gets the factory's
            // current session, which may already be in use.
            session = HibernateDataStore.getInstance().getSessionFactory(dbIdentifier).getCurrentSession();
        } else {
            session = hbmData.getThreadLocal().get();
            if (session != null) {
                log.warn("[" + dbIdentifier + "] Previous session has not been closed; closing session now.");
                closeSession(dbIdentifier);
            }
            log.debug("[" + dbIdentifier + "] Opening new hibernate session.");
            try {
                session = hbmData.getSessionFactory().openSession();
                // Binding the session to this thread is what later lets getCurrentSession and
                // closeSession find it.
                hbmData.getThreadLocal().set(session);
            } catch (HibernateException hex) {
                // The exception is logged, not rethrown. The caller then receives null, not the
                // session closed above.
                log.error("[" + dbIdentifier + "]  + " + hex.getMessage(), hex);
                session = null;
            }
        }
        return session;
    }

    /**
     * <p>
     * Closes the current session of the given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     */
    public static void closeSession(String dbIdentifier) {
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Session session = null;
        if (hbmData.isAutomaticSessionHandling()) {
            // Under automatic handling this method changes nothing; the session's lifetime belongs
            // to Hibernate's session context.
            log.warn("[" + dbIdentifier + "] Session is being automatically handled by hibernate. Therefore the current session cannot be closed on demand.");
        } else {
            log.debug("[" + dbIdentifier + "] Closing current hibernate session.");
            session = hbmData.getThreadLocal().get();
            // The ThreadLocal is cleared before close, so the thread no longer holds the session
            // even if close throws.
            hbmData.getThreadLocal().set(null);
            if (session != null) {
                try {
                    session.close();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "]  + " + hex.getMessage(), hex);
                }
            }
        }
    }

    /**
     * <p>
     * Closes the current session of the default database.
     * </p>
     */
    public static void closeSession() {
        closeSession(DEFAULT_DB_IDENTIFIER);
    }

    /**
     * <p>
     * Exports currently declared hibernate bean mappings to a configured database.
     * </p>
     *
     * @param forceCreation Carries out the creation of tables, even if no previous function could be applied.
     */
    public static void schemaExport(boolean forceCreation) {
        schemaExport(DEFAULT_DB_IDENTIFIER, forceCreation);
    }

    /**
     * <p>
     * Exports currently declared hibernate bean mappings to a configured database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param forceCreation Carries out the creation of tables, even if no previous function could be applied.
     */
    public static void schemaExport(String dbIdentifier, boolean forceCreation) {
        HibernateDataWrapper hbmData;
        try {
            // An identifier with no registered data is first initialised from the classpath
            // default configuration and then looked up again.
            hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        } catch (IllegalArgumentException e) {
            // error case, initialize hibernate with default configuration
            initHibernate(dbIdentifier);
            hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        }
        schemaExport(hbmData.getConfiguration(), forceCreation);
    }

    /**
     * <p>
     * Exports currently declared hibernate bean mappings to a configured database.
     * </p>
     *
     * @param configuration Hibernate configuration.
     * @param forceCreation Carries out the creation of tables, even if no previous function could be applied.
     */
    public static void schemaExport(Configuration configuration, boolean forceCreation) {
        MiscUtil.assertNotNull(configuration, "Hibernate configuration");
        SchemaExport schemaExport = new SchemaExport();
        // The service registry is built by the configuration's own builder, which holds the
        // <mapping> entries of its cfg.xml, and the same metadata, built from the configuration's
        // mappings and those entries, serves both the drop and the create step.
        Metadata metadata;
        try {
            Field sources = Configuration.class.getDeclaredField("metadataSources");
            sources.setAccessible(true);
            metadata = ((MetadataSources) sources.get(configuration)).getMetadataBuilder(
                    configuration.getStandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build()).build();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the mappings of the configuration.", e);
        }
        EnumSet<TargetType> targetTypes = EnumSet.of(TargetType.DATABASE);
        if (log.isDebugEnabled()) {
            // Echoing the DDL to standard output happens only when debug logging is enabled.
            targetTypes = EnumSet.of(TargetType.DATABASE, TargetType.STDOUT);
        }
        
        log.debug("Dropping schema.");
        // With haltOnError off, each failing statement is collected in getExceptions() rather than
        // stopping the run. The checks below depend on this.
        schemaExport.setHaltOnError(false);
        schemaExport.drop(targetTypes, metadata);
        if (schemaExport.getExceptions().size() != 0) {
            log.error("Schema could not be completely dropped.");
            Iterator<Exception> exIt = (Iterator<Exception>) schemaExport.getExceptions().iterator();
            StringBuffer buffer = new StringBuffer();
            while (exIt.hasNext()) {
                // Messages are joined with ", ". For example, two failures "a" and "b" produce "a,
                // b" inside the parentheses.
                buffer.append(exIt.next().getMessage());
                if (exIt.hasNext()) {
                    buffer.append(", ");
                }
            }
            
            // With forceCreation, drop errors are logged and creation still runs; without it, the
            // method throws before anything is created.
            if (!forceCreation) {
                throw new HibernateException("Schema could not be completely dropped (" + buffer.toString() + ").");
            }
        } else {
            log.debug("Schema successfully dropped.");
        }

        log.debug("Creating schema.");
        schemaExport.create(targetTypes, metadata);
        if (schemaExport.getExceptions().size() != 0) {
            log.error("Schema could not be completely created.");
            Iterator exIt = schemaExport.getExceptions().iterator();
            StringBuffer buffer = new StringBuffer();
            while (exIt.hasNext()) {
                buffer.append(((Exception) exIt.next()).getMessage());
                if (exIt.hasNext()) {
                    buffer.append(", ");
                }
            }
            
            // Creation errors always throw, whatever forceCreation says.
            throw new HibernateException("Schema could not be completely created (" + buffer.toString() + ").");
        } else {
            log.debug("Schema successfully created.");
        }
    }

    /*
     * Save
     */
    /**
     * <p>
     * Stores the given set of beans to the default database.
     * </p>
     *
     * @param <T> Data type.
     * @param iterable Data that should be stored in the default database.
     */
    public static <T> void save(Iterable<T> iterable) {
        save(DEFAULT_DB_IDENTIFIER, iterable);
    }

    /**
     * <p>
     * Stores the given set of beans to a given database.
     * </p>
     *
     * @param <T> Data type.
     * @param dbIdentifier An identifier for the database.
     * @param iterable Data that should be stored in the given database.
     */
    public static <T> void save(String dbIdentifier, Iterable<T> iterable) {
        log.trace("[" + dbIdentifier + "] Hibernate:save");
        // A null iterable is rejected; an empty one still begins and commits an empty transaction.
        MiscUtil.assertNotNull(iterable, "Iterable");
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                // getNewSession closes any session already bound to this thread before opening a
                // fresh one. A session the caller obtained earlier through getCurrentSession is
                // therefore closed by this call, and the finally block closes the new one too.
                session = getNewSession(dbIdentifier);
            }
            // All elements are written in one transaction, so they are committed together or
            // rolled back together.
            tx = session.beginTransaction();
            Iterator<T> it = iterable.iterator();
            while (it.hasNext()) {
                T obj = it.next();
                // Null elements are skipped rather than passed to the session.
                if (obj != null) {
                    session.save(obj);
                }
            }           
            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    // A failed rollback is only logged, so the original exception is the one that
                    // propagates.
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            // Only HibernateException triggers a rollback. Other runtime exceptions skip it but
            // still reach the finally block.
            throw hibernateException;
        } finally {
            // Without automatic handling the session opened above is closed on every path; with
            // it, closing is left to Hibernate.
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /*
     * Update
     */
    /**
     * <p>
     * Updates the given set of beans to the default database.
     * </p>
     *
     * @param <T> Data type.
     * @param iterable Data that should be updated.
     */
    public static <T> void update(Iterable<T> iterable) {
        update(DEFAULT_DB_IDENTIFIER, iterable);
    }

    /**
     * <p>
     * Updates the given set of beans to a given database.
     * </p>
     *
     * @param <T> Data type.
     * @param dbIdentifier An identifier for the database.
     * @param iterable Data that should be updated.
     */
    public static <T> void update(String dbIdentifier, Iterable<T> iterable) {
        log.trace("[" + dbIdentifier + "] Hibernate:update");
        MiscUtil.assertNotNull(iterable, "Iterable");
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                // Same session, transaction and rollback handling as save, using update per
                // element.
                session = getNewSession(dbIdentifier);
            }
            tx = session.beginTransaction();
            Iterator<T> it = iterable.iterator();
            while (it.hasNext()) {
                T obj = it.next();
                if (obj != null) {
                    session.update(obj);
                }
            }
            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            throw hibernateException;
        } finally {
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /*
     * Deletion
     */
    /**
     * <p>
     * Deletes the given set of beans to the default database.
     * </p>
     *
     * @param iterable Data that should be deleted.
     */
    public static <T> void delete(Iterable<T> iterable) {
        delete(DEFAULT_DB_IDENTIFIER, iterable);
    }

    /**
     * <p>
     * Deletes the given set of beans to a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param iterable Data that should be deleted.
     */
    public static <T> void delete(String dbIdentifier, Iterable<T> iterable) {
        log.trace("[" + dbIdentifier + "] Hibernate:delete");
        MiscUtil.assertNotNull(iterable, "Iterable");
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);

        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                // Same handling as save, using delete per element.
                session = getNewSession(dbIdentifier);
            }
            tx = session.beginTransaction();
            Iterator<T> it = iterable.iterator();
            while (it.hasNext()) {
                T obj = it.next();
                if (obj != null) {
                    session.delete(obj);
                }
            }
            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            throw hibernateException;
        } finally {
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /*
     * SaveOrUpdate
     */
    /**
     * <p>
     * Stores or updates the given set of beans to the default database.
     * </p>
     *
     * @param <T> Data type.
     * @param iterable Data that should be stored or updated.
     */
    public static <T> void saveOrUpdate(Iterable<T> iterable) {
        saveOrUpdate(DEFAULT_DB_IDENTIFIER, iterable);
    }

    /**
     * <p>
     * Stores or updates the given set of beans to a given database.
     * </p>
     *
     * @param <T> Data type.
     * @param dbIdentifier An identifier for the database.
     * @param iterable Data that should be stored or updated.
     */
    public static <T> void saveOrUpdate(String dbIdentifier, Iterable<T> iterable) {
        log.trace("[" + dbIdentifier + "] Hibernate:saveOrUpdate");
        MiscUtil.assertNotNull(iterable, "Iterable");
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                // Same handling as save, using saveOrUpdate per element.
                session = getNewSession(dbIdentifier);
            }
            tx = session.beginTransaction();
            Iterator<T> it = iterable.iterator();
            while (it.hasNext()) {
                T obj = it.next();
                if (obj != null) {
                    session.saveOrUpdate(obj);
                }
            }
            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback...");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            throw hibernateException;
        } finally {
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /*
     * Save (as Varargs)
     */
    /**
     * <p>
     * Stores the given set of beans to the default database.
     * </p>
     *
     * @param objects Data that should be stored.
     */
    public static void save(Object... objects) {
        save(DEFAULT_DB_IDENTIFIER, objects);
    }

    /**
     * <p>
     * Stores the given set of beans to a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param objects Data that should be stored.
     */
    public static void save(String dbIdentifier, Object... objects) {
        MiscUtil.assertNotNull(objects, "Objects");
        // The array is wrapped as a list, so null entries are skipped by the iterable version. A
        // null array is rejected here.
        save(dbIdentifier, Arrays.asList(objects));
    }

    /*
     * Update
     */
    /**
     * <p>
     * Updates the given set of beans to the default database.
     * </p>
     *
     * @param objects Data that should be updated.
     */
    public static void update(Object... objects) {
        update(DEFAULT_DB_IDENTIFIER, objects);
    }

    /**
     * <p>
     * Updates the given set of beans to a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param objects Data that should be updated.
     */
    public static void update(String dbIdentifier, Object... objects) {
        MiscUtil.assertNotNull(objects, "Objects");
        // Null array rejected; null entries skipped by the iterable version.
        update(dbIdentifier, Arrays.asList(objects));
    }

    /*
     * Stores/updates/deletes the given sets of objects.
     */
    /**
     * <p>
     * Stores/updates/deletes the given sets of objects.
     * </p>
     *
     * @param <S> Typed objects for storage/update.
     * @param <D> Typed objects for deletion.
     * @param saveOrUpdateObjects Data that should be stored or updated.
     * @param deleteObjects Data that should be deleted.
     */
    public static <S, D> void saveOrUpdateDelete(S[] saveOrUpdateObjects, D[] deleteObjects) {
        saveOrUpdateDelete(DEFAULT_DB_IDENTIFIER, saveOrUpdateObjects, deleteObjects);
    }

    /**
     * <p>
     * Stores/updates/deletes the given sets of objects.
     * </p>
     *
     * @param <S> Typed objects for storage/update.
     * @param <D> Typed objects for deletion.
     * @param dbIdentifier An identifier for the database.
     * @param saveOrUpdateObjects Data that should be stored or updated.
     * @param deleteObjects Data that should be deleted.
     */
    public static <S, D> void saveOrUpdateDelete(String dbIdentifier, S[] saveOrUpdateObjects, D[] deleteObjects) {
        // Null arrays become null lists, which the iterable version skips. Unlike the varargs save
        // and update methods, this call accepts them.
        saveOrUpdateDelete(dbIdentifier,
                saveOrUpdateObjects != null ? Arrays.asList(saveOrUpdateObjects) : null,
                deleteObjects != null ? Arrays.asList(deleteObjects) : null);
    }

    /**
     * <p>
     * Updates one and deletes multiple objects in the default database.
     * </p>
     *
     * @param updateObj Data that should be updated.
     * @param deleteObjects Data that should be deleted.
     */
    public static void updateOneDeleteMany(Object updateObj, Object... deleteObjects) {
        updateOneDeleteMany(DEFAULT_DB_IDENTIFIER, updateObj, deleteObjects);
    }

    /**
     * <p>
     * Updates one and deletes multiple objects.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param updateObj Data that should be updated.
     * @param deleteObjects Data that should be deleted.
     */
    public static void updateOneDeleteMany(String dbIdentifier, Object updateObj, Object... deleteObjects) {
        log.trace("[" + dbIdentifier + "] Hibernate:updateOneDeleteMany");
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                session = getNewSession(dbIdentifier);
            }
            tx = session.beginTransaction();
            // Deletions run before the update, in the same transaction. Null entries in
            // deleteObjects are skipped, while updateObj is passed to the session as given.
            for (Object deleteObject : deleteObjects) {
                if (deleteObject != null) {
                    session.delete(deleteObject);
                }
            }
            // updateObj is not checked for null.
            session.update(updateObj);
            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            throw hibernateException;
        } finally {
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /**
     * <p>
     * Stores/updates/deletes the given sets of objects.
     * </p>
     *
     * @param hbmTransactionData Hibernate transaction object.
     */
    public static void performTransaction(HibernateTransactionData hbmTransactionData) {
        performTransaction(DEFAULT_DB_IDENTIFIER, hbmTransactionData);
    }

    /**
     * Applies the four queues of the transaction data in one transaction: deletes, then saves,
     * then updates, then save-or-updates. This order is fixed regardless of the order in which
     * entries were queued. Entries are passed to the session without a null check.
     */
    public static void performTransaction(String dbIdentifier, HibernateTransactionData hbmTransactionData) {
        MiscUtil.assertNotNull(hbmTransactionData, "Hibernate transaction data");
        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                session = getNewSession(dbIdentifier);
            }
            tx = session.beginTransaction();

            if (!hbmTransactionData.getDeleteQueue().isEmpty()) {
                log.debug("[" + dbIdentifier + "] Deleting " + hbmTransactionData.getDeleteQueue().size() + " element(s).");
            }

            for (Iterator deleteIt = hbmTransactionData.getDeleteQueue().iterator(); deleteIt.hasNext();) {
                // Every queued object is handed to the session as is; a failure rolls back all
                // four queues.
                session.delete(deleteIt.next());
            }

            if (!hbmTransactionData.getSaveQueue().isEmpty()) {
                log.debug("[" + dbIdentifier + "] Saving " + hbmTransactionData.getSaveQueue().size() + " element(s).");
            }
            for (Iterator saveIt = hbmTransactionData.getSaveQueue().iterator(); saveIt.hasNext();) {
                session.save(saveIt.next());
            }

            if (!hbmTransactionData.getUpdateQueue().isEmpty()) {
                log.debug("[" + dbIdentifier + "] Updating " + hbmTransactionData.getUpdateQueue().size() + " element(s).");
            }
            for (Iterator updateIt = hbmTransactionData.getUpdateQueue().iterator(); updateIt.hasNext();) {
                session.update(updateIt.next());
            }

            if (!hbmTransactionData.getSaveOrUpdateQueue().isEmpty()) {
                log.debug("[" + dbIdentifier + "] Saving/Updating " + hbmTransactionData.getSaveOrUpdateQueue().size() + " element(s).");
            }
            for (Iterator saveOrUpdateIt = hbmTransactionData.getSaveOrUpdateQueue().iterator(); saveOrUpdateIt.hasNext();) {
                session.saveOrUpdate(saveOrUpdateIt.next());
            }

            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            throw hibernateException;
        } finally {
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /*
     * SaveOrUpdateDelete
     */
    /**
     * <p>
     * Stores or updates the given set of beans to the default database.
     * </p>
     *
     * @param saveOrUpdateObjects Data that should be stored or updated.
     * @param deleteObjects Data that should be deleted.
     */
    public static <S, D> void saveOrUpdateDelete(Iterable<S> saveOrUpdateObjects, Iterable<D> deleteObjects) {
        saveOrUpdateDelete(DEFAULT_DB_IDENTIFIER, saveOrUpdateObjects, deleteObjects);
    }

    /**
     * <p>
     * Stores or updates the given set of beans to a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param saveOrUpdateObjects Data that should be stored or updated.
     * @param deleteObjects Data that should be deleted.
     */
    public static <S, D> void saveOrUpdateDelete(String dbIdentifier, Iterable<S> saveOrUpdateObjects, Iterable<D> deleteObjects) {
        log.trace("[" + dbIdentifier + "] Hibernate:saveOrUpdateDelete");

        HibernateDataWrapper hbmData = HibernateDataStore.getInstance().getHibernateData(dbIdentifier);
        Transaction tx = null;
        try {
            Session session;
            if (hbmData.isAutomaticSessionHandling()) {
                session = hbmData.getSessionFactory().getCurrentSession();
            } else {
                session = getNewSession(dbIdentifier);
            }
            tx = session.beginTransaction();
            // A null iterable is allowed for either argument and is simply skipped.
            if (saveOrUpdateObjects != null) {
                Iterator<S> it = saveOrUpdateObjects.iterator();
                while (it.hasNext()) {
                    S saveOrUpdateObject = it.next();
                    if (saveOrUpdateObject != null) {
                        session.saveOrUpdate(saveOrUpdateObject);
                    }
                }
            }
            // Deletions run after the save-or-update pass, in the same transaction.
            if (deleteObjects != null) {
                Iterator<D> it = deleteObjects.iterator();
                while (it.hasNext()) {
                    D deleteObject = it.next();
                    if (deleteObject != null) {
                        session.delete(deleteObject);
                    }
                }
            }
            tx.commit();
        } catch (HibernateException hibernateException) {
            log.error(hibernateException.getMessage());
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException hex) {
                    log.error("[" + dbIdentifier + "] Rollback failed.");
                }
            }
            throw hibernateException;
        } finally {
            if (!hbmData.isAutomaticSessionHandling()) {
                closeSession(dbIdentifier);
            }
        }
    }

    /*
     * Delete (as Varargs)
     */
    /**
     * <p>
     * Deletes the given set of beans from the default database.
     * </p>
     *
     * @param objects Data that should be deleted.
     */
    public static void delete(Object... objects) {
        delete(DEFAULT_DB_IDENTIFIER, objects);
    }

    /**
     * <p>
     * Deletes the given set of beans from a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param objects Data that should be deleted.
     */
    public static void delete(String dbIdentifier, Object... objects) {
        MiscUtil.assertNotNull(objects, "Objects");
        delete(dbIdentifier, Arrays.asList(objects));
    }

    /*
     * SaveOrUpdate (as Varargs)
     */
    /**
     * <p>
     * Stores or updates the given set of beans to the default database.
     * </p>
     *
     * @param objects Data that should be stored or updated.
     */
    public static void saveOrUpdate(Object... objects) {
        saveOrUpdate(DEFAULT_DB_IDENTIFIER, objects);
    }

    /**
     * <p>
     * Stores or updates the given set of beans to a given database.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param objects Data that should be stored or updated.
     */
    public static void saveOrUpdate(String dbIdentifier, Object... objects) {
        MiscUtil.assertNotNull(objects, "Objects");
        saveOrUpdate(dbIdentifier, Arrays.asList(objects));
    }

    /*
     * Query Database
     */
    /**
     * <p>
     * Returns the entry which meets the given criterions.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param clazz The object class that should be searched in the database.
     * @param criterions Criteria for the object find.
     * @return The entry which meets all the given criterions.
     */
    public static Object findEntryByCriterion(String dbIdentifier, Class clazz, Criterion... criterions) {
        // Runs the query inside its own transaction, which is committed even though it only reads.
        MiscUtil.assertNotNull(clazz, "Class");
        Transaction tx = null;

        Object result = null;
        StopWatch sw = new StopWatch();
        // The stopwatch covers beginning the transaction, the query and the commit; both the
        // success and the failure path stop it before logging.
        sw.start();
        try {
            Session session = getCurrentSession(dbIdentifier);
            tx = session.beginTransaction();
            Criteria criteria = session.createCriteria(clazz);

            // With no criterions the query has no restrictions and matches every row of the class.
            if (MiscUtil.isNotEmpty(criterions)) {
                log.debug("[" + dbIdentifier + "] Looking for entries (criterion(s) = " + ToStringUtil.toString(criterions) + ").");
                for (Criterion criterion : criterions) {
                    criteria.add(criterion);
                }
            }

            log.debug("[" + dbIdentifier + "] Effective criteria: " + criteria.toString());
            // Returns null when no row matches; more than one match makes uniqueResult throw, and
            // that exception goes through the rollback branch below.
            result = criteria.uniqueResult();
            tx.commit();
            sw.stop();
            log.debug("[" + dbIdentifier + "] " + (result != null ? "Found entry." : "Unable to find entry.") + " Query time: " +
                    sw.getTime() + "ms.");
            return result;
        } catch (HibernateException hex) {
            log.error("[" + dbIdentifier + "] " + hex);
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException rollbackFailed) {
                    log.error("[" + dbIdentifier + "] Rollback failed (reason: " + rollbackFailed.getMessage() + ")");
                }
            }
            sw.stop();
            log.debug("[" + dbIdentifier + "] Transaction aborted after " + sw.getTime() + "ms.");
            // The original exception is rethrown after the rollback attempt; a failed rollback is
            // only logged.
            throw hex;
        }
    }

    /**
     * <p>
     * Returns the entries which meets the given criterions.
     * </p>
     *
     * @param dbIdentifier An identifier for the database.
     * @param clazz The object class that should be searched in the database.
     * @param criterions Criteria for the object find.
     * @return The entries which meets all the given criterions.
     */
    public static List findEntriesByCriterion(String dbIdentifier, Class clazz, Criterion... criterions) {
        // Same transaction and session handling as findEntryByCriterion, but all matches are
        // returned as a list.
        MiscUtil.assertNotNull(clazz, "Class");
        Transaction tx = null;

        List result = null;
        StopWatch sw = new StopWatch();
        sw.start();
        try {
            Session session = getCurrentSession(dbIdentifier);
            tx = session.beginTransaction();
            Criteria criteria = session.createCriteria(clazz);

            if (MiscUtil.isNotEmpty(criterions)) {
                log.debug("[" + dbIdentifier + "] Looking for entries (criterion(s) = " + ToStringUtil.toString(criterions) + ").");
                for (Criterion criterion : criterions) {
                    criteria.add(criterion);
                }
            }

            log.debug("[" + dbIdentifier + "] Effective criteria: " + criteria.toString());
            // Opened through getCurrentSession, so without automatic handling the thread-bound
            // session stays open after this method returns; it is reused by the next
            // getCurrentSession call or closed by closeSession.
            result = criteria.list();
            tx.commit();
            sw.stop();
            log.debug("Found " + result.size() + " auth " + (result.size() == 1 ? "entry" : "entries") + ". Query time: " +
                    sw.getTime() + "ms.");
            return result;
        } catch (HibernateException hex) {
            log.error("[" + dbIdentifier + "] " + hex);
            if (tx != null) {
                log.debug("[" + dbIdentifier + "] Initiating rollback.");
                try {
                    tx.rollback();
                } catch (HibernateException rollbackFailed) {
                    log.error("[" + dbIdentifier + "] Rollback failed (reason: " + rollbackFailed.getMessage() + ")");
                }
            }
            sw.stop();
            log.debug("[" + dbIdentifier + "] Transaction aborted after " + sw.getTime() + "ms.");
            // The original exception is rethrown after the rollback attempt.
            throw hex;
        }
    }

    /**
     * <p>
     * Hide constructor for utility class.
     * </p>
     */
    private HibernateUtil() {
    }

}
