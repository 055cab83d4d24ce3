package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.TopicConnection;
import jakarta.jms.TopicConnectionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
*  Implementation of abstract base JMS class <code>TopicConnectionFactory<code>
*
*  <p> A client uses connection factories to create connections to AQ.
*  The Oracle instance used by the connection factory is determined
*  through the constructor.
* </p>
*/
public class AQjmsTopicConnectionFactory 
extends AQjmsConnectionFactory implements TopicConnectionFactory, Serializable
{
  /**
  * Creates a topic connection factory
  */
   AQjmsTopicConnectionFactory(String hostname, 
                               String oracle_sid, 
                               int    portno, 
                               String driver)
   throws JMSException
   {
     // Initialize the state of Topic Connection Factory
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
    * create topic connection factory with jdbc url and properties
    */
   AQjmsTopicConnectionFactory(String jdbc_connect_str, 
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
   AQjmsTopicConnectionFactory(DataSource dsobj)
   throws JMSException
   {
     hostname = null;
     oracle_sid = null;
     portno = 0;
     jdbc_driver = null;
     jdbc_conn_str = null;
     jdbc_info = null;
     data_source = dsobj;

     AQjmsOracleDebug.trace(5, "AQjmsTopicConnectionFactory - constructor",
      "data source object: "+ dsobj);
   }

   /**
    * When both a data source and a URL are set, createTopicConnection prefers the URL outside
    * WebLogic. createTopicConnectionInternal prefers the data source.
    */
   AQjmsTopicConnectionFactory(DataSource dsobj, String jdbc_connect_str, 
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

   AQjmsTopicConnectionFactory(String dsname)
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
     AQjmsOracleDebug.trace(5, "AQjmsTopicConnectionFactory - constructor",
      "data source name: "+ dsname);
   }

  /**
   * No field is set here. A factory made this way falls through to the host/SID path with null
   * host, null SID and port 0, unless fields are filled in later.
   */
  public AQjmsTopicConnectionFactory() { }

/**
* Creates a topic connection with the default user identity. When running
* inside a WebLogic server JVM, the factory must be configured with a
* data source.
*
* @return a topic connection to the Message Broker.
*
* @exception JMSException              if the JMS provider fails to create
*                                      a connection backend.
*  @exception UnsupportedOperationException  in a WebLogic server JVM when
*                                      no data source is configured
* @see                                 AQjmsConnectionFactory#createTopicConnection
*/
public TopicConnection createTopicConnection() 
throws JMSException
{
  TopicConnection topic_conn = null;

  // if we are running in a WebLogic server JVM, WLS must provide JDBC
  // connection.

  if (WebLogicHelper.runningInWLServer())
  {
     // On the server side only a data source is accepted. URL and host settings are ignored there.
     if (data_source == null)
       // no connection info available on the server side - WL error
       throw new UnsupportedOperationException(
               "WebLogic server side components must use AQ JMS datasource configuration");

     topic_conn =  new AQjmsConnection(data_source, 
                                       null, null, 
                                       20);
  } // if runningInWLServer
  else // not running on WL server - using client connection config
  {
    // Client precedence is: JDBC URL first, then the data source, then host/SID/port.
    if (jdbc_conn_str != null)
    {
       topic_conn = new AQjmsConnection(jdbc_conn_str, jdbc_info,
                                        20);
    }
    else if (data_source != null)
    {
       topic_conn = new AQjmsConnection(data_source, 
                                        null, null, 
                                        20);
    }
    else
    {
       topic_conn = new AQjmsConnection(hostname, oracle_sid, portno,
                                        null, null, jdbc_driver, 
                                        20);
    }
  } // if not runningInWLServer

  ((AQjmsConnection)topic_conn).setCompliant(compliant);
  return topic_conn;
}

/**
 * There is no WebLogic check here, and the data source wins over the URL, unlike
 * createTopicConnection.
 */
public TopicConnection createTopicConnectionInternal() 
throws JMSException
{
  TopicConnection topic_conn = null;

    if (data_source != null)
    {
       topic_conn = new AQjmsConnection(data_source, 
                                        null, null, 
                                        20);
    }
    else if (jdbc_conn_str != null)
    {
       topic_conn = new AQjmsConnection(jdbc_conn_str, jdbc_info,
                                        20);
    }
    else
    {
       topic_conn = new AQjmsConnection(hostname, oracle_sid, portno,
                                        null, null, jdbc_driver, 
                                        20);
    }

  ((AQjmsConnection)topic_conn).setCompliant(compliant);
  return topic_conn;
}

/**
* Creates a topic connection with the specified user identity. If
* user name and password are null, default identity is used. When running
* inside a WebLogic server JVM, the factory must be configured with a
* data source.
*
* @param userName                the caller's name
*
* @param password                the caller's password
*
* @return a topic connection to the Message Broker
*
* @see                  AQjmsConnectionFactory#createTopicConnection
*/
public TopicConnection createTopicConnection(String userName, String password)
throws JMSException 
{
  TopicConnection topic_conn = null;

  if (WebLogicHelper.runningInWLServer())
  {
     if (data_source == null)
       // no connection info available on the server side - WL error
       throw new UnsupportedOperationException(
               "WebLogic server side components must use AQ JMS datasource configuration");

      topic_conn = new AQjmsConnection(data_source,
                                         userName, password, 
                                         20);
  } //if runningInWLServer
  else // not running on WebLogic server
  {
    Properties new_info = null;

    if (jdbc_conn_str != null)
    {
      if (jdbc_info != null) // there may be extra properties
      {
        // With no credentials given, the factory's properties are passed unchanged. Otherwise a
        // copy is used, so user and password never end up in the shared jdbc_info. A single
        // null argument removes the stored value from the copy.
        if (userName == null && password == null) 
          new_info = jdbc_info;
        else 
        {
          new_info = (Properties)jdbc_info.clone();
          if ( userName != null ) new_info.put("user", userName); else new_info.remove("user");
          if ( password != null ) new_info.put("password", password); else new_info.remove("password");
        }
        topic_conn = new AQjmsConnection(jdbc_conn_str, new_info,
                                         20);
      }
      else // jdbc_info is null - use only user/passwd
        topic_conn = new AQjmsConnection(jdbc_conn_str, userName, password,
                                         20);
    }
    else if (data_source != null)
       topic_conn = new AQjmsConnection(data_source,
                                        userName, password, 
                                        20);
    else
      topic_conn = new AQjmsConnection(hostname, oracle_sid, portno,
                                         userName, password, jdbc_driver, 
                                         20);
  } //  runningInWLServer

  ((AQjmsConnection)topic_conn).setCompliant(compliant);
  return topic_conn;
}

public static TopicConnection createTopicConnection(
       Connection jdbcConnection)
       throws JMSException
{
  TopicConnection topic_conn = null;

  // Compliance is not set here, so the connection keeps its own default rather than any factory
  // flag.
  topic_conn = new AQjmsConnection(jdbcConnection,
                                   20);
  return topic_conn;
}

public static TopicConnection createTopicConnection(
       Connection jdbcConnection,
       boolean isCompliant)
       throws JMSException
{
  TopicConnection topic_conn = null;

  topic_conn = new AQjmsConnection(jdbcConnection,
                                   20);
  ((AQjmsConnection)topic_conn).setCompliant(isCompliant);
  return topic_conn;
}

public static TopicConnection createTopicConnection(
       OracleOCIConnectionPool connectionPool)
       throws JMSException
{
  TopicConnection topic_conn = null;

  topic_conn = new AQjmsConnection(connectionPool,
                                   20);
  return topic_conn;
}


public static TopicConnection createTopicConnection(
       OracleOCIConnectionPool connectionPool,
       boolean isCompliant)
       throws JMSException
{
  TopicConnection topic_conn = null;

  topic_conn = new AQjmsConnection(connectionPool,
                                   20);
  ((AQjmsConnection)topic_conn).setCompliant(isCompliant);
  return topic_conn;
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

  AQjmsOracleDebug.trace(4, "AQjmsTopicConnectionFactory.setCompliant", 
                         "Current <compliant> is set to:" + toSet);
}

}
