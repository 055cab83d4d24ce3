package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.JMSRuntimeException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAConnectionFactory;
import jakarta.jms.XAJMSContext;

import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * An XAConnectionFactory encapsulates a set of connection configuration
 *  information that is supplied by an administrator. It is used to create
 * an XAConnection. An XAConnectionFactory object is a JMS administered
 * object and supports concurrent use. Generally a client looks up an
 * XAConnectionFactory object in JNDI and then uses it to create a
 * connection.
 *
 * <p>Usage of this interface in this fashion is application server specific.
 * So for portable programs, these should be looked up using JNDI. The
 * application server administration tool may also be used to bind these
 * administered objects into JNDI. The lookup names to be used are application
 * server specific.
 *
 * @see AQjmsXAQueueConnection
 * @see AQjmsXATopicConnection
 */
public class AQjmsXAConnectionFactory extends AQjmsConnectionFactory
                                      implements XAConnectionFactory
{
  /**
   * Set only by the XADataSource constructors; when non-null it is tried after a JDBC connect
   * string and before a plain DataSource.
   */
  private XADataSource m_xaDS = null;
  /**
   * Passed on to every connection built from data_source, so that its XA sessions get their
   * XAResource from this factory.
   */
  private AQjmsXAResourceFactory m_xaresFactory = null;

  AQjmsXAConnectionFactory(String hostname, String oracle_sid,
                           int portno, String driver)
    throws JMSException  
    {
      super(hostname, oracle_sid, portno, driver);
    }

  AQjmsXAConnectionFactory( String jdbc_connect_str, Properties jdbc_props )
    throws JMSException  
    {
      super(jdbc_connect_str, jdbc_props);
    }

   AQjmsXAConnectionFactory (DataSource dsobj,
                             AQjmsXAResourceFactory xaresFactory)
    throws JMSException
    {
      super(dsobj);
      m_xaresFactory = xaresFactory;
    }

  AQjmsXAConnectionFactory (DataSource dsobj,
                            String jdbc_connect_str, Properties jdbc_props )
  throws JMSException  
    {
      super(dsobj, jdbc_connect_str, jdbc_props);
    }

  AQjmsXAConnectionFactory (String dsname,
                            AQjmsXAResourceFactory xaresFactory)
  throws JMSException  
    {
      super(dsname);
      m_xaresFactory = xaresFactory;
    }

  /**
   * Leaves every inherited connection setting unset, so connection creation outside WebLogic falls
   * through to m_xaDS.
   */
  AQjmsXAConnectionFactory(XADataSource xaDS)
  throws JMSException  
    {
      m_xaDS = xaDS;
    }

  /**
   * Looks the XADataSource up by name once, here, rather than on each connection request.
   */
  AQjmsXAConnectionFactory(String xaDSName) throws JMSException  
    {
      m_xaDS = (XADataSource) AQjmsUtil.lookupObject(xaDSName, XADataSource.class);

      AQjmsOracleDebug.trace(5, "AQjmsXAConnectionFactory - constructor",
                             "XA data source name: " + xaDSName);
    }

  public AQjmsXAConnectionFactory()
    {
    }

  /**
   * Create an  XAConnection Object.
   *
   * @return The newly created connection
   *
   * @exception JMSException	if unable to create XAConnection
   *
   */

  public XAConnection createXAConnection() throws JMSException
    {
      AQjmsOracleDebug.trace(5, "AQjmXAConnectionFactory.createXAConnection", "enter");

      XAConnection conn = null;

      // Inside WebLogic only a DataSource setup is accepted, even when a connect string or
      // XADataSource is also set.
      if (WebLogicHelper.runningInWLServer())
      {
         if (data_source == null)
           throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

         // Here 30 is the connection type passed to AQjmsXAConnection by the generic XAConnection
         // methods; the queue factory passes 10 for queue connections.
         conn = new AQjmsXAConnection(data_source, m_xaresFactory, null, null, 30);
      } else
      {

        // Order of preference outside WebLogic is connect string, then XADataSource, then
        // DataSource, then host, SID and port.
        if (jdbc_conn_str != null)
          conn = new AQjmsXAConnection(jdbc_conn_str, jdbc_info, 30);
        else if (m_xaDS != null)
          conn = new AQjmsXAConnection(m_xaDS, null, null, 30);
        else if (data_source != null)
          conn = new AQjmsXAConnection(data_source, m_xaresFactory, null, null, 30);
        else conn = new AQjmsXAConnection(hostname, oracle_sid, portno, null, null, jdbc_driver, 30);
      }

      ((AQjmsXAConnection)conn).setCompliant(compliant);

      AQjmsOracleDebug.trace(5, "AQjmXAConnectionFactory.createXAConnection",
                             "XAConnection created successfully");

      return conn;
    }

/**
 * Create an  XAConnection Object.
 *
 * @param userName   the caller's user name
 *
 * @param password	 the caller's password
 *
 * @return The newly created connection
 *
 * @exception JMSException		if unable to create XAConnection
 *
 */

public XAConnection createXAConnection(String userName, String password)
    throws JMSException
    {
      AQjmsOracleDebug.trace(5, "AQjmsXAConnectionFactory.createXAConnection", "with user/pwd");

      XAConnection conn = null;

      if (WebLogicHelper.runningInWLServer())
      {
         if (data_source == null)
           throw new UnsupportedOperationException("WebLogic server side components must use AQ JMS datasource configuration");

         conn = new AQjmsXAConnection(data_source, m_xaresFactory, userName, password, 30);
      } else
      {
        Properties new_info = null;

        if (jdbc_conn_str != null)
        {
          if (jdbc_info != null)
          {
            // With no credentials the configured properties are used as they are; any credential
            // means a copy is taken, so the shared jdbc_info keeps its own user and password.
            if (userName == null && password == null)
              new_info = jdbc_info;
            else
            {
             new_info = (Properties)jdbc_info.clone();
             // A single null argument removes the stored value from the copy.
             if ( userName != null ) new_info.put("user", userName); else new_info.remove("user");
             if ( password != null ) new_info.put("password", password); else new_info.remove("password");
            }
            conn = new AQjmsXAConnection(jdbc_conn_str,
                                                             new_info, 30);
          } else conn =
                        new AQjmsXAConnection(jdbc_conn_str, userName, password, 30);
        } else if (m_xaDS != null)
          conn = new AQjmsXAConnection(m_xaDS, userName, password, 30);
        else if (data_source != null)
          conn = new AQjmsXAConnection(data_source, m_xaresFactory, userName, password, 30);
        else conn =
                    new AQjmsXAConnection(hostname, oracle_sid, portno, userName, password, jdbc_driver, 30);
      }

      ((AQjmsXAConnection)conn).setCompliant(compliant);

      AQjmsOracleDebug.trace(5, "AQjmsXAConnectionFactory.createXAConnection w/username/password",
                             "XAConnection created successfully");

      return conn;
    }

@Override
public XAJMSContext createXAContext() {
	// No XAJMSContext is ever returned: the error is raised as a runtime exception.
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
