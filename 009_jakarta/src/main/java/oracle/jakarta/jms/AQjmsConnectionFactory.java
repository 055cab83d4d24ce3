package oracle.jakarta.jms;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSContext;
import jakarta.jms.JMSException;
import jakarta.jms.Session;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

/**
 * AQjmsConnectionFactory is an implementation of the ConnectionFactory interface for
 * AQ JMS. The main two areas that AQjmsConnectionFactory is used are (1) specification
 * of what Oracle instance a JMS application is connecting to (2) creation of a JMS
 * Queue/Topic connection.
 * <p>
 * Programmers can use the standard ConnectionFactory.createConnection interfaces to
 * create a Connection object.
 * <p>
 * As an ObjectFactory it can also build connection factories from directory
 * entries that carry the connection information.
 *
 * @see oracle.jakarta.jms.AQjmsDestination
 * @see AQjmsConnection
 * @see oracle.jakarta.jms.AQjmsQueueConnection
 * @see oracle.jakarta.jms.AQjmsTopicConnection
 */
public class AQjmsConnectionFactory  implements ObjectFactory, ConnectionFactory, Serializable
{
  /**
   * Fields a factory uses to reach the database; which of them are set depends on the constructor,
   * and createConnection picks the route by checking them in a fixed order.
   */
  String hostname;
  String oracle_sid;
  int    portno;
  String jdbc_driver;
  String jdbc_conn_str;
  String user;
  String passwd;
  String classname;

  Properties       jdbc_info;
  DataSource       data_source;
  /**
   * Copied onto every connection this factory creates, so a later setCompliant affects only
   * connections created after it.
   */
  boolean compliant = AQjmsConstants.IS_COMPLIANT;


  // Attributes
  static final String HOST_ATTR = "host";
  /**
   * Directory values take the form "name" plus one separator character, for example "port=1521";
   * the parser drops the name and that one character. Matching is by case-insensitive prefix.
   */
  static final String PORT_ATTR = "port";
  static final String SID_ATTR = "sid";
  static final String JDBC_CNN_ATTR = "jdbc_connect_string";
  static final String JDBC_DRV_ATTR = "driver";
  static final String USER_NAM_ATTR = "username";
  static final String PASSWORD_ATTR ="password";


  /**
   * An AQjmsConnectionFactory referencing the <i>hostname, port number</i> and 
   * <i>oracle instance</i> pair is created. The <i>driver</i> parameter specifies
   * the type of driver to use by a JDBC connection established using this
   * AQjmsConnectionFactory. The available options are <i>thin</i>, <i>oci8</i>
   * and <i>oci</i>; a null driver selects <i>thin</i>.
   */
  AQjmsConnectionFactory(String hostname, String oracle_sid, int portno,
                        String driver)
     throws JMSException
  {
    this.hostname = hostname;
    this.oracle_sid = oracle_sid;
    this.portno = portno;
    this.data_source = null;

    // Only thin, oci8 and oci are accepted, in any case, and stored in lower case; any other value
    // raises error 135, and null falls back to thin.
    if(driver != null)
    {
      if(driver.equalsIgnoreCase("thin"))
        jdbc_driver = "thin";
      else if(driver.equalsIgnoreCase("oci8"))
        jdbc_driver = "oci8";
      else if(driver.equalsIgnoreCase("oci"))
        jdbc_driver = "oci";
      else
        AQjmsError.throwEx(135, driver);
    }

    else
      jdbc_driver = "thin";

    // Clearing the connect string keeps createConnection on the host, SID and port route instead
    // of the JDBC URL route.
    jdbc_conn_str = null;
    jdbc_info = null;


    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory - constructor", 
    "hostname: "  + hostname + 
    "  oracle_sid: " + oracle_sid +
    "  port_no: " + portno +
    "  driver: " + driver);
  }

  
  

  /**
   *  An AQjmsConnectionFactory referencing a jdbc connect string and a set of 
   * properties to pass to the DriverManager to make a connection.
   */
  AQjmsConnectionFactory(String jdbc_connect_str, Properties jdbc_props)
     throws JMSException
  {
    // With a connect string, host, SID and port are unused; a null property set is allowed and
    // handled when the connection is created.
    hostname = null;
    oracle_sid = null;
    portno = 0;
    jdbc_driver = null;
    data_source = null;

    jdbc_conn_str = jdbc_connect_str;
    jdbc_info = jdbc_props;

    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory - constructor", 
      "with jdbc connect string"); 

  }

  AQjmsConnectionFactory( DataSource dsobj )
    throws JMSException
  {
    hostname = null;
    oracle_sid = null;
    portno = 0;
    jdbc_driver = null;
    jdbc_conn_str = null;
    jdbc_info = null;

    data_source = dsobj;

    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory - constructor", 
      "data source object: " + dsobj); 
  }

  /**
   * When both are set outside WebLogic, the connect string wins over the data source, because
   * createConnection tests it first.
   */
  AQjmsConnectionFactory( DataSource dsobj, String jdbc_connect_str, Properties jdbc_props)
    throws JMSException
  {
    hostname = null;
    oracle_sid = null;
    portno = 0;
    jdbc_driver = null;
    data_source = dsobj;

    jdbc_conn_str = jdbc_connect_str;
    jdbc_info = jdbc_props;

    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory - constructor", 
      "with both ds and jdbc connect string"); 
  }

  /**
   *  An AQjmsConnectionFactory referencing a data source that is looked up
   * by the given name.
   */
  AQjmsConnectionFactory( String dsname )
    throws JMSException
  {
    hostname = null;
    oracle_sid = null;
    portno = 0;
    jdbc_driver = null;
    jdbc_conn_str = null;
    jdbc_info = null;
    
    // The data source is resolved once, here, from the given name; later changes to that name's
    // binding do not reach this factory.
    data_source = (DataSource)
             AQjmsUtil.lookupObject( dsname, DataSource.class);
    
    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory - constructor", 
      "data source name: " + dsname); 
  }

  /**
   * Bean-style constructor for containers; the JDBC URL, credentials or data source are supplied
   * later through the setters.
   */
  public AQjmsConnectionFactory(){
    jdbc_driver="thin";
    jdbc_conn_str=null;
    jdbc_info=null;
    user=null;
    passwd=null;
    classname=null;
  }

  public void setJdbcURL( String jdbcURL) throws JMSException{
    this.jdbc_conn_str = jdbcURL;
  }

  public String getJdbcURL(){
    return jdbc_conn_str;
  }


  public void setUsername( String user) throws  JMSException{
    // The credentials share one property set with any properties given to the constructor, so
    // setting a user here changes that set.
    if ( this.jdbc_info == null ){
      this.jdbc_info = new Properties();
    }
    this.jdbc_info.put("user", user);
  }

  public String getUsername(){
    if ( this.jdbc_info == null ){
       return null;
    }
    // Returns null both when no properties exist and when no user has been stored.
    String user = (String) this.jdbc_info.get("user");
    return user;
  }




  public void setPassword( String password ) throws JMSException {
    if ( this.jdbc_info == null ){
      this.jdbc_info = new Properties();
    }
    this.jdbc_info.put("password", password);
  }

  public void setDatasource( DataSource  ds) throws JMSException {
    this.data_source = ds;
  }

  public DataSource getDataSource(){
    return this.data_source;
  }

  //-------------------------------------------------------------------------

  /**
   * get a connection factory Object instance based on registry resource 
   * information.
   *
   * @param    obj          contains resource ref information
   * @param    name         The name of this object relative to nameCtx.
   * @param    nameCtx      The directory context in which name is specified.
   * @param    environment  information. Can be null.
   *
   * @return the connection factory of the referenced class, or null.
   */
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, 
                                  Hashtable environment) throws JMSException
  {
    Reference ref = (Reference) obj;
    String val;
    String [] attrstoret;
    SearchControls constraints;
    NamingEnumeration results ;

    AQjmsOracleDebug.trace( 4,  "AQjmsConnectionFactory.getObjectInstance", "entry");

      if( ref == null )
    {
      AQjmsOracleDebug.trace( 3,  "AQjmsConnectionFactory.getObjectInstance", 
        "Reference object is null");
      return null;
    }

    // Stores the class name and parsed values on this instance, so each lookup overwrites the
    // result of the one before it.
    classname = ref.getClassName();

    /*
     * get type of object to create
     */

    if( (!classname.equals("oracle.jakarta.jms.AQjmsQueueConnectionFactory")) &&
        (!classname.equals("oracle.jakarta.jms.AQjmsTopicConnectionFactory"))&&
        (!classname.equals("oracle.jakarta.jms.AQjmsConnectionFactory"))     &&
        (!classname.equals("oracle.jakarta.jms.AQjmsXAQueueConnectionFactory"))&&
        (!classname.equals("oracle.jakarta.jms.AQjmsXATopicConnectionFactory"))&&
        (!classname.equals("oracle.jakarta.jms.AQjmsXAConnectionFactory"))      
      )
    {
      AQjmsOracleDebug.trace( 3,  "AQjmsConnectionFactory.getObjectInstance", 
        "unable to manufacture object of class: " + classname);

      return null;
    }

    Object factObj = null;
    try 
    {
      constraints = new SearchControls();
      attrstoret = new String [1];
      // Reads only the generic AQ attribute on the named entry itself, not on any entries below
      // it.
      attrstoret [0] = "orclDBAQGeneric";
      constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
      constraints.setReturningAttributes (attrstoret);
      DirContext ctx = (DirContext) nameCtx;
      results = ctx.search(name, "(objectclass=*)", constraints);
      if ( results != null )
      {
        // Only the first search result is used.
        SearchResult si = (SearchResult) results.next();

        Attribute attr = si.getAttributes().get("orclDBAQGeneric");

        /*
         * get connection information for the factory
         */

	  for( int i= 0; i < attr.size(); i++)
	  {
	    val = (String) attr.get(i);
	    // The order of these checks matters because matching is by prefix: a value is tested
	    // against host, port and sid before the JDBC names.
	    if( val.toLowerCase().startsWith(this.HOST_ATTR))
	      hostname = val.substring(this.HOST_ATTR.length()+1);
	    else if( val.toLowerCase().startsWith(this.PORT_ATTR))
	      portno = Integer.valueOf( val.substring(this.PORT_ATTR.length()+1)).intValue();
	    else if( val.toLowerCase().startsWith( this.SID_ATTR))
	      oracle_sid = val.substring(this.SID_ATTR.length()+ 1);
	    else if( val.toLowerCase().startsWith( this.JDBC_CNN_ATTR))
	      jdbc_conn_str = val.substring(this.JDBC_CNN_ATTR.length()+1);
	    else if( val.toLowerCase().startsWith( this.JDBC_DRV_ATTR))
                jdbc_driver = val.substring(JDBC_DRV_ATTR.length()+1);
            else if( val.toLowerCase().startsWith( this.USER_NAM_ATTR))
                user = val.substring(USER_NAM_ATTR.length()+1);
            else if( val.toLowerCase().startsWith( this.PASSWORD_ATTR))
                passwd = val.substring(PASSWORD_ATTR.length()+1);
          }
  
          /*
           * create a connection factory object
           */
          if (user != null && passwd!=null){
            jdbc_info = new Properties();
            jdbc_info.put("user",user);
            jdbc_info.put("password",passwd);
          }

          if ( classname.equals("oracle.jakarta.jms.AQjmsQueueConnectionFactory") ) 
	  {

	    // Each factory type prefers the connect string when one was found, and otherwise builds
	    // from host, SID, port and driver.
	    if( jdbc_conn_str != null)
	      factObj = new AQjmsQueueConnectionFactory( jdbc_conn_str,
						       jdbc_info);
	      
	    else
	      factObj = new AQjmsQueueConnectionFactory(hostname, oracle_sid, 
                                                portno, jdbc_driver);
	  }
	  else if( classname.equals("oracle.jakarta.jms.AQjmsTopicConnectionFactory") ) 
	  {
	    if( jdbc_conn_str != null)
	      factObj = new AQjmsTopicConnectionFactory( jdbc_conn_str,
						       jdbc_info);
	      
	    else
	      factObj = new AQjmsTopicConnectionFactory(hostname, oracle_sid, 
                                                portno, jdbc_driver);

	  }
	  else if( classname.equals("oracle.jakarta.jms.AQjmsConnectionFactory"))
	  {
	    if( jdbc_conn_str != null)
	      factObj = new AQjmsConnectionFactory( jdbc_conn_str,
						       jdbc_info);
	      
	    else
	      factObj = new AQjmsConnectionFactory(hostname, oracle_sid, 
                                                portno, jdbc_driver);

	  }
	  else if( classname.equals("oracle.jakarta.jms.AQjmsXAQueueConnectionFactory"))
	  {
	    if( jdbc_conn_str != null)
	      factObj = new AQjmsXAQueueConnectionFactory( jdbc_conn_str,
						       jdbc_info);
	      
	    else
	      factObj = new AQjmsXAQueueConnectionFactory(hostname, oracle_sid, 
                                                portno, jdbc_driver);

	  }
	  else if( classname.equals("oracle.jakarta.jms.AQjmsXATopicConnectionFactory"))
	  {
	    if( jdbc_conn_str != null)
	      factObj = new AQjmsXATopicConnectionFactory( jdbc_conn_str,
						       jdbc_info);
	      
	    else
	      factObj = new AQjmsXATopicConnectionFactory(hostname, oracle_sid, 
                                                portno, jdbc_driver);

	  }
	  else if( classname.equals("oracle.jakarta.jms.AQjmsXAConnectionFactory"))
	  {
	    if( jdbc_conn_str != null)
	      factObj = new AQjmsXAConnectionFactory( jdbc_conn_str,
						       jdbc_info);
	      
	    else
	      factObj = new AQjmsXAConnectionFactory(hostname, oracle_sid, 
                                                portno, jdbc_driver);

	  }
        }
    }

    catch (NamingException e) {
        AQjmsOracleDebug.traceEx(3, "AQjmsConnectionFactory.getObjectInstance", e);
        // Naming failures are reported as error 205.
        AQjmsError.throwEx(205, e);
        }

    AQjmsOracleDebug.trace( 4,  "AQjmsConnectionFactory.getObjectInstance", "exit");

    return factObj;
  }

  /**
   * The factory is used to create connections with the default user identity.
   *
   * @return  A connection to use with AQ JMS.
   * @throws  AQjmsException 
   *
   * @see  oracle.jakarta.jms.AQjmsTopicConnection
   * @see  oracle.jakarta.jms.AQjmsQueueConnection
   * @see  oracle.jakarta.jms.AQjmsConnection
   */
  public Connection createConnection() throws JMSException
  {
    return createConnection(30);
  }

  /**
   * Creates a connection of the given type (10 queue, 20 topic, 30 both) with the default user
   * identity.
   */
  Connection createConnection(int type) throws JMSException
  {
    // Route order: WebLogic data source first, then connect string, then data source, then host,
    // SID and port. Each route passes the type to the connection.
    Connection conn = null;
    AQjmsConnection connection;

    /*
     * create the connection specified.
     */
    
    if ( WebLogicHelper.runningInWLServer() )
    {
      /*
       *  case where the connection must be created under the WL server.
       */

      if ( this.data_source == null )
      {
        // Inside WebLogic only a data source may be used; a URL-based or host-based factory fails
        // here.
        throw new UnsupportedOperationException( "WebLogic server side components must use AQ JMS datasource configuration" );
        
      }    
      // Null user and password make the data source use its own default identity.
      connection = new  AQjmsConnection(this.data_source, null,
                                    null,
                                    type);
      
    }
    else if(  jdbc_conn_str != null )
    connection = new AQjmsConnection(jdbc_conn_str, jdbc_info, 
                                type );
    
    else if ( this.data_source != null )
    connection = new  AQjmsConnection(this.data_source, null,
                                    null,
                                    type);
    else   
    connection = new AQjmsConnection(hostname, oracle_sid, portno,
                                    null, null, jdbc_driver,
                                    type);
    
    connection.setCompliant(compliant);
    
    
    AQjmsOracleDebug.trace( 5,  "AQjmConnectionFactory.createConnection", 
      "Connection created successfully");

    return (Connection)connection;
  }

  /**
   * The factory is used to create connections with the specified user identity.
   *
   * @return  A connection to use with AQ JMS.
   * @throws  AQjmsException 
   *
   * @see  oracle.jakarta.jms.AQjmsTopicConnection
   * @see  oracle.jakarta.jms.AQjmsQueueConnection
   * @see  oracle.jakarta.jms.AQjmsConnection
   */
  public Connection createConnection(String userName, String password) 
    throws JMSException
  {
    return createConnection(userName, password, 30);
  }

  /**
   * Creates a connection of the given type (10 queue, 20 topic, 30 both) with the specified user
   * identity.
   */
  Connection createConnection(String userName, String password, int type)
    throws JMSException
  {
    
    Connection conn = null;

    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory.createConnection", "with user/pwd");

    /*
     * create the connection specified.
     */
    
    AQjmsConnection connection;

    if ( WebLogicHelper.runningInWLServer() )
    {
      /*
       *  case where the connection must be created under the WL server.
       */

      if ( this.data_source == null )
      {
        throw new UnsupportedOperationException( "WebLogic server side components must use AQ JMS datasource configuration" );
        
      }    
      connection = new  AQjmsConnection(this.data_source, userName,
                                    password,
                                    type);

    }
    else {

      Properties new_info = null;
      
      if ( jdbc_conn_str != null ){
        if ( jdbc_info != null ){
          
          // If both are null, the stored properties are used unchanged, with no copy.
          if ( userName == null && password == null )
          {
            new_info = jdbc_info;     
          }
          else
          {
            // A copy is used so the caller's credentials do not overwrite this factory's stored
            // user and password. A single null argument removes the stored value from the copy.
            new_info = (Properties) jdbc_info.clone();
            if ( userName != null ) new_info.put("user", userName); else new_info.remove("user");
            if ( password != null ) new_info.put("password", password); else new_info.remove("password");
          }
          
          connection = 
             new AQjmsConnection(jdbc_conn_str, new_info,
                                 type);
        }   
        else {
          // With no stored properties, the user name and password are passed directly.
          connection = new AQjmsConnection(jdbc_conn_str, userName, password,
                                           type );
        }  
      }  
      else if ( this.data_source != null )
      connection = new  AQjmsConnection(this.data_source, userName,
                                    password,
                                    type);
      else  connection = new AQjmsConnection(hostname, oracle_sid, portno,
                                    userName, password, jdbc_driver,
                                    type);
    }
    connection.setCompliant(compliant);

    
    AQjmsOracleDebug.trace( 5,  "AQjmsConnectionFactory.createConnection w/username/password",
      "Connection created successfully");

    return (Connection) connection;
  }

  /**
   * Creates a JMSContext using the factory's connection
   * information using the
   * default user identity and the session mode of
   * AUTO_ACKNOWLEDGE.
   *
   * @return A JMSContext to use with AQ JMS.
   */
  public JMSContext createContext(){
    return createContext(null, null, Session.AUTO_ACKNOWLEDGE);
  }

  /**
   * Creates a JMSContext using the factory's connection
   * information using the
   * default user identity and the specified session mode.
   *
   * @param sessionMode the session mode passed to the context.
   *
   * @return JMSContext session with the specified mode.
   */
  public JMSContext createContext(int sessionMode)
  {
    return createContext(null, null, sessionMode); 
  }

  /**
   * Creates a JMSContext using the factory's connection
   * information using the
   * specified user identity and the session mode of
   * AUTO_ACKNOWLEDGE.
   *
   * @param userName the caller's userName
   * @param password the caller's password
   *
   * @return A JMSContext to use with AQ JMS.
   */
  public JMSContext createContext(String userName, String password)
  {
    return createContext(userName, password, Session.AUTO_ACKNOWLEDGE);
  }

  /**
   * Creates a JMSContext using the factory's connection
   * information using the
   * specified user identity and the session mode.
   *
   * <P> A new connection is created for the context; if both userName and
   * password are null the default user identity is used.
   *
   * @param userName the caller's userName
   * @param password the caller's password
   * @param sessionMode the session mode passed to the context.
   *
   * @return JMSContext containing session with the specified mode.
   */
  public JMSContext createContext(String userName, String password,
                                  int sessionMode) 
 {
   try
    {
      AQjmsConnection connection;
      JMSContext context;
      AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory-createContext(String,String, int)", "entry");

      // create connection
      AQjmsOracleDebug.trace(5,  "AQjmsConnectionFactory-createContext(String,String, int)", "create connection");
    
      // Only when both are null does this use the default identity; a single non-null value goes
      // through the overload that takes credentials.
      if( userName == null && password == null )
        connection = (AQjmsConnection) createConnection();
      else
        connection = (AQjmsConnection) createConnection(userName, password);
      
      AQjmsOracleDebug.trace(5,  "AQjmsConnectionFactory-createContext(String,String, int)", "create context with username: " + userName + " sessionMode: " + sessionMode );
    
      // Each context owns a new connection created for it here.
      context = new AQjmsJMSContext(connection, sessionMode);
      AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory-createContext(String,String, int)", "exit");
      return context;
  } 
  catch( JMSException e )
 {
    // JMSContext methods cannot throw checked exceptions, so failures are converted to a runtime
    // exception.
    throw AQjmsUtil.convertToRuntimeException(e);
  }
}
  boolean getCompliant(){
    return this.compliant;
  }

  void setCompliant( boolean compliant){
     this.compliant = compliant;
    AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.setCompliant", "Current <compliant> is set to:" + compliant);

  }
}
