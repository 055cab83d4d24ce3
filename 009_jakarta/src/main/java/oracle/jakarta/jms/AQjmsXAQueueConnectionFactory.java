package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.JMSRuntimeException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAJMSContext;
import jakarta.jms.XAQueueConnection;
import jakarta.jms.XAQueueConnectionFactory;

import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * An XAQueueConnectionFactory encapsulates a set of connection configuration
 *  information that is supplied by the administrator. It is used to create
 * an XAQueueConnection. An XAQueueConnectionFactory object is a JMS administered
 * object and supports concurrent use. Generally a client looks up an
 * XAQueueConnectionFactory object in JNDI and then uses it to create a
 * connection.
 *
 * Usage of this interface in this fashion is application server specific.
 * So for portable programs, these should be looked up using JNDI. 
 * The application server administration tool may also be used to bind these
 * administered objects into JNDI. The lookup names to be used are application
 * server specific.
 *
 * @see AQjmsXAQueueConnection
 */
public class AQjmsXAQueueConnectionFactory extends AQjmsQueueConnectionFactory
                                           implements XAQueueConnectionFactory
{
  /**
   * Set only by the XADataSource constructors; chosen after a connect string and before a plain
   * DataSource.
   */
  private XADataSource m_xaDS = null;
  private AQjmsXAResourceFactory m_xaresFactory = null;
 
   AQjmsXAQueueConnectionFactory(String hostname, String oracle_sid,
                                 int portno, String driver)
    throws JMSException
    {
      super(hostname, oracle_sid, portno, driver);
    }

   AQjmsXAQueueConnectionFactory(String jdbc_connect_str, Properties jdbc_props)
    throws JMSException
    {
      super(jdbc_connect_str, jdbc_props);
    }

  AQjmsXAQueueConnectionFactory(DataSource dsobj, AQjmsXAResourceFactory xaresFactory)
    throws JMSException
    {
      super(dsobj);
      m_xaresFactory = xaresFactory;
    }

   AQjmsXAQueueConnectionFactory (DataSource dsobj, String jdbc_connect_str,
                                  Properties jdbc_props )
    throws JMSException
    {
      super(dsobj, jdbc_connect_str, jdbc_props);
    }

  AQjmsXAQueueConnectionFactory (String dsname, AQjmsXAResourceFactory xaresFactory)
    throws JMSException
    {
      super(dsname);

      m_xaresFactory = xaresFactory;
    }

  /**
   * The trace label names the generic factory class even though this is the queue factory.
   */
  AQjmsXAQueueConnectionFactory(String xaDSName) throws JMSException
    {
      m_xaDS = (XADataSource) AQjmsUtil.lookupObject(xaDSName, XADataSource.class);

      AQjmsOracleDebug.trace(5, "AQjmsXAConnectionFactory - constructor",
                             "XA data source name: " + xaDSName);
    }

  AQjmsXAQueueConnectionFactory(XADataSource xaDS)
    throws JMSException
    {
      m_xaDS = xaDS;
    }

  public AQjmsXAQueueConnectionFactory()
    {
    }

  /**
   * Create an  XAQueueConnection Object.
   *
   * @return The newly created connection
   *
   * @exception JMSException	if unable to create XAQueueConnection
   *
   */

  public XAQueueConnection createXAQueueConnection() throws JMSException
  {
    XAQueueConnection qconn = null;


    AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAQueueConnection", "enter");

    // Type 10 marks a queue connection; the generic createXAConnection methods below pass 30.
    qconn = (XAQueueConnection)createAllXAConnection(10);

    AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAQueueConnection",
                           "XAQueueConnection created successfully");

    return qconn;
  }

  /**
   * Create an  XAQueueConnection Object.
   *
   * @param userName a username identifying the caller
   *
   * @param password a password identifying the caller
   *
   * @return The newly created connection
   *
   * @exception JMSException	if unable to create XAQueueConnection
   *
   */

  public XAQueueConnection createXAQueueConnection(String username,
                                                   String password)
    throws JMSException
    {
      XAQueueConnection qconn = null;
      Properties new_info = null;

      AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAQueueConnection w/username/password",
                             "enter");

      qconn = (XAQueueConnection)createAllXAConnection(10,
                                                       username, password);

      AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAQueueConnection w/username/password",
                             "XAQueueConnection created successfully");

      return qconn;
    }

   /**
   * Create an  XAConnection Object.
   *
   * @return The newly created connection
   *
   * @exception JMSException		if unable to create XAConnection
   */

   public XAConnection createXAConnection() throws JMSException
    {
      XAConnection conn = null;


      AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAConnection", "enter");

      conn = (XAConnection)createAllXAConnection(30);

      AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAConnection",
                             "XAConnection created successfully");

      return conn;
    }

  /**
   * Create an  XAConnection Object.
   *
   * @param username a username identifying the caller
   *
   * @param password a password identifying the caller
   *
   * @return The newly created connection
   *
   * @exception JMSException
   */

  public XAConnection createXAConnection(String username, String password)
    throws JMSException
    {
      XAConnection conn = null;
      Properties new_info = null;

      AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAConnection w/username/password",
                             "enter");

      conn = (XAConnection)createAllXAConnection(30,
                                                 username, password);

      AQjmsOracleDebug.trace(5, "AQjmsXAQueueConnectionFactory.createXAConnection w/username/password",
                             "XAConnection created successfully");

      return conn;
    }
  
    /**
     * Shared by all four create methods so that the source selection logic lives in one place.
     * Inside WebLogic a DataSource is required; otherwise the connect string, XADataSource,
     * DataSource and host settings are tried in that order.
     */
    private AQjmsXAConnection createAllXAConnection(int connType) throws JMSException
    {
      AQjmsXAConnection conn = null;

      if (WebLogicHelper.runningInWLServer())
      {
         if (data_source == null)
           throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

         conn = new AQjmsXAConnection(data_source, m_xaresFactory, null, null, connType);
      } else
      {
        if (jdbc_conn_str != null)
          conn = new AQjmsXAConnection(jdbc_conn_str, jdbc_info, connType);
        else if (m_xaDS != null)
          conn = new AQjmsXAConnection(m_xaDS, null, null, connType);
        else if (data_source != null)
          conn = new AQjmsXAConnection(data_source, m_xaresFactory, null, null, connType);
        else conn = new AQjmsXAConnection(hostname, oracle_sid, portno, null, null, jdbc_driver, connType);
      }

      conn.setCompliant(compliant);

      return conn;
    }

    private AQjmsXAConnection createAllXAConnection(int connType, 
                                              String username, String password)
      throws JMSException
    {
      AQjmsXAConnection conn = null;

      if (WebLogicHelper.runningInWLServer())
      {
         if (data_source == null)
           throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

         conn = new AQjmsXAConnection(data_source, m_xaresFactory, username, password, connType);
      } else
      {
        Properties new_info = null;

        if (jdbc_conn_str != null)
        {
          if (jdbc_info != null)
          {
            // When either credential is given, the shared properties are cloned before the user
            // and password are overwritten, so other callers never see them. A null value
            // removes the stored one from the copy.
            if (username == null && password == null)
              new_info = jdbc_info;
            else
            {
              new_info = (Properties)jdbc_info.clone();
              if ( username != null ) new_info.put("user", username); else new_info.remove("user");
              if ( password != null ) new_info.put("password", password); else new_info.remove("password");
            }
            // Reached only when jdbc_info is non-null; otherwise the username and password go
            // straight to the connection.
            conn = new AQjmsXAConnection(jdbc_conn_str, new_info, connType);
          }
          else conn = new AQjmsXAConnection(jdbc_conn_str, username, password, connType);
        }
        else if (m_xaDS != null)
          conn = new AQjmsXAConnection(m_xaDS, username, password, connType);
        else if (data_source != null)
          conn = new AQjmsXAConnection(data_source, m_xaresFactory, username, password, connType);
        else
          conn = new AQjmsXAConnection(hostname, oracle_sid, portno, username, password, jdbc_driver, connType);
      }

      conn.setCompliant(compliant);

      return conn;
    }

  @Override
  public XAJMSContext createXAContext() {
		try {
			AQjmsError.throwEx(102);
		} catch (JMSException e) {
			throw new JMSRuntimeException(e.getMessage(), e.getErrorCode(), e);
		}
		return null;
  }

  @Override
  public XAJMSContext createXAContext(String username, String password) {
		try {
			AQjmsError.throwEx(102);
		} catch (JMSException e) {
			throw new JMSRuntimeException(e.getMessage(), e.getErrorCode(), e);
		}
		return null;
  }

}
