package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueConnectionFactory;

import java.io.Serializable;
import java.util.Properties;

import javax.sql.DataSource;

/**
*  Implementation of abstract base JMS class <code>QueueConnectionFactory<code>
*
*  <p> A client uses connection factories to create connections to AQ.
*  The Oracle instance used by the connection factory is determined
*  through the constructor, as for AQjmsConnectionFactory.
* </p>
*/
public class AQjmsQueueConnectionFactory 
extends AQjmsConnectionFactory implements QueueConnectionFactory, Serializable
{
   /**
    * Package-private, like the other constructors that take connection settings; each passes its
    * arguments unchanged to AQjmsConnectionFactory.
    */
   AQjmsQueueConnectionFactory(String hostname, String oracle_sid, int portno, String driver)
   throws JMSException
   {
     super(hostname, oracle_sid, portno, driver);
   }

   AQjmsQueueConnectionFactory(String jdbc_connect_str, Properties jdbc_props)
   throws JMSException
   {
     super(jdbc_connect_str, jdbc_props);
   }

   AQjmsQueueConnectionFactory(DataSource dsobj)
   throws JMSException
   {
     super(dsobj);
   }

   AQjmsQueueConnectionFactory(DataSource dsobj, String jdbc_connect_str, Properties jdbc_props)
   throws JMSException
   {
     super(dsobj, jdbc_connect_str, jdbc_props);
   }

   AQjmsQueueConnectionFactory(String dsname)
   throws JMSException
   {
     super(dsname);
   }

  /**
   * The only public constructor, so code outside the package can create a factory only without
   * connection settings.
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
* @see                                 AQjmsConnectionFactory#createConnection
*/
public QueueConnection createQueueConnection() 
throws JMSException
{
  // 10 is the queue type, as for the session types of AQjmsSession. The cast relies on the
  // connection made for it implementing QueueConnection.
  return (QueueConnection) createConnection(10);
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
* @see                  AQjmsConnectionFactory#createConnection
*/
public QueueConnection createQueueConnection(String userName, String password)
throws JMSException 
{
  return (QueueConnection) createConnection(userName, password, 10);
}
}
