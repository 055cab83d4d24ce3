package oracle.jakarta.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.Destination;
import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.QueueReceiver;
import jakarta.jms.QueueSender;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicPublisher;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import oracle.jakarta.AQ.AQAgent;
import oracle.jakarta.AQ.AQException;
import oracle.jakarta.AQ.AQOracleQueue;
import oracle.jakarta.AQ.AQOracleSession;
import oracle.jakarta.AQ.AQQueueProperty;
import oracle.jakarta.AQ.AQQueueTable;
import oracle.jakarta.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.internal.JMSNotificationRegistration;
import oracle.sql.json.OracleJsonFactory;

/**
 * A JMS session over one database connection (an AQjmsGeneralDBConnection
 * taken from the connection manager of its AQjmsConnection). It implements
 * both the queue and the topic session; its type (10 queue, 20 topic, 30
 * both) limits which domain it serves.
 * <P>
 * Sends and receives run on the session's database connection: the thin
 * driver path enqueues and dequeues through the JDBC AQ calls of
 * oracle.jdbc.OracleConnection, the other paths through the PL/SQL
 * statements the session prepares and caches. A session that is not
 * transacted commits the database connection after each send and, in the
 * AUTO and DUPS_OK modes, after each receive; a transacted session commits
 * and rolls back on commit() and rollback().
 */
public class AQjmsSession extends AQjmsObject
  implements QueueSession, TopicSession
{
  // the connection this session belongs to
  AQjmsConnection jms_conn;

  // server session information of the database connection
  AQjmsJDBCConnInfo jdbcConnInfo;

  // temporary LOBs reused for enqueue (AQjmsConstants.CACHE_TEMPLOBS)
  OracleBlob cachedTempBlob = null;
  OracleClob cachedTempClob = null;

  // version of the database, e.g. 23000
  short dbversion;

  // 10 queue session, 20 topic session, 30 both
  int sess_type;

  // set once a consumer delivers through JMS notification
  boolean usedJMSRegistration = false;

  // set after ORA-25242 in a WebLogic global transaction on a topic
  boolean wlsXaTopicNextDisabled = false;

  // shared by the JSON messages of the session
  OracleJsonFactory jsonFactory = new OracleJsonFactory();

  // OCI AQ context; always 0, since the provider has no native library
  long oci_aq_cntxt = 0;

  private final AQjmsGeneralDBConnection m_genConn;
  private volatile boolean m_connReleased = false;
  private final int m_ackMode;
  // bytes a char may take in the database character set
  private int m_c2sRatio = 3;
  private final boolean m_transacted;
  private boolean m_consistent = true;
  private MessageListener m_listener = null;
  private EmulatedXAHandler m_xaHandler = null;
  private Map m_typeMap = null;

  // consumers of the session, in creation order
  private final ArrayList m_consumers = new ArrayList();

  // non-durable topic subscribers, removed from the topic when closed
  private final HashMap m_nonDurable = new HashMap();

  // open consumers per shared non-durable subscription, by topic and name
  private static final HashMap s_sharedCounts = new HashMap();

  private final ArrayList<AQjmsConsumerExceptionListener> m_consExcpLsnrs =
    new ArrayList<AQjmsConsumerExceptionListener>();

  // number of listener deliveries in progress
  private int m_activeListeners = 0;

  // subscriber name of the last topic receive
  private String m_lastSubName = null;

  // cached PL/SQL statements
  private final Hashtable m_enqStmts = new Hashtable();
  private final Hashtable m_arrEnqStmts = new Hashtable();
  private final Hashtable m_arrDeqStmts = new Hashtable();
  private OracleCallableStatement m_adtStmt = null;
  private OracleCallableStatement m_adtNoRecplStmt = null;
  private OracleCallableStatement m_deqStmt = null;

  /**
   * Creates a session.
   *
   * @param jms_conn      the connection the session belongs to
   * @param ackMode       the acknowledge mode
   * @param transacted    whether the session is transacted
   * @param sessType      10 queue session, 20 topic session, 30 both
   * @param genConn       the database connection the session owns
   */
  AQjmsSession(AQjmsConnection jms_conn, int ackMode, boolean transacted,
               int sessType, AQjmsGeneralDBConnection genConn)
    throws JMSException
  {
    super("Session", jms_conn);
    this.jms_conn = jms_conn;
    this.m_genConn = genConn;
    this.m_transacted = transacted;
    this.sess_type = sessType;

    // A transacted session ignores the requested mode, so an invalid ackMode is not rejected here.
    if (transacted)
      m_ackMode = Session.SESSION_TRANSACTED;
    else
    {
      // Error 118 for any mode other than AUTO, CLIENT or DUPS_OK.
      if (ackMode != Session.AUTO_ACKNOWLEDGE &&
          ackMode != Session.CLIENT_ACKNOWLEDGE &&
          ackMode != Session.DUPS_OK_ACKNOWLEDGE)
        AQjmsError.throwEx(118, "acknowledge mode " + ackMode);
      m_ackMode = ackMode;
    }

    Connection db_conn = genConn.getDBConnection();
    dbversion = jms_conn.getDBVersion();
    try
    {
      oracle.jdbc.internal.OracleConnection iconn =
        (oracle.jdbc.internal.OracleConnection) db_conn;
      // A connection version of 0 means it gave none, so the driver's version number is used
      // instead.
      if (dbversion == 0)
        dbversion = iconn.getVersionNumber();
      // The default ratio of 3 stays unless the driver reports a positive one.
      if (iconn.getC2SNlsRatio() > 0)
        m_c2sRatio = iconn.getC2SNlsRatio();
      // commits are made by the session
      if (db_conn.getAutoCommit())
        db_conn.setAutoCommit(false);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }

    jdbcConnInfo = AQjmsUtil.getJDBCConnInfo((OracleConnection) db_conn);

    // a non-transacted session may take part in a container's global
    // transaction through the emulated XA handler
    if (AQjmsConstants.useEmulatedXA() && !transacted)
      m_xaHandler = new EmulatedXAHandler(db_conn, this);

    // Attached last, so a constructor that throws before this line leaves no session on the
    // connection.
    jms_conn.attach(this);

    AQjmsOracleDebug.trace(4, "AQjmsSession-constructor",
                           "type: " + sessType + " ack mode: " + m_ackMode +
                           " dbversion: " + dbversion);
  }

  //**************************************************************************
  // Database connection and capabilities
  //**************************************************************************

  /**
   * The database connection of the session; it stays usable while the
   * children of a closing session close.
   */
  public Connection getDBConnection() throws JMSException
  {
    // Set by localClose before the database connection is released. It is volatile, so other
    // threads calling this see it.
    if (m_connReleased)
      AQjmsUtil.throwClosed(this, "getDBConnection");
    return m_genConn.getDBConnection();
  }

  AQjmsConnection getJmsConnection()
  {
    return jms_conn;
  }

  /**
   * The JDBC driver type of the connection: "thin", "oci8" or "kprb".
   */
  String getDriver()
  {
    String driver = jms_conn.getDriver();
    // A null driver name counts as thin.
    return (driver == null) ? "thin" : driver;
  }

  short getDBVersion()
  {
    return dbversion;
  }

  boolean is82compatible()
  {
    // Versions are compared as numbers such as 10200 for 10.2; for example 19000 passes
    // is102compatible but not is21compatible.
    return dbversion >= 8200;
  }

  boolean is102compatible()
  {
    return dbversion >= 10200;
  }

  boolean is21compatible()
  {
    return dbversion >= 21000;
  }

  boolean is23compatible()
  {
    return dbversion >= 23000;
  }

  // running inside the database
  boolean isKprb()
  {
    return "kprb".equalsIgnoreCase(getDriver());
  }

  boolean hasGenMsgSupport()
  {
    return AQjmsInterOp.hasGenMsgSupport(dbversion);
  }

  /**
   * The largest number of bytes a text of the given number of chars takes
   * in the database character set.
   */
  int maxBytes(int length)
  {
    // With the default ratio of 3, 1000 chars give 3000 bytes. The product is an int, so it wraps
    // for lengths above Integer.MAX_VALUE / ratio.
    return length * m_c2sRatio;
  }

  /**
   * The type map of the database connection, created when the connection
   * has none; the consumers register the payload classes in it.
   */
  synchronized Map getTypeMap() throws JMSException
  {
    // Synchronized so that only one map is created and set on the connection.
    if (m_typeMap == null)
    {
      try
      {
        Connection db_conn = getDBConnection();
        m_typeMap = db_conn.getTypeMap();
        if (m_typeMap == null)
        {
          m_typeMap = new Hashtable();
          db_conn.setTypeMap(m_typeMap);
        }
      }
      catch (SQLException e)
      {
        throw new AQjmsException(e);
      }
    }
    return m_typeMap;
  }

  boolean getCompliant()
  {
    return jms_conn.getCompliant();
  }

  boolean toUseTempLobs()
  {
    return jms_conn.isUseTempLobs();
  }

  OracleJsonFactory getJsonFactory()
  {
    return jsonFactory;
  }

  int getCloseCheckInterval()
  {
    return AQjmsConstants.getCloseCheckInterval();
  }

  boolean isNetworkTimeoutRequired()
  {
    return AQjmsConstants.SET_NETWORK_TIMEOUT;
  }

  // the provider has no OCI library, so the native paths are never taken
  boolean hasOciAQContext()
  {
    return oci_aq_cntxt != 0;
  }

  long[] getOCIHandles() throws JMSException
  {
    // The OCI handles are never available; error 236 is raised.
    AQjmsError.throwEx(236);
    return null;
  }

  /**
   * True when the subscriber name differs from the one of the previous
   * topic receive on this session, so navigation must start over.
   */
  synchronized boolean diffSubName(String subName)
  {
    // The first call returns false, since no name is recorded yet. After "A", "A" gives false and
    // "B" gives true; after "A", a null name gives true.
    boolean diff = (m_lastSubName != null) && !m_lastSubName.equals(subName);
    m_lastSubName = subName;
    return diff;
  }

  /**
   * Fails when the database connection of the session is closed.
   */
  void checkConnectionClosed() throws JMSException
  {
    try
    {
      if (getDBConnection().isClosed())
        AQjmsError.throwEx(220);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  /**
   * Cancels a dequeue blocking on the database connection; the dequeue then
   * ends with ORA-01013.
   */
  void cancelBlockingReceive()
  {
    try
    {
      ((OracleConnection) m_genConn.getDBConnection()).cancel();
    }
    catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.cancelBlockingReceive", e);
    }
  }

  //**************************************************************************
  // Transactions
  //**************************************************************************

  public boolean getTransacted() throws JMSException
  {
    checkClosed("getTransacted");
    return m_transacted;
  }

  public int getAcknowledgeMode() throws JMSException
  {
    checkClosed("getAcknowledgeMode");
    return m_ackMode;
  }

  public void commit() throws JMSException
  {
    checkClosed("commit");
    // Error 227 for a session that is not transacted.
    if (!m_transacted)
      AQjmsError.throwIllegalStateEx(227, null);
    // Checked before committing; the inconsistent state stays until rollback() resets it.
    checkConsistency();
    forceCommit();
    // Consumers restart after a commit unless priority is ignored.
    if (!AQjmsConstants.ignorePriority())
      restartConsumers();
  }

  public void rollback() throws JMSException
  {
    checkClosed("rollback");
    if (!m_transacted)
      AQjmsError.throwIllegalStateEx(228, null);
    forceRollback();
    // A rollback undoes the failed send, so the session is consistent again.
    setConsistency(true);
    // Consumers restart so that rolled-back messages are seen again from the first.
    restartConsumers();
  }

  /**
   * Redelivers the messages received and not acknowledged by rolling back
   * the database connection.
   */
  public void recover() throws JMSException
  {
    checkClosed("recover");
    // Error 238: a transacted session uses rollback() instead.
    if (m_transacted)
      AQjmsError.throwIllegalStateEx(238, null);
    forceRollback();
    restartConsumers();
  }

  /**
   * Acknowledges the messages received by the session; only the
   * CLIENT_ACKNOWLEDGE mode leaves anything to acknowledge.
   */
  void acknowledge() throws JMSException
  {
    checkClosed("acknowledge");
    // In AUTO and DUPS_OK each receive has already committed, and a transacted session commits in
    // commit().
    if (m_ackMode == Session.CLIENT_ACKNOWLEDGE)
      forceCommit();
  }

  /**
   * Commits the database connection, whatever the session's mode.
   */
  void forceCommit() throws JMSException
  {
    try
    {
      getDBConnection().commit();
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  /**
   * Rolls back the database connection, whatever the session's mode.
   */
  void forceRollback() throws JMSException
  {
    try
    {
      getDBConnection().rollback();
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  /**
   * Commits after a receive without the transacted check of commit(); the
   * work of a global transaction is left to it.
   */
  void commitNoCheck() throws JMSException
  {
    // Inside a transacted session or a global transaction, the commit is left to its owner.
    if (!isInTransactionRechecked())
      forceCommit();
  }

  /**
   * True when the work of the session is committed by someone else: the
   * session is transacted or runs in a global transaction (checked anew).
   */
  boolean isInTransactionRechecked() throws JMSException
  {
    if (m_transacted)
      return true;
    // true rechecks the global transaction state, unlike isInGlobalTransaction.
    return (m_xaHandler != null) && m_xaHandler.inGlobalTrans(true);
  }

  /**
   * The global transaction state found by the last check.
   */
  boolean isInGlobalTransaction()
  {
    try
    {
      return (m_xaHandler != null) && m_xaHandler.inGlobalTrans(false);
    }
    catch (JMSException e)
    {
      // A failed check counts as no global transaction.
      return false;
    }
  }

  void checkForGlobalTxn() throws JMSException
  {
    if (m_xaHandler != null)
      m_xaHandler.checkForGlobalTxn();
  }

  /**
   * A failed clean-up after a send leaves the transaction inconsistent; it
   * then cannot be committed, only rolled back.
   */
  void setConsistency(boolean consistent)
  {
    m_consistent = consistent;
  }

  void checkConsistency() throws JMSException
  {
    if (!m_consistent)
      AQjmsError.throwEx(122, "the session is in an inconsistent state and must be rolled back");
  }

  /**
   * Makes every consumer of the session start again from the first message.
   */
  void restartConsumers()
  {
    synchronized (m_consumers)
    {
      // Holds the lock so that consumers cannot be added or removed while the list is walked.
      for (int i = 0; i < m_consumers.size(); i++)
        ((AQjmsConsumer) m_consumers.get(i)).restart();
    }
  }

  //**************************************************************************
  // Closing
  //**************************************************************************

  /**
   * Work not committed is rolled back when a transacted session, or one with
   * messages left to acknowledge, is closed. The consumers are marked closed
   * first, which cancels a receive blocking on the connection.
   */
  protected synchronized void preClose() throws JMSException
  {
    ArrayList list;
    synchronized (m_consumers)
    {
      // Walks a copy, so a consumer that removes itself while being marked closed does not disturb
      // the loop.
      list = new ArrayList(m_consumers);
    }
    for (int i = 0; i < list.size(); i++)
      ((AQjmsConsumer) list.get(i)).markClosed();

    // AUTO and DUPS_OK have committed after each receive, so only these modes can hold work to
    // undo.
    if (m_transacted || m_ackMode == Session.CLIENT_ACKNOWLEDGE)
    {
      try
      {
        getDBConnection().rollback();
      }
      catch (Exception e)
      {
        // A failed rollback is only traced, so that close goes on.
        AQjmsOracleDebug.traceEx(3, "AQjmsSession.preClose", e);
      }
    }
  }

  protected synchronized void localClose() throws JMSException
  {
    closeStmt(m_adtStmt);
    closeStmt(m_adtNoRecplStmt);
    closeStmt(m_deqStmt);
    m_adtStmt = null;
    m_adtNoRecplStmt = null;
    m_deqStmt = null;
    closeStmts(m_enqStmts);
    closeStmts(m_arrEnqStmts);
    closeStmts(m_arrDeqStmts);
    // Failures to free the cached LOBs are ignored, so that close goes on.
    try { if (cachedTempBlob != null) cachedTempBlob.free(); } catch (Exception e) { }
    try { if (cachedTempClob != null) cachedTempClob.free(); } catch (Exception e) { }
    cachedTempBlob = null;
    cachedTempClob = null;
    // Set before the connection is released, so getDBConnection fails from here on rather than
    // returning a released connection.
    m_connReleased = true;
    m_genConn.close();
    AQjmsOracleDebug.trace(4, "AQjmsSession.localClose", "closed");
  }

  //**************************************************************************
  // Children
  //**************************************************************************

  void attach(AQjmsObject child)
  {
    super.attach(child);
    // Only consumers are listed, for restart, close and the notification checks.
    if (child instanceof AQjmsConsumer)
    {
      synchronized (m_consumers)
      {
        m_consumers.add(child);
      }
    }
  }

  /**
   * Called by a closing consumer. A non-durable topic subscriber is removed
   * from its topic.
   */
  void removeConsumer(AQjmsConsumer consumer)
  {
    synchronized (m_consumers)
    {
      m_consumers.remove(consumer);
    }
    Object[] sub;
    synchronized (m_nonDurable)
    {
      // Entries hold {topic, name} for a non-durable subscriber and {topic, name, key} for a
      // shared consumer.
      sub = (Object[]) m_nonDurable.remove(consumer);
    }
    if (sub != null)
    {
      try
      {
        if (sub.length < 3)
          removeSubscriber((AQjmsDestination) sub[0], (String) sub[1]);
        else
        {
          // Takes the lock that createSharedConsumer holds, so a consumer joining the same shared
          // subscription cannot slip in between the count and the removal.
          synchronized (s_sharedCounts)
          {
            if (releaseShared((String) sub[2]))
              removeSubscriber((AQjmsDestination) sub[0], (String) sub[1]);
          }
        }
      }
      catch (Exception e)
      {
        // A failed removal is only traced; the consumer is already off the lists.
        AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeConsumer", e);
      }
    }
  }

  //**************************************************************************
  // Listeners
  //**************************************************************************

  public MessageListener getMessageListener() throws JMSException
  {
    checkClosed("getMessageListener");
    return m_listener;
  }

  /**
   * Sets the session's message listener. While it is set, the consumers of
   * the session take no listener and no synchronous receive.
   */
  public void setMessageListener(MessageListener listener) throws JMSException
  {
    checkClosed("setMessageListener");
    m_listener = listener;
  }

  /**
   * Only for application servers; the provider delivers through its own
   * listener workers, so there is nothing to run.
   */
  public void run()
  {
    AQjmsOracleDebug.trace(4, "AQjmsSession.run", "nothing to run");
  }

  /**
   * Marks the start of a delivery to a message listener.
   */
  synchronized void startListener()
  {
    m_activeListeners++;
  }

  /**
   * Marks the end of a delivery to a message listener.
   */
  synchronized void stopListener()
  {
    // The count never drops below zero. notifyAll wakes handleJMSNotification, which waits on this
    // session.
    if (m_activeListeners > 0)
      m_activeListeners--;
    notifyAll();
  }

  /**
   * The exception listener of the connection, or null.
   */
  ExceptionListener getExceptionListener()
  {
    try
    {
      return jms_conn.getExceptionListener();
    }
    catch (JMSException e)
    {
      return null;
    }
  }

  ArrayList<AQjmsConsumerExceptionListener> getConsumerExcpLsnrList()
  {
    return m_consExcpLsnrs;
  }

  void addConsumerExcpLsnr(AQjmsConsumerExceptionListener listener)
  {
    synchronized (m_consExcpLsnrs)
    {
      m_consExcpLsnrs.add(listener);
    }
  }

  /**
   * Stops the consumer exception listeners of the consumers on a queue that
   * is being stopped or dropped.
   */
  void disableConsumerExceptionListenerForQ(String queueName)
  {
    synchronized (m_consumers)
    {
      for (int i = 0; i < m_consumers.size(); i++)
      {
        AQjmsConsumer c = (AQjmsConsumer) m_consumers.get(i);
        if (c.cons_dest != null && c.cons_dest.getCompleteName().equalsIgnoreCase(queueName))
          c.disableConsumerExceptionListener();
      }
    }
  }

  //**************************************************************************
  // JMS notification (sharded queues, thin driver)
  //**************************************************************************

  Map<String, JMSNotificationRegistration> registerJMSNotification(
    String[] names, Map<String, Properties> options, String selector)
    throws SQLException, JMSException
  {
    return internalConn().registerJMSNotification(names, options, selector);
  }

  void startJMSNotification(JMSNotificationRegistration registration)
    throws SQLException, JMSException
  {
    internalConn().startJMSNotification(registration);
  }

  void ackJMSNotification(JMSNotificationRegistration registration, byte[] msgId,
                          JMSNotificationRegistration.Directive directive)
    throws SQLException, JMSException
  {
    internalConn().ackJMSNotification(registration, msgId, directive);
  }

  void unregisterJMSNotification(JMSNotificationRegistration registration)
    throws SQLException, JMSException
  {
    internalConn().unregisterJMSNotification(registration);
  }

  /**
   * On connection stop: waits until the notification registrations of the
   * consumers are disabled and no listener delivery is running, polling at
   * growing intervals up to the notification time-out.
   */
  void handleJMSNotification() throws TimeoutException, JMSException
  {
    if (!usedJMSRegistration)
      return;
    // The deadline is checked only between waits, so the total wait can exceed the time-out by up
    // to one interval.
    long deadline = System.currentTimeMillis() + AQjmsConstants.getJmsNotificationTimeout();
    long ping = AQjmsConstants.INIT_PING_INTERVAL;
    while (!notificationStopped())
    {
      if (System.currentTimeMillis() >= deadline)
        throw new TimeoutException("JMS notification did not stop");
      synchronized (this)
      {
        AQjmsUtil.wait(this, ping);
      }
      // The interval doubles up to the maximum; for example a start of 50 ms gives 50, 100, 200
      // and so on.
      ping = Math.min(ping * 2, AQjmsConstants.MAX_PING_INTERVAL);
    }
  }

  private boolean notificationStopped() throws JMSException
  {
    synchronized (this)
    {
      // Read under the session's lock, the same one startListener and stopListener use.
      if (m_activeListeners > 0)
        return false;
    }
    ArrayList list;
    synchronized (m_consumers)
    {
      // Copied so that isRegistrationDisabled runs without holding the consumer list's lock.
      list = new ArrayList(m_consumers);
    }
    for (int i = 0; i < list.size(); i++)
    {
      if (!((AQjmsConsumer) list.get(i)).isRegistrationDisabled())
        return false;
    }
    return true;
  }

  private oracle.jdbc.internal.OracleConnection internalConn() throws JMSException
  {
    return (oracle.jdbc.internal.OracleConnection) getDBConnection();
  }

  //**************************************************************************
  // Messages
  //**************************************************************************

  public BytesMessage createBytesMessage() throws JMSException
  {
    checkClosed("createBytesMessage");
    return new AQjmsBytesMessage(this);
  }

  public MapMessage createMapMessage() throws JMSException
  {
    checkClosed("createMapMessage");
    return new AQjmsMapMessage(this);
  }

  public Message createMessage() throws JMSException
  {
    checkClosed("createMessage");
    return new AQjmsMessage(this, true);
  }

  public ObjectMessage createObjectMessage() throws JMSException
  {
    checkClosed("createObjectMessage");
    return new AQjmsObjectMessage(this);
  }

  public ObjectMessage createObjectMessage(Serializable object) throws JMSException
  {
    checkClosed("createObjectMessage");
    return new AQjmsObjectMessage(this, object);
  }

  public StreamMessage createStreamMessage() throws JMSException
  {
    checkClosed("createStreamMessage");
    return new AQjmsStreamMessage(this);
  }

  public TextMessage createTextMessage() throws JMSException
  {
    checkClosed("createTextMessage");
    return new AQjmsTextMessage(this);
  }

  public TextMessage createTextMessage(String text) throws JMSException
  {
    checkClosed("createTextMessage");
    return new AQjmsTextMessage(this, text);
  }

  //**************************************************************************
  // Destinations
  //**************************************************************************

  public Queue createQueue(String queueName) throws JMSException
  {
    checkClosed("createQueue");
    checkDomain(10);
    return lookupDestination(queueName, 10);
  }

  public Topic createTopic(String topicName) throws JMSException
  {
    checkClosed("createTopic");
    checkDomain(20);
    return lookupDestination(topicName, 20);
  }

  public TemporaryQueue createTemporaryQueue() throws JMSException
  {
    checkClosed("createTemporaryQueue");
    checkDomain(10);
    return createTemp(10);
  }

  public TemporaryTopic createTemporaryTopic() throws JMSException
  {
    checkClosed("createTemporaryTopic");
    checkDomain(20);
    return createTemp(20);
  }

  /**
   * Builds the destination of an existing queue, "[owner.]name", from the
   * all_queues and all_queue_tables views. A queue must be single-consumer
   * and a topic multi-consumer.
   */
  private AQjmsDestination lookupDestination(String fullName, int type)
    throws JMSException
  {
    // A null or blank name gives 125 for a queue and 126 for a topic.
    if (fullName == null || fullName.trim().length() == 0)
      AQjmsError.throwInvalidDestEx(type == 10 ? 125 : 126);
    String owner = null;
    String name = fullName.trim();
    int dot = name.indexOf('.');
    // Only the first dot splits, and a name beginning with a quote is never split. For example,
    // "scott.q1" gives owner "scott" and name "q1".
    if (dot > 0 && !name.startsWith("\""))
    {
      owner = name.substring(0, dot);
      name = name.substring(dot + 1);
    }
    AQOracleSession aqSess = null;
    AQOracleQueue queue = null;
    try
    {
      aqSess = new AQOracleSession(getDBConnection());
      queue = (AQOracleQueue) aqSess.getQueue(owner, name);
      AQQueueProperty qprop = queue.getProperty(true);
      boolean multi = queue.isMultiConsumer();
      // A multi-consumer queue is accepted as a queue only when it is sharded.
      if (type == 10 && multi && !qprop.isSharded())
        AQjmsError.throwInvalidDestEx(130);
      if (type == 20 && !multi)
        AQjmsError.throwInvalidDestEx(142);
      // Unquoted names are stored in upper case, e.g. "q1" as "Q1".
      if (!AQjmsUtil.doubleQuoted(name))
        name = name.toUpperCase();
      return new AQjmsDestination(queue.getOwner(), name, type,
                                  queue.getPayloadType(),
                                  queue.getObjectPayloadType(),
                                  new AQjmsDestinationProperty(qprop),
                                  queue.getQueueTableName(),
                                  queue.isSecure());
    }
    catch (AQException e)
    {
      // AQ error 190 is reported as the invalid-destination error of the type, 125 or 126.
      if (e.getErrorCode() == 190)
        AQjmsError.throwInvalidDestEx(type == 10 ? 125 : 126);
      throw new AQjmsException(e);
    }
    finally
    {
      // Closed on every path, the queue before the session it was opened with.
      if (queue != null)
        queue.close();
      if (aqSess != null)
        aqSess.close();
    }
  }

  /**
   * Creates a queue table and a queue of generic JMS messages for a
   * temporary destination, owned by the connection user; the connection
   * drops them when it closes.
   */
  private AQjmsDestination createTemp(int type) throws JMSException
  {
    String id = jms_conn.getConnectionID();
    // For connection ID "abcdef123456" and count 7 the suffix is "ABCDEF12_7". A null ID gives
    // "_7".
    String suffix = ((id == null) ? "" : id.substring(0, Math.min(8, id.length())).toUpperCase()) +
                    "_" + jms_conn.getTempCount();
    String qname = "JMS_TQ" + suffix;
    String tname = "JMS_TT" + suffix;
    AQjmsDestination dest = null;
    AQOracleSession aqSess = null;
    try
    {
      Connection db_conn = getDBConnection();
      String owner = ((OracleConnection) db_conn).getUserName();
      if (owner != null)
        owner = owner.toUpperCase();
      aqSess = new AQOracleSession(db_conn);
      AQQueueTableProperty tprop = new AQQueueTableProperty("SYS.AQ$_JMS_MESSAGE");
      // A temporary topic needs a multi-consumer queue table; a temporary queue gets a
      // single-consumer one.
      tprop.setMultiConsumer(type == 20);
      AQQueueTable table = aqSess.createQueueTable(owner, tname, tprop);
      AQOracleQueue queue = (AQOracleQueue) aqSess.createQueue(table, qname, new AQQueueProperty());
      queue.start(true, true);
      queue.close();
      dest = new AQjmsDestination(owner, qname, type, 1, "SYS.AQ$_JMS_MESSAGE",
                                  tname, false);
    }
    catch (AQException e)
    {
      throw new AQjmsException(e);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    finally
    {
      if (aqSess != null)
        aqSess.close();
    }
    // Registered only after both the table and the queue were created.
    jms_conn.registerTemp(dest);
    return dest;
  }

  // a queue session serves no topics, a topic session no queues
  private void checkDomain(int type) throws JMSException
  {
    // A session of type 30 serves both domains. For example, type 10 asked for a topic fails with
    // 234.
    if (sess_type != 30 && sess_type != type)
      AQjmsError.throwIllegalStateEx(234, null);
  }

  private static AQjmsDestination toDestination(Destination d, int errcode)
    throws JMSException
  {
    if (d == null)
      AQjmsError.throwInvalidDestEx(errcode);
    if (!(d instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(errcode);
    return (AQjmsDestination) d;
  }

  /**
   * The selector of a consumer, or null for an empty selector. The payload
   * kind follows the destination: 1 JMS types, 2 other ADTs, 3 ANYDATA,
   * 4 sharded queues.
   */
  private AQjmsSelector makeSelector(String selector, AQjmsDestination dest, int destType)
    throws JMSException
  {
    if (selector == null || selector.trim().length() == 0)
      return null;
    return new AQjmsSelector(selector, destType, selectorPayloadType(dest),
                             dbversion, getCompliant(), dest);
  }

  private static int selectorPayloadType(AQjmsDestination dest)
  {
    // Sharded destinations and those without an ADT type both use kind 4.
    if (dest.isSharded())
      return 4;
    String ptype = dest.getAdtType();
    if (ptype == null)
      return 4;
    // The prefix test ignores case, so any "sys.aq$_jms_..." type is kind 1.
    if (ptype.toUpperCase().startsWith("SYS.AQ$_JMS_"))
      return 1;
    if (ptype.equalsIgnoreCase("SYS.ANYDATA"))
      return 3;
    return 2;
  }

  //**************************************************************************
  // Producers
  //**************************************************************************

  public MessageProducer createProducer(Destination destination) throws JMSException
  {
    checkClosed("createProducer");
    // A null destination is allowed and skips the domain check; any other foreign destination
    // gives 127.
    if (destination != null && !(destination instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(127);
    if (destination != null)
      checkDomain(((AQjmsDestination) destination).isQueue() ? 10 : 20);
    // 30 lets the producer send to either domain.
    return new AQjmsProducer(this, (AQjmsDestination) destination, 30);
  }

  public QueueSender createSender(Queue queue) throws JMSException
  {
    checkClosed("createSender");
    checkDomain(10);
    if (queue != null && !(queue instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(125);
    return new AQjmsProducer(this, (AQjmsDestination) queue, 10);
  }

  public TopicPublisher createPublisher(Topic topic) throws JMSException
  {
    checkClosed("createPublisher");
    checkDomain(20);
    if (topic != null && !(topic instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(126);
    return new AQjmsTopicPublisherImpl(this, (AQjmsDestination) topic);
  }

  //**************************************************************************
  // Consumers
  //**************************************************************************

  public MessageConsumer createConsumer(Destination destination) throws JMSException
  {
    return createConsumer(destination, null, false);
  }

  public MessageConsumer createConsumer(Destination destination, String selector)
    throws JMSException
  {
    return createConsumer(destination, selector, false);
  }

  /**
   * A consumer on a queue, or a non-durable subscriber on a topic.
   */
  public MessageConsumer createConsumer(Destination destination, String selector,
                                        boolean noLocal) throws JMSException
  {
    checkClosed("createConsumer");
    AQjmsDestination dest = toDestination(destination, 127);
    checkDomain(dest.isQueue() ? 10 : 20);
    if (dest.isQueue())
      return createQueueConsumer(dest, selector);
    return createNonDurable(dest, selector, noLocal);
  }

  public QueueReceiver createReceiver(Queue queue) throws JMSException
  {
    return createReceiver(queue, null);
  }

  public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException
  {
    checkClosed("createReceiver");
    checkDomain(10);
    return createQueueConsumer(toDestination(queue, 125), selector);
  }

  public TopicSubscriber createSubscriber(Topic topic) throws JMSException
  {
    return createSubscriber(topic, null, false);
  }

  public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
    throws JMSException
  {
    checkClosed("createSubscriber");
    checkDomain(20);
    return createNonDurable(toDestination(topic, 126), selector, noLocal);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, null, false);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name,
                                                 String selector, boolean noLocal)
    throws JMSException
  {
    checkClosed("createDurableSubscriber");
    checkDomain(20);
    AQjmsDestination dest = toDestination(topic, 126);
    // Error 116 for a missing or empty subscription name.
    if (name == null || name.length() == 0)
      AQjmsError.throwEx(116);

    String clientId = jms_conn.getClientIDForce();
    AQjmsCliSubMapEntry previous = null;
    // In compliant mode the map records the new subscription and returns the previous entry for
    // the name, or null.
    if (getCompliant())
    {
      previous = AQjmsClientSubscriberMap.createClientSubscriber(
        clientId, name, dest, selector, noLocal, jms_conn.getConnectionID(), null);
    }
    try
    {
      AQjmsSelector sel = makeSelector(selector, dest, 20);
      // a subscription that changed its topic or selector is replaced
      if (previous != null &&
          (!AQjmsUtil.topicEquals(dest, (AQjmsDestination) previous.m_topic) ||
           !AQjmsUtil.selectorEquals(selector, previous.m_selector)))
        removeSubscriber((AQjmsDestination) previous.m_topic, name);
      // An existing subscriber of this name is kept, along with its rule.
      addSubscriber(dest, name, sel);
      AQjmsConsumer consumer = new AQjmsConsumer(this, dest, 20, 3, name, null, sel, null, noLocal);
      // outside the compliant mode the entry only links the name to its
      // topic for unsubscribe
      if (!getCompliant())
        AQjmsClientSubscriberMap.recoverClientSubscriber(clientId, name,
          new AQjmsCliSubMapEntry(0, dest, selector, noLocal, jms_conn.getConnectionID(), null));
      return consumer;
    }
    catch (JMSException e)
    {
      // On failure the map is put back: the previous entry is restored, or the new one is removed.
      if (getCompliant())
      {
        if (previous != null)
          AQjmsClientSubscriberMap.recoverClientSubscriber(clientId, name, previous);
        else
          AQjmsClientSubscriberMap.removeClientSubscriber(clientId, name);
      }
      throw e;
    }
  }

  public MessageConsumer createDurableConsumer(Topic topic, String name)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, null, false);
  }

  public MessageConsumer createDurableConsumer(Topic topic, String name,
                                               String selector, boolean noLocal)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, noLocal);
  }

  public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName)
    throws JMSException
  {
    return createSharedConsumer(topic, sharedSubscriptionName, null);
  }

  public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName,
                                              String selector) throws JMSException
  {
    // Held across creation and counting, since the counts are shared by all sessions.
    synchronized (s_sharedCounts)
    {
      AQjmsConsumer consumer = (AQjmsConsumer)
        createSharedDurableConsumer(topic, sharedSubscriptionName, selector);
      // Unchecked cast, but createSharedDurableConsumer has already rejected anything that is not
      // an AQjmsDestination.
      AQjmsDestination dest = (AQjmsDestination) topic;
      consumer.setDurable(false);
      // The key is the topic's complete name, "/", then the subscription name.
      String key = dest.getCompleteName() + "/" + sharedSubscriptionName;
      Integer n = (Integer) s_sharedCounts.get(key);
      // Counts open consumers of the subscription across all sessions; the subscriber is removed
      // when the last one closes.
      s_sharedCounts.put(key, (n == null) ? 1 : n + 1);
      synchronized (m_nonDurable)
      {
        // The third element marks the entry as shared for removeConsumer.
        m_nonDurable.put(consumer, new Object[] { dest, sharedSubscriptionName, key });
      }
      return consumer;
    }
  }

  // drops one consumer from the count of a shared subscription; true when it was the last
  private static boolean releaseShared(String key)
  {
    Integer n = (Integer) s_sharedCounts.get(key);
    // A missing count or a count of 1 means this was the last consumer: 2 becomes 1 and returns
    // false, while 1 is removed and returns true.
    if (n == null || n <= 1)
    {
      s_sharedCounts.remove(key);
      return true;
    }
    s_sharedCounts.put(key, n - 1);
    return false;
  }

  public MessageConsumer createSharedDurableConsumer(Topic topic, String name)
    throws JMSException
  {
    return createSharedDurableConsumer(topic, name, null);
  }

  /**
   * Consumers sharing one subscriber name share its messages; the
   * subscriber is added on first use.
   */
  public MessageConsumer createSharedDurableConsumer(Topic topic, String name,
                                                    String selector) throws JMSException
  {
    checkClosed("createSharedDurableConsumer");
    checkDomain(20);
    AQjmsDestination dest = toDestination(topic, 126);
    if (name == null || name.length() == 0)
      AQjmsError.throwEx(116);
    AQjmsSelector sel = makeSelector(selector, dest, 20);
    // A later consumer with the same name joins the existing subscriber; its selector does not
    // replace the stored rule.
    addSubscriber(dest, name, sel);
    return new AQjmsConsumer(this, dest, 20, 3, name, null, sel, null, false);
  }

  public void unsubscribe(String name) throws JMSException
  {
    checkClosed("unsubscribe");
    checkDomain(20);
    if (name == null || name.length() == 0)
      AQjmsError.throwEx(116);
    String clientId = jms_conn.getClientIDForce();
    AQjmsCliSubMapEntry entry = AQjmsClientSubscriberMap.getClientSubscriber(clientId, name);
    // Error 235 when no subscription of that name is recorded for the client ID.
    if (entry == null)
      AQjmsError.throwInvalidDestEx(235);
    // The map entry goes first, then the subscriber on its topic.
    AQjmsClientSubscriberMap.unsubscribeClientSubscriber(clientId, name);
    removeSubscriber((AQjmsDestination) entry.m_topic, name);
  }

  public QueueBrowser createBrowser(Queue queue) throws JMSException
  {
    return createBrowser(queue, null);
  }

  public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException
  {
    checkClosed("createBrowser");
    checkDomain(10);
    AQjmsDestination dest = toDestination(queue, 125);
    AQjmsSelector sel = makeSelector(selector, dest, 10);
    return new QueueBrowserImpl(new AQjmsTopicBrowser(this, dest, 10, 1, null, sel, null), dest);
  }

  private AQjmsConsumer createQueueConsumer(AQjmsDestination dest, String selector)
    throws JMSException
  {
    if (!dest.isQueue())
      AQjmsError.throwInvalidDestEx(125);
    return new AQjmsConsumer(this, dest, 10, 3, null, null,
                             makeSelector(selector, dest, 10), null, false);
  }

  /**
   * A subscriber under a generated name that lives as long as its consumer.
   */
  private AQjmsConsumer createNonDurable(AQjmsDestination dest, String selector,
                                        boolean noLocal) throws JMSException
  {
    if (!dest.isTopic())
      AQjmsError.throwInvalidDestEx(126);
    String id = jms_conn.getConnectionID();
    // Same scheme as for temporary destinations, e.g. "JMS_NSABCDEF12_8".
    String name = "JMS_NS" + ((id == null) ? "" : id.substring(0, Math.min(8, id.length())).toUpperCase()) +
                  "_" + jms_conn.getTempCount();
    AQjmsSelector sel = makeSelector(selector, dest, 20);
    addSubscriber(dest, name, sel);
    AQjmsConsumer consumer = null;
    try
    {
      consumer = new AQjmsConsumer(this, dest, 20, 3, name, null, sel, null, noLocal);
    }
    finally
    {
      // A consumer that failed to build leaves no subscriber behind on the topic.
      if (consumer == null)
        removeSubscriber(dest, name);
    }
    consumer.setDurable(false);
    synchronized (m_nonDurable)
    {
      m_nonDurable.put(consumer, new Object[] { dest, name });
    }
    return consumer;
  }

  // adds the subscriber to the topic; an existing one (ORA-24034) is kept
  private void addSubscriber(AQjmsDestination topic, String name, AQjmsSelector sel)
    throws JMSException
  {
    String rule = null;
    if (sel != null)
      rule = (sel.adt_rule != null) ? sel.adt_rule : sel.getRule();
    AQOracleQueue queue = openQueue(topic);
    try
    {
      queue.addSubscriber(new AQAgent(name, null, 0), rule);
    }
    catch (AQException e)
    {
      // ORA-24034 means the subscriber exists already, so it is kept; other errors fail.
      if (e.getErrorCode() != 24034)
        throw new AQjmsException(e);
    }
    finally
    {
      // Closed on every path, including a failed add.
      queue.close();
    }
  }

  private void removeSubscriber(AQjmsDestination topic, String name) throws JMSException
  {
    AQOracleQueue queue = openQueue(topic);
    try
    {
      queue.removeSubscriber(new AQAgent(name, null, 0));
    }
    catch (AQException e)
    {
      throw new AQjmsException(e);
    }
    finally
    {
      queue.close();
    }
  }

  private AQOracleQueue openQueue(AQjmsDestination dest) throws JMSException
  {
    try
    {
      return new AQOracleQueue(this, dest.getTopicOwner(), dest.getName(),
                               dest.getQueueTableName(), dest.getProperty(),
                               dest.getPloadType(), dest.getAdtType(), dest.isSecure());
    }
    catch (AQException e)
    {
      throw new AQjmsException(e);
    }
  }

  //**************************************************************************
  // PL/SQL statements (the paths other than the thin driver's)
  //**************************************************************************

  /**
   * The enqueue statement for the JMS message types; one statement per
   * message class is kept. Its parameters follow AQjmsInterOp.ENQ_PARAMS.
   */
  OracleCallableStatement getEnqueueStmt(Message message) throws JMSException
  {
    // Keyed by message class, so each message type reuses its own statement.
    return cachedStmt(m_enqStmts, message.getClass().getName(),
                      enqueueCall("dbms_aqjms.aq$_jms_enqueue", AQjmsInterOp.JMS_ENQ_STMT));
  }

  /**
   * The enqueue statement for an ADT payload with a recipient list.
   */
  OracleCallableStatement getAdtStmt() throws JMSException
  {
    if (m_adtStmt == null)
      m_adtStmt = prepare(enqueueCall("dbms_aqjms.aq$_enqueue_obj", AQjmsInterOp.ADT_ENQ_STMT));
    else
      clearParameters(m_adtStmt);
    return m_adtStmt;
  }

  /**
   * The enqueue statement for an ADT payload without recipients.
   */
  OracleCallableStatement getAdtNoRecplStmt() throws JMSException
  {
    if (m_adtNoRecplStmt == null)
      m_adtNoRecplStmt = prepare(enqueueCall("dbms_aqjms.aq$_enqueue_obj",
                                             AQjmsInterOp.ADT_NORECPL_ENQ_STMT));
    else
      clearParameters(m_adtNoRecplStmt);
    return m_adtNoRecplStmt;
  }

  /**
   * The dequeue statement: 25 parameters, 4 more (condition, signature in
   * and out, transformation) from 8.2 and 2 more (delivery mode in and out)
   * from 10.2.
   */
  OracleCallableStatement getDequeueStmt() throws JMSException
  {
    if (m_deqStmt == null)
    {
      // For example, a 10.2 database gives 25 + 4 + 2 = 31 parameters, and one before 8.2 gives
      // 25.
      int count = 25 + (is82compatible() ? 4 : 0) + (is102compatible() ? 2 : 0);
      m_deqStmt = prepare(positionalCall("dbms_aqjms.aq$_jms_dequeue", count));
    }
    else
      clearParameters(m_deqStmt);
    return m_deqStmt;
  }

  boolean isDeqStmtCachingEnabled()
  {
    return true;
  }

  /**
   * The array enqueue statement for a payload type: queue, messages, count,
   * message properties, visibility, relative message id, sequence
   * deviation, transformation, then the message ids, errors and count out.
   */
  OracleCallableStatement getArrayEnqueueStmt(String adtType) throws JMSException
  {
    // String.valueOf turns a null type into "null", so it is cached under "NULL".
    return cachedStmt(m_arrEnqStmts, String.valueOf(adtType).toUpperCase(),
                      positionalCall("dbms_aqjms.aq$_jms_array_enqueue", 11));
  }

  /**
   * The array dequeue statement for a payload type: 11 parameters in and
   * 4 out (properties, payloads, message ids, count).
   */
  OracleCallableStatement getArrayDequeueStmt(String adtType) throws JMSException
  {
    return cachedStmt(m_arrDeqStmts, String.valueOf(adtType).toUpperCase(),
                      positionalCall("dbms_aqjms.aq$_jms_array_dequeue", 15));
  }

  // the statement cached under key, prepared from sql on its first use, else with its parameters cleared
  private OracleCallableStatement cachedStmt(Hashtable cache, String key, String sql) throws JMSException
  {
    OracleCallableStatement stmt = (OracleCallableStatement) cache.get(key);
    if (stmt == null)
    {
      stmt = prepare(sql);
      cache.put(key, stmt);
    }
    else
      clearParameters(stmt);
    return stmt;
  }

  /**
   * Closes a statement and drops it from the cache; the next use prepares a
   * new one.
   */
  void destroyStmt(OracleCallableStatement stmt)
  {
    if (stmt == null)
      return;
    // The statement may sit in any cache, so every one is searched; it is closed only after it is
    // dropped from all of them.
    if (stmt == m_adtStmt)
      m_adtStmt = null;
    if (stmt == m_adtNoRecplStmt)
      m_adtNoRecplStmt = null;
    if (stmt == m_deqStmt)
      m_deqStmt = null;
    removeValue(m_enqStmts, stmt);
    removeValue(m_arrEnqStmts, stmt);
    removeValue(m_arrDeqStmts, stmt);
    closeStmt(stmt);
  }

  // "BEGIN proc(name => ?, ...); END;" with the parameters of the statement
  // type known to the database version, in AQjmsInterOp order
  private String enqueueCall(String proc, int stmtType)
  {
    StringBuilder sb = new StringBuilder("BEGIN ").append(proc).append('(');
    boolean first = true;
    for (Object[] p : AQjmsInterOp.ENQ_PARAMS)
    {
      String name = (String) p[0];
      // Parameters the database version does not know are left out. The result looks like "BEGIN
      // p(a => ?, b => ?); END;".
      if (AQjmsInterOp.getEnqueueStmtIndex(dbversion, stmtType, name) == -1)
        continue;
      if (!first)
        sb.append(", ");
      sb.append(name).append(" => ?");
      first = false;
    }
    return sb.append("); END;").toString();
  }

  private static String positionalCall(String proc, int count)
  {
    StringBuilder sb = new StringBuilder("BEGIN ").append(proc).append('(');
    for (int i = 0; i < count; i++)
      sb.append(i == 0 ? "?" : ", ?");
    return sb.append("); END;").toString();
  }

  private OracleCallableStatement prepare(String sql) throws JMSException
  {
    AQjmsOracleDebug.trace(5, "AQjmsSession.prepare", sql);
    try
    {
      return (OracleCallableStatement) getDBConnection().prepareCall(sql);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  private static void clearParameters(OracleCallableStatement stmt) throws JMSException
  {
    try
    {
      stmt.clearParameters();
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }

  private static void removeValue(Hashtable table, Object value)
  {
    Iterator iter = table.values().iterator();
    while (iter.hasNext())
    {
      // Matches by identity, so an equal but different statement object stays.
      if (iter.next() == value)
        iter.remove();
    }
  }

  private static void closeStmt(OracleCallableStatement stmt)
  {
    try
    {
      if (stmt != null)
        stmt.close();
    }
    catch (Exception e)
    {
    }
  }

  private static void closeStmts(Hashtable table)
  {
    Enumeration e = table.elements();
    while (e.hasMoreElements())
      closeStmt((OracleCallableStatement) e.nextElement());
    // Emptied after closing, so no closed statement is handed out again.
    table.clear();
  }

  //**************************************************************************
  // Queue browser
  //**************************************************************************

  /**
   * A QueueBrowser over the browsing receiver of AQjmsTopicBrowser, which
   * reads a queue as well as a topic.
   */
  private static class QueueBrowserImpl implements QueueBrowser
  {
    private final AQjmsTopicBrowser m_browser;
    private final AQjmsDestination m_queue;

    QueueBrowserImpl(AQjmsTopicBrowser browser, AQjmsDestination queue)
    {
      m_browser = browser;
      m_queue = queue;
    }

    public Queue getQueue() throws JMSException
    {
      m_browser.checkClosed("getQueue");
      return m_queue;
    }

    public String getMessageSelector() throws JMSException
    {
      return m_browser.getMessageSelector();
    }

    public Enumeration getEnumeration() throws JMSException
    {
      m_browser.checkClosed("getEnumeration");
      return m_browser.getEnumeration();
    }

    public void close() throws JMSException
    {
      m_browser.close();
    }
  }
}
