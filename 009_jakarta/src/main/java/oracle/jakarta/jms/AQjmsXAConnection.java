/*
 * Opens an XA JMS connection whose sessions can join distributed transactions. Each constructor
 * calls the superclass, builds an AQjmsDBConnMgr from a host/SID/port, a URL with properties or
 * credentials, a DataSource or an XADataSource, and then calls initialize(type). All three session
 * factories follow one pattern: reject a closed connection, check the connection type where
 * needed, borrow a database connection from connMgr, set the connection ID from the first one, and
 * wrap it in an AQjmsXASession. A connection borrowed for a session that was not built is closed
 * again.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAQueueConnection;
import jakarta.jms.XAQueueSession;
import jakarta.jms.XASession;
import jakarta.jms.XATopicConnection;
import jakarta.jms.XATopicSession;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * XAConnection, XAQueueConnection, XATopicConnection
 */
public class AQjmsXAConnection extends AQjmsConnection
  implements XAConnection,
  XAQueueConnection,
  XATopicConnection
{
  private XADataSource m_xaDS;
  /**
   * Set only by the DataSource constructor. The other constructors leave it null, and that null is
   * passed to every session.
   */
  private AQjmsXAResourceFactory m_xaresFactory;

  AQjmsXAConnection(String hostname,
                    String oracle_sid, int portno,
                    String username, String password,
                    String jdbc_driver, int type)
    throws JMSException
  {
    super();

    connMgr = new AQjmsDBConnMgr(hostname, oracle_sid, portno, username,
                            password, jdbc_driver, true);
    initialize(type);

  }


  // Creates JMS Connection
  AQjmsXAConnection(String url, Properties info, int type) throws JMSException
  {
    super();

    connMgr = new AQjmsDBConnMgr(url, info, true);
    initialize(type);

  }

  // Creates JMS Connection
  AQjmsXAConnection(String url, 
                    String username,
                    String password,
                    int type) throws JMSException
  {
    super();

    connMgr = new AQjmsDBConnMgr(url, username, password, true);
    initialize(type);

  }


  AQjmsXAConnection(DataSource ds, 
		    AQjmsXAResourceFactory xaresFactory,
                    String user,
                    String password,
                    int type)
    throws JMSException
  {
    super();

    connMgr = new AQjmsDBConnMgr(ds, user, password);
    m_xaresFactory = xaresFactory;
    initialize(type);
  }

  AQjmsXAConnection(XADataSource xaDS,
                    String user,
                    String password,
                    int type)
    throws JMSException
  {
    super();

    connMgr = new AQjmsDBConnMgr(xaDS, user, password);
    initialize(type);
  }
 

  /**
   * <p> Creates an XASession </p>
   *
   * @return     the JMS XASession
   * */
  public synchronized jakarta.jms.XASession createXASession()
    throws JMSException
  {
    XASession xaSess = null;
    AQjmsGeneralDBConnection genConn = null;

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXASession","enter");
    if (isClosed())
      AQjmsError.throwIllegalStateEx(114, null);

    // The borrowed connection becomes the session's own; if construction fails, the finally block
    // closes it.
    genConn = connMgr.getConnection(false);
    try
    {
      Connection dbConn = genConn.getDBConnection();
      // The connection ID is set once, from the first session's database connection.
      if (connection_id == null)
        this.setConnectionID(dbConn);

      // Type code 30 marks a general session. There is no conn_type check here, so queue, topic
      // and general connections can all create one.
      xaSess =
        new AQjmsXASession(this, 
                       30,
                       genConn,
		       m_xaresFactory);

    }
    catch (JMSException ex)
    {
      AQjmsOracleDebug.traceEx
        (1, "AQjmsXAConnection.createXASession", ex);
      throw ex;
    }
    finally
    {
      try
      {
      // Only JMSException is caught and rethrown, but the finally block also runs on runtime
      // errors. It closes the unused connection and ignores any failure to close it.
      if ((xaSess == null) && (genConn != null))
        genConn.close();
      } catch (Exception e) {}
    }

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXASession","exit");
    return xaSess;
  }

  /**
   * <p> Creates an XAQueueSession</p>
   *
   * @return     the JMS XAQueueSession
   * */
  public synchronized jakarta.jms.XAQueueSession createXAQueueSession()
    throws JMSException
  {
    XAQueueSession xaQueueSess = null;
    AQjmsGeneralDBConnection genConn = null;

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXAQueueSession","enter");
    if (isClosed())
      AQjmsError.throwIllegalStateEx(114, null);

    // Queue sessions need conn_type 10. Error 107 names the actual kind: 20 as XATopicConnection,
    // anything else as XAConnection.
    if (conn_type != 10)
      AQjmsError.throwEx(107,
                         (conn_type == 20) ?
                         "XATopicConnection" : "XAConnection");

    genConn = connMgr.getConnection(false);
    try
    {
      Connection dbConn = genConn.getDBConnection();
      if (connection_id == null)
        this.setConnectionID(dbConn);

      xaQueueSess =
        new AQjmsXASession(this, 
                       10,
                       genConn,
		       m_xaresFactory);

    }
    catch (JMSException ex)
    {
      AQjmsOracleDebug.traceEx
        (1, "AQjmsXAConnection.createXAQueueSession", ex);
      throw ex;
    }
    finally
    {
      try
      {
      // Same cleanup as in createXASession: the connection is closed only when no session took it
      // over.
      if ((xaQueueSess == null) && (genConn != null))
        genConn.close();
      } catch (Exception e) {}
    }

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXAQueueSession","exit");
    return xaQueueSess;
  }

  /**
   * <p> Creates an XATopicSession</p>
   *
   * @return     the JMS XATopicSession
   * */
  public synchronized jakarta.jms.XATopicSession createXATopicSession()
    throws JMSException
  {
    XATopicSession xaTopicSess = null;
    AQjmsGeneralDBConnection genConn = null;

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXATopicSession","enter");
    if (isClosed())
      AQjmsError.throwIllegalStateEx(114, null);

    // Topic sessions need conn_type 20. A value of 10 is reported as XAQueueConnection, anything
    // else as XAConnection.
    if (conn_type != 20)
      AQjmsError.throwEx(107,
                         (conn_type == 10) ?
                         "XAQueueConnection" : "XAConnection");

    genConn = connMgr.getConnection(false);
    try
    {
      Connection dbConn = genConn.getDBConnection();
      if (connection_id == null)
        this.setConnectionID(dbConn);

      xaTopicSess =
        new AQjmsXASession(this, 
                       20,
                       genConn,
		       m_xaresFactory);

    }
    catch (JMSException ex)
    {
      AQjmsOracleDebug.traceEx
        (1, "AQjmsXAConnection.createXATopicSession", ex);
      throw ex;
    }
    finally
    {
      try
      {
      if ((xaTopicSess == null) && (genConn != null))
        genConn.close();
      } catch (Exception e) {}
    }

    AQjmsOracleDebug.trace(5, "AQjmsXAConnection:createXATopicSession","exit");
    return xaTopicSess;
  }
}
