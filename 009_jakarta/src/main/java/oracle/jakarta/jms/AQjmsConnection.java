package oracle.jakarta.jms;

import jakarta.jms.ConnectionConsumer;
import jakarta.jms.ConnectionMetaData;
import jakarta.jms.Destination;
import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueSession;
import jakarta.jms.ServerSessionPool;
import jakarta.jms.Session;
import jakarta.jms.Topic;
import jakarta.jms.TopicConnection;
import jakarta.jms.TopicSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
 *
 *  An active connection to an Oracle database.
 *
 *  <PRE>
 *  <B>   PUBLIC CLASS <A HREF="AQjmsConnection.html"><CODE>AQjmsConnection.java</CODE></A>
 *  </B>
 *  </PRE>
 *
 * <B> Purpose: </b> <P> 
 *     A <A HREF="AQjmsConnection.html"><code>AQjmsConnection</code></A> object is a JMS Connection to
 *     an Oracle database. I.e. it is a JMS client-side view of the server
 *     connection state with an Oracle databse. An AQjmsConnection encapsulates
 *     an Oracle Server ID, SID, and authenticated user name.
 *     An <A HREF="AQjmsConnection.html"><code>AQjmsConnection</code></A> object should be closed anytime JMS providers are
 *     no longer needed.
 *<P>
 *<P>
 */
public class AQjmsConnection extends AQjmsObject implements QueueConnection,
                                          TopicConnection,
                                          AutoCloseable {

  int conn_type;
  AQjmsConnectionMetaData metadata;
  AQjmsExceptionListener m_el;

  int m_tempCount = 0;

  static Hashtable s_temps = new Hashtable();

  String connection_id;

  // this is for setClientID and getClientID methods for durable sub
  String clientID = null;

  //this is for AQjms compliance mode
  private boolean compliant = AQjmsConstants.IS_COMPLIANT;

  //this is for controlling the use of Temp Lobs
  private boolean m_usetemplobs = AQjmsConstants.IS_USETEMPLOBS;

  //variable to hold connection manager
  AQjmsDBConnMgr connMgr = null;

  private boolean m_touched   = false;

  Set<String>     queueSet  = new HashSet<String>();
  /** Creates a JMS Connection to the specified server and SID.
  */
  AQjmsConnection(String hostname, String oracle_sid, int portno,
                   String username, String password,
                   String jdbc_driver, int type)
          throws JMSException {
    super("Connection", null);

    connMgr = new AQjmsDBConnMgr (hostname, oracle_sid, portno, 
                                  username, password, jdbc_driver, false);
    initialize(type);
  }

  /** Creates a JMS Connection to the specified url.
  */
  AQjmsConnection(String url, Properties info, int type)
          throws JMSException {
    super("Connection", null);

    connMgr = new AQjmsDBConnMgr (url, info, false);
    initialize(type);
  }

  /** Creates a JMS Connection to the specified url with user credentials.
  */
  AQjmsConnection(String url, String username, String password, int type)
          throws JMSException {
    super("Connection", null);

    connMgr = new AQjmsDBConnMgr (url, username, password, false);
    initialize(type);
  }

  /** Creates a JMS Connection to the specified JDBC Connection.
  */
  AQjmsConnection(Connection db_connection, int type)
                  throws JMSException {
    super("Connection", null);

    connMgr = new AQjmsDBConnMgr(db_connection);
    initialize(type);

    AQjmsOracleDebug.trace(5, "AQjmsConnectionn ctor (user jdbc conn)",
      "connection: "+db_connection+" type: "+type);
  }

  /** Creates a JMS Connection using the given DataSource. */
  AQjmsConnection(DataSource ds, String user, String password,int type) throws JMSException
  {
    super("Connection", null);

    connMgr = new AQjmsDBConnMgr(ds, user, password);
    initialize(type);

    AQjmsOracleDebug.trace(5, "AQjmsConnectionn ctor (datasource)", " type: "+type);
  }

  AQjmsConnection(OracleOCIConnectionPool cpool,
                  int type)
    throws JMSException {
    super("Connection", null);

    connMgr = new AQjmsDBConnMgr (cpool);
    initialize(type);

    AQjmsOracleDebug.trace(5, "AQjmsConnectionn ctor (oci connection pool)",
      " type: "+type);
  }


  AQjmsConnection() {
    super("Connection", null);
  }


  // type is 10 (queue), 20 (topic) or 30 (any)
  void initialize(int type) throws JMSException
  {
    // Any type other than 10, 20 or 30 closes the connection manager already opened by the
    // constructor, so a rejected connection does not hold a database connection.
    if(type != 10 &&
       type != 20 &&
       type != 30)
    {
      if (connMgr != null)
         try {connMgr.close();} catch(Exception ex) {}
      AQjmsError.throwEx(127);	
    }
    else
    {
      conn_type = type;
    }

    metadata = new AQjmsConnectionMetaData();
    m_el     = null;
  }

  String getUserName()
  {
    return connMgr.getUserName();
  }

  /** Returns the client identifier for this connection.
      If no client identifier was set, the user name is returned.
      To set the client identifier,
      <i>setClientID</i> needs to be called immediately after obtaining the connection,
      before any other operation on it.
      @exception  <A HREF="jakarta/jms/IllegalStateException.html">IllegalStateException</A>
       if the connection is closed.
   */
  public String getClientID() throws JMSException
  {
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    
    return getClientIDForce();
  }

  // get clientID even if a connection is closed
  String getClientIDForce()
  {
    // When no client ID was set, the user name of the connection manager stands in for it, and
    // this works even after close.
    if (clientID == null) return getUserName();
    else                  return clientID;
  }

  /** Sets the client identifier for this connection.
      The client identifier must be set before doing any other
      operation on the connection once it is created.
      @exception   <A HREF="jakarta/jms/IllegalStateException.html">IllegalStateException</A>
       if the connection is closed or has already been used.
   */
  public synchronized void setClientID(String clientID) throws JMSException
  {
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    // The client ID can be set only once and only before any other operation; every public
    // operation below sets m_touched, so a later call fails with error 240.
    if (m_touched)  AQjmsError.throwIllegalStateEx(240,null);
    m_touched = true;

    this.clientID = clientID;
  }

  /** Returns the meta data for this <A HREF="AQjmsConnection.html"><code>AQjmsConnection</code></A>.*/
  public synchronized ConnectionMetaData getMetaData() throws JMSException
  {
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    m_touched = true;

    return this.metadata;
  }

    /** Sets the JMSException listener for this connection.
    */
  public synchronized void setExceptionListener(ExceptionListener listener)
                   throws JMSException {
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    m_touched = true;

    if (m_el != null)
        //There is an internal exception listener started
        m_el.setExceptionListener(listener);
    else
    {
        //Start an internal Exception Listener
        AQjmsGeneralDBConnection genConn = connMgr.getConnection(true);
        m_el = new AQjmsExceptionListener(genConn);
        m_el.setParentJmsConn(this);

        if (isStarted())
           m_el.resumeExceptionListener();
        m_el.setExceptionListener(listener);
    }
  }

    /** Returns the JMSException listener for this connection,
     *   or null if none is set.
     */
  public synchronized ExceptionListener getExceptionListener()
                   throws JMSException {
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    m_touched = true;

    if(m_el != null)
        return m_el.getExceptionListener();
    else
        return null;
  }

  boolean getCompliant() {
    return this.compliant;
  }

  /* Sets <compliant> */
  void setCompliant(boolean compliant1) {
    this.compliant=compliant1;
    AQjmsOracleDebug.trace(4, "AQjmsConnection.setCompliant",
      "Current <compliant> is set to:"+compliant1);
  }


 /**
   * @return boolean Returns whether temp Lobs should be used or not.
   */
  protected boolean isUseTempLobs()
  {
    return m_usetemplobs;
  }

  /**
   *
   * This method controls the use of TempLobs.
   *
   */
  void setUseTempLobs(boolean val)
  {
    m_usetemplobs = val;
    AQjmsOracleDebug.trace(4, "AQjmsConnection.setUseTempLobs",
      "Set usetemplobs to:"+val);
  }


  /** Starts (or restarts) the incoming message delivery for this connection.
   *
   *  This method should be called to start receiving
   *  the incoming messages on this connection's message
   *  consumer.
   *
   */
  public synchronized void start() throws JMSException {
    m_touched = true;
    startAll("start");
    if (m_el != null)
        m_el.resumeExceptionListener();
  }

   /**
    *
    *  Temporarily stops the incoming message delivery for this
    *  connection, without closing the connection for the consumers.
    *
    *  This method should be called to temporaly stop
    *  receiving the incoming messages on all of consumers
    *  created on this connection.
    */
  public synchronized void stop() throws JMSException {
    m_touched = true;
    stopAll("stop");
    if (m_el != null)
        m_el.suspendExceptionListener();
    try
    {
       if (AQjmsConstants.useJmsNotification())
          handleJMSNotification();
    }
    catch(TimeoutException timedOutException)
    {
      // The stop is rolled back when notification handling times out, so delivery and the
      // exception listener resume before error 256 is raised and the connection is left started as
      // before.
      m_touched = true;
      startAll("start");
      if (m_el != null)
          m_el.resumeExceptionListener();
      AQjmsError.throwEx(256);
    }
  }

  // Close is part of AutoCloseable

  public void close() throws JMSException
  {
    super.close();
  }

  /**
   * The exception listener is shut down and cleared before the rest of the close, so it no longer
   * reports on the connection being torn down.
   */
  protected synchronized void preClose()
  {
    AQjmsOracleDebug.trace(4, "AQjmsConnection.preClose","ENTRY");
    if(m_el != null)
    {
      m_el.close();
      m_el = null;
    }
    AQjmsOracleDebug.trace(4, "AQjmsConnection.preClose","EXIT");
  }

  protected synchronized void localClose() throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConnection.localClose", "ENTRY");
    
    // When FREE_CLOSED_SUB is set, subscriptions recorded under this client ID are released; the
    // user name is used when no client ID was set.
    if(AQjmsConstants.FREE_CLOSED_SUB) 
    {
        // Remove clientid from the subscriber map
        AQjmsClientSubscriberMap.removeClientID(getClientIDForce());
    }

    // delete all associated temporary queues
    Vector v = new Vector();

    // Temporary destinations from every connection share one static map; entries whose value is
    // this connection are collected and removed under the map's lock, and the database drops run
    // after the lock is released.
    synchronized (s_temps)
    {
      Enumeration de = s_temps.keys();
      while(de.hasMoreElements())
      {
        Object d = de.nextElement();
        if(s_temps.get(d) == this)
        {
          v.addElement(d);
          s_temps.remove(d);
        }
      }
    }	
    
    // A database connection is taken only when this connection owns at least one temporary
    // destination.
    if(v.size()>0)
    {
      AQjmsGeneralDBConnection genConn = connMgr.getConnection(true);
      Connection db_conn = genConn.getDBConnection();
      for(int i=0;i< v.size();i++)
      {
        AQjmsDestination d = (AQjmsDestination)v.elementAt(i);
        // A failed drop is ignored so that the other temporary destinations are still dropped and
        // the connection manager is still closed.
        try
        {
          closeTemp(db_conn,d);
        }
        catch(Exception e)
        {
          //Ignore errors, eat em if found 
        }
      }
      genConn.close();
    }

		// The connection manager is closed last, after the temporary destinations have been
		// dropped through it.
		connMgr.close();
    
    AQjmsOracleDebug.trace(5, "AQjmsConnection.closeConnectionResources",
      "Connection closed");
  }


  /**
   *
   * @param transacted the transaction mode of this session
   * @param acknowledgeMode      AUTO_ACK or CLIENT_ACK or DUPS_OK_ACK
   *
   * @exception  <A HREF="jakarta/jms/IllegalStateException.html">IllegalStateException</A>
   *  if the connection is closed.
   */
  public synchronized QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
                throws JMSException
  {
    AQjmsSession aq_sess=null;
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    m_touched = true;

    // Only a queue connection (type 10) may create queue sessions; the error names the actual kind
    // of connection.
    if (conn_type != 10) {
      AQjmsError.throwEx(107,
          ((conn_type==20) ? "TopicConnection":"Connection"));
    }
    
    AQjmsGeneralDBConnection genConn = connMgr.getConnection(false);
     
    try
    {
      Connection dbConn = genConn.getDBConnection();
      
      // The connection ID is fetched from the database on the first session created, and is then
      // reused by later sessions.
      if (connection_id == null) setConnectionID(dbConn);
      // Create a session from this Connection
      aq_sess = new AQjmsSession (this, acknowledgeMode, transacted,
                          10, genConn);
    }
    catch (JMSException ex) {
      AQjmsOracleDebug.traceEx(1, "AQjmsConnection.createQueueSession",ex);
      throw(ex);
    } finally {
      // When session creation fails, the database connection taken for it is returned here; once a
      // session exists it owns genConn.
      try {
        if(aq_sess == null && genConn!=null) genConn.close();
      } catch(Exception e) {}
    }
    
    AQjmsOracleDebug.trace(5, "AQjmsConnection:createQueueSession",
       "Created session");

    return (QueueSession) aq_sess; 
  }

  /**
   *
   * <P> Not supported; always throws a JMSException.
   *
   * @param queue the queue to access
   * @param messageSelector only messages with properties matching the
   * message selector expression
   * @param sessionPool the server session pool to associate with this
   * connection consumer
   * @param maxMessages the maximum number of messages that can be
   * assigned to a server session at one time
   *
   */
  public synchronized ConnectionConsumer createConnectionConsumer(Queue queue,
                     String messageSelector,
                     ServerSessionPool sessionPool,
                     int maxMessages)
               throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   *
   * @param transacted the transaction mode of this session
   * @param acknowledgeMode      AUTO_ACK or CLIENT_ACK or DUPS_OK_ACK
   *
   * @exception  <A HREF="jakarta/jms/IllegalStateException.html">IllegalStateException</A>
   *  if the connection is closed.
   */
  public synchronized TopicSession createTopicSession(boolean transacted, int acknowledgeMode)
                throws JMSException
  {
    AQjmsSession aq_sess=null;
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    m_touched = true;

    // Only a topic connection (type 20) may create topic sessions.
    if(conn_type != 20) {
      AQjmsError.throwEx(107,
                         ((conn_type==10)?"QueueConnection":"Connection"));
    }

    AQjmsGeneralDBConnection genConn = connMgr.getConnection(false);

    try
    {
      Connection dbConn = genConn.getDBConnection();

      if (connection_id == null) setConnectionID(dbConn);
      // Create a session from this Connection
      aq_sess = new AQjmsSession (this, acknowledgeMode, transacted,
                          20, genConn);
    } 
    catch (JMSException ex) {
      AQjmsOracleDebug.traceEx(1, "AQjmsConnection.createTopicSession",ex);
      throw(ex);
    } finally {
      try {
        if(aq_sess == null && genConn!=null) genConn.close();
      } catch(Exception e) {}
    }

    AQjmsOracleDebug.trace(5, "AQjmsConnection:createTopicSession",
       "Created session");

    return(TopicSession) aq_sess;
  }

   
  /** Not supported
   *   <P> Creates a connection consumer for this connection (optional operation).
   *
   *
   */
  public synchronized ConnectionConsumer
    createConnectionConsumer(Topic topic,
                             String messageSelector,
                             ServerSessionPool sessionPool,
                             int maxMessages) throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /** Not supported
   *   <P> Creates a durable connection consumer for this connection (optional operation).
   *
   */
  public synchronized ConnectionConsumer
    createDurableConnectionConsumer(Topic topic,
                                    String subscriptionName,
                                    String messageSelector,
                                    ServerSessionPool sessionPool,
                                    int maxMessages)
                           throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  public synchronized Session getCurrentJmsSession()
  {
    // Returns one of the child sessions, or whatever anyChild gives when none exist.
    return (Session) super.anyChild();
  }

  public OracleOCIConnectionPool getOCIConnectionPool(){
    return connMgr.getOCIConnectionPool();
  }
  
  /* Retrieves the DB driver for the connection */
  String getDriver()
  {
    return connMgr.getDriver();
  }
  
  /* Retrieves the DB version for the connection */
  short getDBVersion()
  {
    return connMgr.getDBVersion();
  }

  /* Retrieve Maximum allowed identifier length for DB */
  int getDBMaxIdenLength()
  {
    return connMgr.getDBMaxIdenLength();
  }

  /* Retrieve DB Compatibility Major Version for DB */
  int getDBCompatMajorVersion()
  {
    return connMgr.getDBCompatMajorVersion();
  }

  /* Retrieve DB Compatibility Minor Version for DB */
  int getDBCompatMinorVersion()
  {
    return connMgr.getDBCompatMinorVersion();
  }
  
  void releaseExternalConnection()
  {
    connMgr.releaseExternalConnection();
  }

  /**
   * A ping period can only be set once an exception listener exists; otherwise error 107 is
   * raised.
   */
  void setPingPeriod(long period) throws JMSException {
     if(m_el != null)
     {
        m_el.setPingPeriod(period);
     }
     else
     {
        AQjmsError.throwEx(107, "Session with NO ExceptionListener");
     }
  }

  /**
   * With no exception listener, the period reported is 120000 ms, which is 2 minutes.
   */
  long getPingPeriod() {
     if(m_el != null) 
        return m_el.getPingPeriod();

     // default ping period
     return 120000L;
  }

  /**
   * Finalization closes a connection the application left open, and any error is swallowed so
   * finalization never throws.
   */
  protected void finalize()
  {
    try
    {
       if (!isClosed()) 
         this.close();      
    } catch(Exception e){}

    AQjmsOracleDebug.println("AQjmsConnection.finalize");
  }

  /**
   * Pre-increment: the first call returns 1 and each later call returns the next number for this
   * connection.
   */
  synchronized int getTempCount()
  {
    return ++m_tempCount;
  }

  // Marks the destination temporary and registers it with this connection for clean up
  void registerTemp(AQjmsDestination d) throws JMSException
  {
    // Registering marks the destination temporary and records this connection as its owner, so
    // closing the connection drops it.
    d.makeTemp();
    synchronized (s_temps)
    {
      // A destination registered again is reassigned to the most recent connection.
      s_temps.put(d,this);
    }
  }

  // Stops and drops a temporary queue; a connection from the manager
  // is used when conn is null
  synchronized void closeTemp(Connection conn,AQjmsDestination d) 
    throws JMSException
  {
    OracleCallableStatement stmt = null;
    AQjmsGeneralDBConnection genConn = null;
    try
    {
      if(conn == null)
      {
				genConn=connMgr.getConnection (true);
        conn = genConn.getDBConnection();
      }

      String stmtStr = null;

      // Sharded queues are stopped and dropped with no queue table step, so only two parameters
      // are bound; other queues also drop their queue table.
      if (d.isSharded())
      {
        stmtStr = "BEGIN dbms_aqadm.stop_queue(queue_name => ?); "+
                  "dbms_aqadm.drop_sharded_queue(queue_name => ?); END;";
      }
      else
      {
        // The autonomous transaction runs the drop in its own transaction, apart from any work
        // pending on the caller's connection.
        stmtStr = 
                  "DECLARE "+
                  "PRAGMA AUTONOMOUS_TRANSACTION; "+
                  "BEGIN "+
                  "dbms_aqadm.stop_queue(queue_name => ?); "+
                  "dbms_aqadm.drop_queue(queue_name => ?); "+
                  "dbms_aqadm.drop_queue_table(queue_table => ?, "+
                                              "force => true, "+
                                              "auto_commit => true); "+
                  "END;";
      }
      stmt = (OracleCallableStatement) conn.prepareCall(stmtStr);
      // The same complete name is bound twice, once for stop_queue and once for the drop call.
      stmt.setString(1,d.getCompleteName());
      stmt.setString(2,d.getCompleteName());
      if (!d.isSharded()) stmt.setString(3,d.getCompleteTableName());
      stmt.execute();
    }
    catch(SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }
    finally
    {
      try { if(stmt != null) stmt.close();} catch(Exception e) {}
			// Only a connection taken from the manager here is closed; a caller-supplied
			// connection stays open for the caller.
			if(genConn != null) genConn.close();
    }
  }

  /**
   * The map entry is removed before the drop, so a destination is dropped at most once through
   * this path even when called repeatedly; unregistered destinations return without any database
   * work.
   */
  static void findCloseTemp(AQjmsDestination d) throws JMSException
  {
    AQjmsConnection c = null;
    synchronized (s_temps)
    {
      if(!s_temps.containsKey(d))return;

      c = (AQjmsConnection)s_temps.get(d);
      s_temps.remove(d);
    }

    // The drop runs outside the map lock, because closeTemp locks the owning connection and may
    // take a database connection.
    if(c != null)c.closeTemp(null,d);
  }

  static AQjmsConnection getJmsConnection(AQjmsDestination d)
  {
    AQjmsConnection ret=null;
    synchronized (s_temps)
    {
      if(s_temps.containsKey(d))ret = (AQjmsConnection)s_temps.get(d);
    }
    return ret;
  }


  // set the connection id to a GUID generated by the database
  void setConnectionID(Connection con) throws JMSException {
    Statement connIDSt = null;
    ResultSet rs= null;
    try {
      connIDSt = con.createStatement();
      rs = connIDSt.executeQuery("select SYS_GUID() from dual");
      // The query returns one row, so the result is read without checking next().
      rs.next();
      // Each byte of the GUID becomes two lowercase hex digits, for example byte 0x0A gives "0a",
      // so a 16-byte GUID yields a 32-character ID.
      connection_id = BytesToString(rs.getBytes(1));
    } catch (SQLException sql_ex) {
      AQjmsError.throwEx(122, sql_ex);
    } finally {
      try { if(rs != null) rs.close();} catch(SQLException e) {}
      try { if(connIDSt != null) connIDSt.close();} catch(SQLException e) {}
    }
  }
  private String BytesToString(byte byteArray[]) {
    StringBuffer sb = new StringBuffer();
    for(int l = 0; l < byteArray.length; l++){
        int v = byteArray[l]&0xff;
        // Values below 0x10 get a leading zero, since toHexString gives only one digit for them.
        if (v < 0x10)
            sb.append('0');
        sb.append(Integer.toHexString(v));
    }
    return sb.toString();
  }

  String getConnectionID() {
    return connection_id;
  }
    
  /**
   * Creates a <CODE>Session</CODE> object.
   *
   * <P>If transacted is true, acknowledgeMode is ignored, else specifies how
   * messages are to be acknowledged when received. The possible values
   * are: AUTO_ACKNOWLEDGE, CLIENT_ACKNOWLEDGE and DUPS_OK_ACKNOWLEDGE,
   * defined in the Session interface.
   *
   * @param transacted indicates whether the session is transacted
   * @param acknowledgeMode indicates whether the consumer or the
   * client will acknowledge any messages it receives;
   * ignored if the session is transacted.
   *
   * @return a new Session
   *
   * @exception JMSException if a JMS error occurs
   *
   */
  public synchronized Session createSession(boolean transacted, int acknowledgeMode)
                throws JMSException
  {
    AQjmsSession aq_sess=null;
    if (isClosed()) AQjmsError.throwIllegalStateEx(114,null);
    m_touched = true;

    // This generic form has no connection type check and always creates a type 30 session.
    AQjmsGeneralDBConnection genConn = connMgr.getConnection(false);

    try
    {
      Connection dbConn = genConn.getDBConnection();

      if (connection_id == null) setConnectionID(dbConn);
      // Create a session from this Connection
      aq_sess = new AQjmsSession (this, acknowledgeMode, transacted,
                          30, genConn);
    }
    catch (JMSException ex) {
      AQjmsOracleDebug.traceEx(1, "AQjmsConnection.createSession",ex);
      throw(ex);
    } finally {
      try {
        if(aq_sess == null && genConn!=null) genConn.close();
      } catch(Exception e) {}
    }

    AQjmsOracleDebug.trace(5, "AQjmsConnection:createSession",
       "Created session");

    return (Session) aq_sess;
  }


  /**
   *
   * <P> Not supported; always throws a JMSException.
   *
   * @param destination the destination to access
   * @param messageSelector only messages with properties matching the
   * message selector expression
   * @param sessionPool the server session pool to associate with this
   * connection consumer
   * @param maxMessages the maximum number of messages that can be
   * assigned to a server session at one time
   *
   */
  public synchronized ConnectionConsumer createConnectionConsumer(Destination destination,
                     String messageSelector,
                     ServerSessionPool sessionPool,
                     int maxMessages)
               throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * Exceptions are passed to the internal listener only when a user listener is set; otherwise the
   * exception is only traced together with the queues seen on this connection.
   */
  void feedJMSException(JMSException exp)  throws JMSException
  {
    // getExceptionListener raises an IllegalStateException when the connection is closed.
    ExceptionListener expListener = getExceptionListener();
    if(expListener != null){
        this.m_el.feedJMSException(exp);
    }
    else{
        AQjmsOracleDebug.trace(1, 
                               "AQjmsConnection:feedJMSException",
                               "Exception Listener found Null for jms connection " 
                               + this + ". Queue List " + queueSet + " Time Now: " + new Date());
    }
  }
  
  void addQueueToSet(String queue){
      try{
          // queueSet is a plain HashSet, so additions synchronize on the set itself.
          synchronized(queueSet){
              queueSet.add(queue);
          }
      }
      catch(Exception e ){}
  }

@Override
public Session createSession() throws JMSException {
  return createSession(false,Session.AUTO_ACKNOWLEDGE);
}

@Override
public Session createSession(int sessionMode) throws JMSException {
  // Transacted is true only for SESSION_TRANSACTED; the mode itself is passed on as the
  // acknowledge mode.
  return createSession(sessionMode==Session.SESSION_TRANSACTED,sessionMode);
}

@Override
public ConnectionConsumer createSharedConnectionConsumer(Topic topic, String subscriptionName, String messageSelector,
    ServerSessionPool sessionPool, int maxMessages) throws JMSException {
  AQjmsError.throwEx(102);
  return null;
}

@Override
public ConnectionConsumer createSharedDurableConnectionConsumer(Topic topic, String subscriptionName,
    String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
  AQjmsError.throwEx(102);
  return null;
}
}
