package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.JMSRuntimeException;
import jakarta.jms.XAConnection;
import jakarta.jms.XAJMSContext;
import jakarta.jms.XATopicConnection;
import jakarta.jms.XATopicConnectionFactory;

import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * Factory for XA topic connections. Only one source is used per connection: inside WebLogic the
 * DataSource is required, otherwise the JDBC connect string wins, then the XADataSource, then the
 * DataSource, then host/SID/port.
 */
public class AQjmsXATopicConnectionFactory 
       extends AQjmsTopicConnectionFactory
       implements XATopicConnectionFactory
{
   private XADataSource m_xaDS = null;
   private AQjmsXAResourceFactory m_xaresFactory = null;

   // AQjmsXATopicConnectionFactory created with a datasource
   // name, oci8 driver, thin driver, or datasource
   // name, xa resource factory
   //
   // When an XAResource factory is passed, m_xaresFactory field
   // is populated.

   AQjmsXATopicConnectionFactory(String hostname, String oracle_sid,
                                int portno, String driver)
      throws JMSException
   { 
      super(hostname, oracle_sid, portno, driver);
   }

   AQjmsXATopicConnectionFactory(String jdbc_connect_str, Properties jdbc_props)
      throws JMSException
   {
      super(jdbc_connect_str, jdbc_props);
   }

   AQjmsXATopicConnectionFactory(DataSource dsobj, AQjmsXAResourceFactory xaresFactory)
      throws JMSException
   {
      super(dsobj);
      // Only the DataSource constructors record an XAResource factory; it is passed to connections
      // built from data_source.
      m_xaresFactory = xaresFactory;
   }

   AQjmsXATopicConnectionFactory(DataSource dsobj, String jdbc_connect_str,
                               Properties jdbc_props)
      throws JMSException
   { 
      super(dsobj, jdbc_connect_str, jdbc_props);
   }

   AQjmsXATopicConnectionFactory(String dsname, AQjmsXAResourceFactory xaresFactory)
      throws JMSException
   {
      super(dsname);
       m_xaresFactory = xaresFactory;
   }

   AQjmsXATopicConnectionFactory(XADataSource xaDS)
      throws JMSException
   {
      // The XADataSource path leaves the superclass fields unset, so createAllXAConnection reaches
      // m_xaDS only when jdbc_conn_str is null and the code is not running inside WebLogic.
      m_xaDS = xaDS;
   }

   AQjmsXATopicConnectionFactory(String xaDSName)
      throws JMSException
   {
      // Resolves the name through AQjmsUtil.lookupObject with XADataSource as the expected type;
      // lookup failures surface from here as the JMSException of this constructor.
      m_xaDS = (XADataSource)AQjmsUtil.lookupObject(
		                            xaDSName,
		                            javax.sql.XADataSource.class);
      AQjmsOracleDebug.trace(5,
                             "AQjmsXATopicConnectionFactory - constructor",
			     "XADataSource name: " + xaDSName);
   }


   /** 
    * Create a new, uninitialized Topic Connection factory. The factory can 
    * later be initialized using a DataSource, a JDBC connect string etc. 
    * Examples are bean managed persistence where the factory will be bean   
    * properties, plain JDBC datasources etc. 
    */
   public AQjmsXATopicConnectionFactory()
   {
   }
   /** 
    * Create an XA topic connection using the default username / password 
    * of the XA topic connection factory. 
    * 
    * @return An XATopicConnection using default username / password.
    *
    * @exception JMSException General exception if JMS fails to 
    *   create an XA topic connection.
    */

   public XATopicConnection createXATopicConnection()
      throws JMSException  
   {
      XATopicConnection tconn = null;
      AQjmsOracleDebug.trace(5,
                             "AQjmsXATopicConnectionFactory.createXATopicConnection",
			     "enter");
      // Type code 20 marks the result as a topic connection, while createXAConnection passes 30
      // for a generic XA connection.
      tconn = createAllXAConnection(20);
      AQjmsOracleDebug.trace(5,
                             "AQjmsXATopicConnectionFactory.createXATopicConnection",
		             "XATopicConnection created successfully");
      return tconn;
   }
   
   /** 
    * Create an XA topic connection using the specified username / password. 
    * 
    * @param username User name 
    * @param password password for the user 
    * @return An XATopicConnection for a user/password
    *
    * @exception JMSException General exception if JMS fails to 
    *   create an XA topic connection.
    *
    */
   public XATopicConnection createXATopicConnection(String username, String password)
                                  throws JMSException
   {
      XATopicConnection tconn = null;
      Properties new_info = null;
      AQjmsOracleDebug.trace(5,
                "AQjmsXATopicConnectionFactory.createXATopicConnection w/username/password",
	        "enter");
      // The username and password may be null; the JDBC-properties route then keeps the factory's
      // own credentials.
      tconn = createAllXAConnection(20, username, password);
      AQjmsOracleDebug.trace(5,
               "AQjmsXATopicConnectionFactory.createXATopicConnection w/username/password",
	       "XATopicConnection created successfully");
      return tconn;
   }

   /** 
    * Create an XA connection using the default username / password of 
    * the XA connection factory. 
    * 
    * @return An XAConnection using default username / password.
    *
    * @exception JMSException General exception if JMS fails to 
    *   create an XA connection.
    *
    */
   public XAConnection createXAConnection()
      throws JMSException  
   {
      XAConnection conn = null;
      AQjmsOracleDebug.trace(5,
                             "AQjmsXATopicConnectionFactory.createXAConnection",
			     "enter");
      // Type code 30 differs from the 20 used by createXATopicConnection, so the two methods yield
      // different connection kinds from the same sources.
      conn = createAllXAConnection(30);
      AQjmsOracleDebug.trace(5,
                             "AQjmsXATopicConnectionFactory.createXAConnection",
		             "XAConnection created successfully");
      return conn;
   }
   
   /** 
    * Create an XA connection using the specified username / password. 
    * 
    * @param username User name 
    * @param password password for the user 
    * @return An XAConnection for a user/password
    *
    * @exception JMSException General exception if JMS fails to 
    *   create an XA connection.
    *
    */
   public XAConnection createXAConnection(String username, String password)
        throws JMSException
   {
      XAConnection conn = null;
      Properties new_info = null;
      AQjmsOracleDebug.trace(5,
                "AQjmsXATopicConnectionFactory.createXAConnection w/username/password",
	        "enter");
      conn = createAllXAConnection(30, username, password);
      AQjmsOracleDebug.trace(5,
               "AQjmsXATopicConnectionFactory.createXAConnection w/username/password",
	       "XAConnection created successfully");
      return conn;
   }

   /**
    * The route order matters: a JDBC connect string hides an XADataSource or DataSource set on the
    * same factory.
    */
   private AQjmsXAConnection createAllXAConnection(int connType)
              throws JMSException
   {
      AQjmsXAConnection conn = null;

      // Select the route
      if (WebLogicHelper.runningInWLServer())
      {
         // Inside WebLogic only a DataSource is accepted; a factory configured by connect string
         // or host/SID fails here with an unchecked exception, not a JMSException.
         if(data_source == null)
            throw new UnsupportedOperationException(
               "WebLogic server side components must use AQ JMS datasource configuration"
            );

         conn = new AQjmsXAConnection(data_source, m_xaresFactory,
					 null,null,connType);
      }
      else if(jdbc_conn_str != null)
         conn = new AQjmsXAConnection(jdbc_conn_str, jdbc_info,connType);
	 else if(m_xaDS != null)
	    conn = new AQjmsXAConnection(m_xaDS, null ,null,connType);
      else if(data_source != null)
         conn = new AQjmsXAConnection(data_source, m_xaresFactory, 
	                               null,null,connType);
      else 
         conn = new AQjmsXAConnection(hostname, oracle_sid, portno, 
                                       null, null, jdbc_driver, connType);

      // Set rest of the values
      conn.setCompliant(compliant);

      return conn;
   }
   /**
    * Same route order as the default-credential variant, with explicit credentials passed to
    * whichever source is chosen.
    */
   private AQjmsXAConnection createAllXAConnection(int connType,String username,
                                                          String password) 
              throws JMSException
   {
      AQjmsXAConnection conn = null;

      // Select the route
      if (WebLogicHelper.runningInWLServer())
      {
         if(data_source == null)
            throw new UnsupportedOperationException(
               "WebLogic server side components must use AQ JMS datasource configuration"
            );

         conn = new AQjmsXAConnection(data_source, m_xaresFactory,
	                                    username,password,connType);
      }
      else
      {
         Properties new_info = null;

         if(jdbc_conn_str != null) 
         {
            if(jdbc_info != null)
            {
               // If both credentials are null the factory's properties are used unchanged; if only
               // one is non-null, the null one is removed from the copy.
               if(username != null || password !=null)
               {
                  // Need to clone else the username/password will permanently
                  // override those set in the user_prop
                  new_info = (Properties)jdbc_info.clone();
                  if ( username != null ) new_info.put("user", username); else new_info.remove("user");
                  if ( password != null ) new_info.put("password", password); else new_info.remove("password");
               }
               else
                  new_info = jdbc_info;

               // new_info is either a per-call copy or the shared jdbc_info, which is never
               // modified here.
               conn = new AQjmsXAConnection(jdbc_conn_str, new_info,connType);
            }
            else
               conn = new AQjmsXAConnection(jdbc_conn_str, username, password,connType);
            }
	    else if(m_xaDS != null)
            conn = new AQjmsXAConnection(m_xaDS, username, password,connType);
         else if(data_source != null)
            conn = new AQjmsXAConnection(data_source, m_xaresFactory, 
         	       username, password,connType);
         else 
            conn = new AQjmsXAConnection(hostname, oracle_sid, portno, 
                             username, password, jdbc_driver,connType);
      }

      // Set rest of the values
      conn.setCompliant(compliant);

      return conn;
   }

   /**
    * XA contexts are not supported: the error is thrown as a runtime exception.
    */
   public XAJMSContext createXAContext() {
      try {
         AQjmsError.throwEx(102);
      } catch (JMSException e) {
         throw new JMSRuntimeException(e.getMessage(), e.getErrorCode(), e);
      }
      return null;
   }

   public XAJMSContext createXAContext(String userName, String password) {
      try {
         AQjmsError.throwEx(102);
      } catch (JMSException e) {
         throw new JMSRuntimeException(e.getMessage(), e.getErrorCode(), e);
      }
      return null;
   }


}
