package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueConnectionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
*  Implementation of abstract base JMS class <code>QueueConnectionFactory<code>
*
*  <p> A client uses connection factories to create connections to AQ.
*  The Oracle instance used by the connection factory is determined
*  through the constructor.
* </p>
*/
public class AQjmsQueueConnectionFactory 
extends AQjmsConnectionFactory implements QueueConnectionFactory, Serializable
{
  /**
  * Creates a queue connection factory
  */
   AQjmsQueueConnectionFactory(String hostname, 
                               String oracle_sid, 
                               int    portno, 
                               String driver)
   throws JMSException
   {
     // Initialize the state of Queue Connection Factory
     this.hostname = hostname;
     this.oracle_sid = oracle_sid;
     this.portno = portno;
     this.data_source = null;

     // A null driver defaults to "thin". Names match without regard to case and are stored in
     // lower case. An unknown name raises error 135.
     if (driver != null)
     {
       if (driver.equalsIgnoreCase("thin"))
          jdbc_driver = "thin";
       else if (driver.equalsIgnoreCase("oci8"))
          jdbc_driver = "oci8";
       else if (driver.equalsIgnoreCase("oci"))
          jdbc_driver = "oci";
       else
         AQjmsError.throwEx(135, driver);
     }
     else
        jdbc_driver = "thin";

     // With no URL and no data source, connections are built from host, SID and port.
     jdbc_conn_str = null;
     jdbc_info = null;
   }

   /**
    * create queue connection factory with jdbc url and properties
    */
   AQjmsQueueConnectionFactory(String jdbc_connect_str, 
                                      Properties jdbc_props)
   throws JMSException
   {
     hostname      = null;
     oracle_sid    = null;
     portno        = 0;
     jdbc_driver   = null;
     data_source   = null;

     // No driver name is stored here; the URL alone selects the connection path.
     jdbc_conn_str = jdbc_connect_str;
     jdbc_info     = jdbc_props;
   }

   /**
    * container managed connection factory 
    */
   AQjmsQueueConnectionFactory(DataSource dsobj)
   throws JMSException
   {
     hostname = null;
     oracle_sid = null;
     portno = 0;
     jdbc_driver = null;
     jdbc_conn_str = null;
     jdbc_info = null;
     data_source = dsobj;

     AQjmsOracleDebug.trace(5, "AQjmsQueueConnectionFactory - constructor",
      "data source object: "+ dsobj);
   }

   /**
    * When both a data source and a URL are set, createQueueConnection prefers the URL outside
    * WebLogic. createQueueConnectionInternal prefers the data source.
    */
   AQjmsQueueConnectionFactory(DataSource dsobj, String jdbc_connect_str, 
                               Properties jdbc_props)
   throws JMSException
   {
     hostname = null;
     oracle_sid = null;
     portno = 0;
     jdbc_driver = null;
     data_source = dsobj;
     jdbc_conn_str = jdbc_connect_str;
     jdbc_info = jdbc_props;
   }

   AQjmsQueueConnectionFactory(String dsname)
   throws JMSException
   {
     hostname = null;
     oracle_sid = null;
     portno = 0;
     jdbc_driver = null;
     jdbc_conn_str = null;
     jdbc_info = null;
     // The name is resolved once, here. Later changes to the binding do not affect this factory.
     data_source = 
        (DataSource)AQjmsUtil.lookupObject(dsname, DataSource.class);
     AQjmsOracleDebug.trace(5, "AQjmsQueueConnectionFactory - constructor",
      "data source name: "+ dsname);
   }

  /**
   * No field is set here. A factory made this way falls through to the host/SID path with null
   * host, null SID and port 0, unless fields are filled in later.
   */
  public AQjmsQueueConnectionFactory() { }

/**
* Creates a queue connection with the default user identity. When running
* inside a WebLogic server JVM, the factory must be configured with a
* data source.
*
* @return a queue connection to the Message Broker.
*
* @exception JMSException              if the JMS provider fails to create
*                                      a connection backend.
*  @exception UnsupportedOperationException  in a WebLogic server JVM when
*                                      no data source is configured
* @see                                 AQjmsConnectionFactory#createQueueConnection
*/
public QueueConnection createQueueConnection() 
throws JMSException
{
  QueueConnection queue_conn = null;

  // if we are running in a WebLogic server JVM, WLS must provide JDBC
  // connection.

  if (WebLogicHelper.runningInWLServer())
  {
     // On the server side only a data source is accepted. URL and host settings are ignored there.
     if (data_source == null)
       // no connection info available on the server side - WL error
       throw new UnsupportedOperationException(
               "WebLogic server side components must use AQ JMS datasource configuration");

     queue_conn =  new AQjmsConnection(data_source, 
                                       null, null, 
                                       10);
  } // if runningInWLServer
  else // not running on WL server - using client connection config
  {
    // Client precedence is: JDBC URL first, then the data source, then host/SID/port.
    if (jdbc_conn_str != null)
    {
       queue_conn = new AQjmsConnection(jdbc_conn_str, jdbc_info,
                                        10);
    }
    else if (data_source != null)
    {
       queue_conn = new AQjmsConnection(data_source, 
                                        null, null, 
                                        10);
    }
    else
    {
       queue_conn = new AQjmsConnection(hostname, oracle_sid, portno,
                                        null, null, jdbc_driver, 
                                        10);
    }
  } // if not runningInWLServer

  ((AQjmsConnection)queue_conn).setCompliant(compliant);
  return queue_conn;
}

/**
 * There is no WebLogic check here, and the data source wins over the URL, unlike
 * createQueueConnection.
 */
public QueueConnection createQueueConnectionInternal() 
throws JMSException
{
  QueueConnection queue_conn = null;

    if (data_source != null)
    {
       queue_conn = new AQjmsConnection(data_source, 
                                        null, null, 
                                        10);
    }
    else if (jdbc_conn_str != null)
    {
       queue_conn = new AQjmsConnection(jdbc_conn_str, jdbc_info,
                                        10);
    }
    else
    {
       queue_conn = new AQjmsConnection(hostname, oracle_sid, portno,
                                        null, null, jdbc_driver, 
                                        10);
    }

  ((AQjmsConnection)queue_conn).setCompliant(compliant);
  return queue_conn;
}

/**
* Creates a queue connection with the specified user identity. If
* user name and password are null, default identity is used. When running
* inside a WebLogic server JVM, the factory must be configured with a
* data source.
*
* @param userName                the caller's name
*
* @param password                the caller's password
*
* @return a queue connection to the Message Broker
*
* @see                  AQjmsConnectionFactory#createQueueConnection
*/
public QueueConnection createQueueConnection(String userName, String password)
throws JMSException 
{
  QueueConnection queue_conn = null;

  if (WebLogicHelper.runningInWLServer())
  {
     if (data_source == null)
       // no connection info available on the server side - WL error
       throw new UnsupportedOperationException(
               "WebLogic server side components must use AQ JMS datasource configuration");

      queue_conn = new AQjmsConnection(data_source,
                                         userName, password, 
                                         10);
  } //if runningInWLServer
  else // not running on WebLogic server
  {
    Properties new_info = null;

    if (jdbc_conn_str != null)
    {
      if (jdbc_info != null) // there may be extra properties
      {
        // With no credentials given, the factory's properties are passed unchanged. Otherwise a
        // copy is used, so user and password never end up in the shared jdbc_info.
        if (userName == null && password == null) 
          new_info = jdbc_info;
        else 
        {
          new_info = (Properties)jdbc_info.clone();
          new_info.put("user", userName);
          new_info.put("password", password);
        }
        queue_conn = new AQjmsConnection(jdbc_conn_str, new_info,
                                         10);
      }
      else // jdbc_info is null - use only user/passwd
        queue_conn = new AQjmsConnection(jdbc_conn_str, userName, password,
                                         10);
    }
    else if (data_source != null)
       queue_conn = new AQjmsConnection(data_source,
                                        userName, password, 
                                        10);
    else
      queue_conn = new AQjmsConnection(hostname, oracle_sid, portno,
                                         userName, password, jdbc_driver, 
                                         10);
  } //  runningInWLServer

  ((AQjmsConnection)queue_conn).setCompliant(compliant);
  return queue_conn;
}

public static QueueConnection createQueueConnection(
       Connection jdbcConnection)
       throws JMSException
{
  QueueConnection queue_conn = null;

  // Compliance is not set here, so the connection keeps its own default rather than any factory
  // flag.
  queue_conn = new AQjmsConnection(jdbcConnection,
                                   10);
  return queue_conn;
}

public static QueueConnection createQueueConnection(
       Connection jdbcConnection,
       boolean isCompliant)
       throws JMSException
{
  QueueConnection queue_conn = null;

  queue_conn = new AQjmsConnection(jdbcConnection,
                                   10);
  ((AQjmsConnection)queue_conn).setCompliant(isCompliant);
  return queue_conn;
}

public static QueueConnection createQueueConnection(
       OracleOCIConnectionPool connectionPool)
       throws JMSException
{
  QueueConnection queue_conn = null;

  queue_conn = new AQjmsConnection(connectionPool,
                                   10);
  return queue_conn;
}


public static QueueConnection createQueueConnection(
       OracleOCIConnectionPool connectionPool,
       boolean isCompliant)
       throws JMSException
{
  QueueConnection queue_conn = null;

  queue_conn = new AQjmsConnection(connectionPool,
                                   10);
  ((AQjmsConnection)queue_conn).setCompliant(isCompliant);
  return queue_conn;
}

/**
 * gets the compliance flag that shows whether strong compliance to 
 * jms spec should be maintained
 */

boolean getCompliant() 
{
  return compliant;
}

/**
 * sets the <compliant> flag based on the value passed in.
 */
void setCompliant(boolean toSet) 
{
  // This affects only connections created after the call. Existing connections keep the value they
  // were given.
  compliant = toSet;

  AQjmsOracleDebug.trace(4, "AQjmsQueueConnectionFactory.setCompliant", 
                         "Current <compliant> is set to:" + toSet);
}

}
