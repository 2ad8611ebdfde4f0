package at.iaik.commons.helper.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The Hibernate data of one database: configuration, session factory, whether Hibernate handles
 * the session context itself, and the thread-bound session used otherwise.
 */
public class HibernateDataWrapper
{
  private Configuration configuration;

  private SessionFactory sessionFactory;

  private boolean automaticSessionHandling;

  private final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();

  public Configuration getConfiguration()
  {
    return configuration;
  }

  public void setConfiguration(Configuration configuration)
  {
    this.configuration = configuration;
  }

  public SessionFactory getSessionFactory()
  {
    return sessionFactory;
  }

  public void setSessionFactory(SessionFactory sessionFactory)
  {
    this.sessionFactory = sessionFactory;
  }

  public boolean isAutomaticSessionHandling()
  {
    return automaticSessionHandling;
  }

  public void setAutomaticSessionHandling(boolean automaticSessionHandling)
  {
    this.automaticSessionHandling = automaticSessionHandling;
  }

  /**
   * @return the session bound to the current thread (when Hibernate does not handle the session
   *         context).
   */
  public ThreadLocal<Session> getThreadLocal()
  {
    return threadLocal;
  }
}
