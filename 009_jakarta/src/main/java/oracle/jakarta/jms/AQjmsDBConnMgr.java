/*
 * Opens and hands out Oracle database connections for the JMS layer from one of several sources.
 * The sources are host, SID and port with a driver; a JDBC URL with properties or credentials; a
 * caller's own connection; a DataSource, XADataSource or OCI pool; or a UCP pool when the system
 * property oracle.jakarta.jms.ucp is "true". Each constructor records one source, and several also
 * open a first connection that proves the credentials and is returned by the next getConnection
 * call. getConnection checks the sources in a fixed order and runs extraInit, which caches the
 * database version, identifier length, compatible version, user and driver. close releases the
 * first connection and the pools this object holds, and login failures surface as
 * JMSSecurityException.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.JMSSecurityException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import oracle.jdbc.internal.OracleConnection;
import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.jdbc.xa.client.OracleXADataSource;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolXADataSource;

// The Database Connection Manager
class AQjmsDBConnMgr 
{
   // Instance Variables
   private String oracle_sid; 

   private String hostname; 

   private int portno;

   private String user; 

   private String password;

   /**
    * An empty driver tells extraInit to derive one from the connection's URL; the
    * caller-connection and DataSource constructors leave it empty.
    */
   private String driver = "";

   private String jdbc_url;

   private Properties jdbc_info; 

   /**
    * Zero means not yet read; extraInit fills it from the first Oracle connection, and the
    * metadata queries run only when it is at least 23000.
    */
   private short dbversion;

   /**
    * Stays 0 when the version is below 23000 or the query fails, so extraInit repeats the query on
    * every later connection.
    */
   private int dbMaxIdenLength;

   /**
    * Zero means unknown, which also makes extraInit call initDBCompatVersion again for each new
    * connection.
    */
   private int dbCompatMajorVer;

   private int dbCompatMinorVer;

   /**
    * Connection opened at construction to check credentials; getConnection hands it out once and
    * then clears it, so it is never returned twice.
    */
   private AQjmsGeneralDBConnection firstConn;

   /**
    * Caller-owned connection; getConnection returns it ahead of every other source.
    */
   private Connection externalConn;

   /**
    * True while no unforced caller holds externalConn; getConnection clears it and
    * releaseExternalConnection sets it back.
    */
   private boolean externalConnFree;

   private XADataSource xaDS;

   private DataSource data_source;

   private OracleOCIConnectionPool cpool;

   private PoolDataSource ucpPool;

   /**
    * Selects XADataSource creation in the constructors and XA connections from the UCP pool in
    * getConnection.
    */
   private boolean isXA = false;

   /**
    *
    * Establishes DB connections using hostname, port, sid and
    * user/passwd. The first connection is also used for validating
    * the credentials submitted so that we can fail a connection if
    * the provided credentials are invalid.
    */
   AQjmsDBConnMgr(String hostname, String oracle_sid, 
                  int portno, String user, String password, String driver, 
                  boolean isXA)
   throws JMSException 
   {
       AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (host,sid,port,user,pass,driver)",    
                                     "enter: isXA is " + isXA);
       this.hostname = hostname;
       this.oracle_sid = oracle_sid;
       this.portno = portno;
       this.driver = driver;
       this.user = user;
       this.password = password;
       this.isXA = isXA;
       String url;

       // Stays false until a path finishes, so the finally block closes whatever was half built
       // when an exception escapes.
       boolean pass = false;
       // Try a UCP pool first if enabled;
       // if something goes wrong, fall back to a direct connection
       try { 
          // Only a case-insensitive "true" enables UCP; any other value or an unset property uses
          // the direct paths below.
          boolean useUcp = 
                  (System.getProperty("oracle.jakarta.jms.ucp", "false")).
                  equalsIgnoreCase("true") ;
          if (useUcp) {
             try {
              // An unsupported driver makes createUrl throw here; the catch below logs it and the
              // code falls through to the direct paths.
              String kurl = createUrl(hostname,oracle_sid,portno,driver);
              PoolDataSource pds = AQjmsUcp.getPool(kurl,user, password, isXA);
              // A null pool is not an error; construction continues with the non-UCP paths.
              if (pds != null) {
                 setUcpPool(pds);
                 pass = true;
                 return;
              }
             } catch(Exception e) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr:  UCP Create, ctor (host,sid,port,user,pass,driver)", e);
             }
          }
          if (isXA ) {
              url = createUrl(hostname,oracle_sid,portno,driver);
              xaDS = new oracle.jdbc.xa.client.OracleXADataSource();

             ((OracleXADataSource)xaDS).setURL(url);
             ((OracleXADataSource)xaDS).setUser(user);
             ((OracleXADataSource)xaDS).setPassword(password);
             // The native XA flag must be set before the first XA connection is drawn so that it
             // takes effect.
             setNativeXA((OracleXADataSource)xaDS);
             // With firstConn still null, getConnection draws from xaDS and runs extraInit.
             firstConn = getConnection(false);

          } 
          else if (driver.equalsIgnoreCase("oci8") || 
                driver.equalsIgnoreCase("oci")) {
              url = createUrl(hostname,oracle_sid,portno,"oci8");

             // For OCI only a pool is created and no first connection is opened; later
             // getConnection calls draw from cpool.
             cpool = createPool(user,password,url,null);
             // Both "oci" and "oci8" are stored as "oci8", so getDriver reports a single value.
             this.driver = "oci8";
          } 
          else {
             // No other source is set, so getConnection reaches its last branch and builds a URL
             // from host, SID, port and driver.
             firstConn = getConnection(false);
          }
          pass = true;
       } catch (SQLException sql_ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: ctor (host,sid,port,user,pass,driver)",sql_ex);
         throw new AQjmsException(sql_ex);
       } finally {
         // Close errors are swallowed so that the original exception is the one the caller sees.
         if (!pass)
          try { close(); } catch(Throwable e) {;}
       }
       AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (host,sid,port,user,pass,driver)",    
                                     "exit");
   }

   /**
    * Constructor used when a connection is to be established
    * from a JDBC url and connection properties.
    * <p>
    * E.g jdbc:oracle:<driver type>:@<database> or
    * jdbc:oracle:<drivertype>:<username/password>@<database>
    */
   AQjmsDBConnMgr(String url, Properties info, boolean isXA) 
   throws JMSException
   {
     AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,info)",    "enter: isXA is " + isXA);
     this.jdbc_url = url;
     this.jdbc_info = info;
     this.isXA = isXA;

     // If the properties have no user, extraInit later takes the name from the opened connection.
     if (info != null) {
       this.user = info.getProperty("user");
     }
     boolean pass = false;
     boolean useUcp =
         (System.getProperty("oracle.jakarta.jms.ucp", "false")).
         equalsIgnoreCase("true") ;
     if (useUcp) {
        try {
            // The same properties object used for DriverManager is passed to UCP.
            PoolDataSource pds = AQjmsUcp.getPool(jdbc_url, jdbc_info, isXA);;
              if (pds != null) {
                 setUcpPool(pds);
                 pass = true;
                 return;
              }
        } catch(Exception e) {
   AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr:  UCP Create, ctor (host,sid,port,user,pass,driver)", e);
        }
     }
     try {
       if (isXA ) {
         xaDS = new oracle.jdbc.xa.client.OracleXADataSource();

         ((OracleXADataSource)xaDS).setURL(url);
         ((OracleXADataSource)xaDS).setConnectionProperties(info);
         setNativeXA((OracleXADataSource)xaDS);
         firstConn = getConnection(false);
      } 
      else {
         // Only the URL prefix matters; for example "jdbc:oracle:thin:@h:1521:s" gives "thin" and
         // any unrecognized prefix gives "kprb".
         driver = getDriverFromUrl(url);
         if (driver.equals("oci8") || driver.equals("oci")){
             // createPool adds connpool_* defaults into this same info object when those keys are
             // absent.
             cpool = createPool(url, info);
         }
         else {
            // With jdbc_url set and no pool or data source, getConnection opens the connection
            // through DriverManager using jdbc_info.
            firstConn = getConnection(false);
         }
      } 
       pass = true;
     }
     catch (SQLException sql_ex) {
     AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: ctor (url, info)",sql_ex);
       throw new AQjmsException(sql_ex);
     }
     finally {
       if (!pass)
         try { close(); } catch(Throwable e){ ; }
     }  
     AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,info)",  "exit");
   }

   /**
    * Constructor used when a connection is to be established
    * from a JDBC url, user and password.
    * <p>
    * E.g jdbc:oracle:<driver type>:@<database> or
    * jdbc:oracle:<drivertype>:<username>@<database>
    */
   AQjmsDBConnMgr(String url, String username, String password,
                  boolean isXA)
   throws JMSException
   {
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,username,password)",   "enter: isXA is " + isXA);
      this.jdbc_url = url;
      this.user = username;
      this.password = password;
      this.isXA = isXA;
      // Packing the credentials into properties lets the UCP lookup and the DriverManager branch
      // share one object.
      this.jdbc_info = new java.util.Properties();
      jdbc_info.put("user", username);
      jdbc_info.put("password",password);
   
     boolean pass = false;
     boolean useUcp =
              (System.getProperty("oracle.jakarta.jms.ucp", "false")).
                                          equalsIgnoreCase("true") ;
     if (useUcp) {
         try {
          PoolDataSource pds = AQjmsUcp.getPool(jdbc_url, jdbc_info,isXA);;
          if (pds != null) {
              setUcpPool(pds);
              pass = true;
              return;
           }
         } catch(Exception e) {
    AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr:  UCP Create, ctor (host,sid,port,user,pass,driver)", e);
         }
     }
     try {
       if (isXA ) {
         xaDS = new  oracle.jdbc.xa.client.OracleXADataSource();

         ((OracleXADataSource)xaDS).setURL(url);
         ((OracleXADataSource)xaDS).setUser(user);
         ((OracleXADataSource)xaDS).setPassword(password);
         setNativeXA((OracleXADataSource)xaDS);
         firstConn = getConnection(false);
      }  
      else {
         driver = getDriverFromUrl(url);
         if (driver.equals("oci8") || driver.equals("oci")) {
             // A null properties argument makes createPool build a fresh one holding only the pool
             // defaults.
             cpool = createPool(username,password,url,null);
         }
         else {
            firstConn = getConnection(false);
         } 
      } 
       pass = true;
     }
     catch (SQLException sql_ex) {
    AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: ctor (url,username,password)",sql_ex);
       throw new AQjmsException(sql_ex);
     }
     finally {
       if (!pass)
         try {close(); } catch(Throwable e) { ; }
     } 
     AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (url,username,password)", "exit");
   }

   /**
    * 
    * This constructor allows the user to pass in a database connection
    * The assumption is that this is an oracle internal
    * connection or a connection of its subclass.
    */
   AQjmsDBConnMgr(java.sql.Connection db_connection) 
   throws JMSException
   {
     AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (user jdbc conn)", "connection: "
                                   + db_connection);
     // No connection is opened here; the caller's connection is used directly and starts out free.
     this.externalConn = db_connection;
     this.externalConnFree = true;
     try {
       // Reads version, user and driver from the caller's connection, and rejects it if it is not
       // an Oracle internal connection.
       extraInit(db_connection);
     }
     catch (JMSException je)
     {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr: constructor (user jdbc conn) ",je);
      throw je;
     } 

     AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (user jdbc conn)", "exit");
  }
  /**
   * Constructor for when user provides a datasource object
   */
  AQjmsDBConnMgr(DataSource ds,String user, String password)
               throws JMSException
  {
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (datasource)", "enter");
      this.data_source = ds;
      this.user = user;
      this.password = password;
      try {
        // Opens and checks a first connection; with a null user or password the no-argument
        // getConnection of the DataSource is used.
        firstConn = getConnection(false);
      } catch (JMSException je)
      {
AQjmsOracleDebug.traceEx(3,"AQjmsDBConnMgr: constructor (datasource) " + ds,je);
        throw je;
      }

      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (datasource)", "exit");
  }

 /**
  * Constructor for when the user provides a Oracle Connection Pool
  */

   AQjmsDBConnMgr(OracleOCIConnectionPool cpool)
                 throws JMSException
   {
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (oci connection pool)", "enter");
      // A null pool raises error 111 before any field is set.
      if (cpool == null)
        AQjmsError.throwEx(111);

      this.cpool = cpool;
      // The user comes from the pool, because this constructor receives no credentials.
      this.user = cpool.getUser();
      driver = "oci8";
      // Draws the first connection from the given pool to validate it.
      firstConn = getConnection(false);
     
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (oci connection pool)", "exit");
   }

   /**
    * Constructor for when the user provides a XADataSource object 
    */
   AQjmsDBConnMgr(javax.sql.XADataSource xaDS,String user, String password)
                throws JMSException
   {
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (XADataSource) " + xaDS, "enter");
      this.xaDS = xaDS;
      this.user = user;
      this.password = password;
      try {
        // Credentials are sent to getXAConnection only when both user and password are non-null.
        firstConn = getConnection(false);
      } catch (JMSException je)
      {
AQjmsOracleDebug.traceEx(3,"AQjmsDBConnMgr: constructor (XADataSource) " +  xaDS,je);
        throw je;
      }
     
      AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr ctor (XADataSource) " + xaDS, "exit");
   }

   synchronized void setUcpPool(PoolDataSource pds)
   {
       this.ucpPool = pds;
   }

   /**
    * Returns an internal JDBC connection
    */
   synchronized  AQjmsGeneralDBConnection getConnection(boolean force) 
   throws  JMSException
   {
     // Sources are tried in a fixed order: the external connection, the cached first connection,
     // xaDS, cpool, data_source, ucpPool, jdbc_url, and finally host, SID and port.
     AQjmsGeneralDBConnection genConn  = null;
     try {
        // The external path returns before extraInit, because that ran when the manager was
        // constructed.
        if (externalConn !=null ) {
          // A forced request ignores the free flag, so several wrappers can share the caller's
          // connection at once.
          if (force) {
             AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection",
                       "use the external connection without usage check");
             return new AQjmsGeneralDBConnection(this, externalConn, true, force);
          }
          else {
             AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection",
                        "use the external connection with usage check");
             // Only one unforced holder is allowed; a second unforced call before
             // releaseExternalConnection raises error 106.
             if (externalConnFree) {
               AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection",
                        "passed usage check, creating from exteranl connection ");
               externalConnFree = false;
               return new AQjmsGeneralDBConnection(this, externalConn, true, force);
             }
             else 
               AQjmsError.throwEx(106);
          }
         } 

         // firstConn already went through extraInit when it was created, so it is returned without
         // repeating that step.
         if (firstConn != null) {
            AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection", 
                   "get the firstConn created during the authentication");
            genConn = firstConn;
            firstConn = null; 
            return genConn;
         }
         else if (xaDS != null) {
            AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection","Creating from XADataSource"); 
            if (user != null && password != null)
              genConn = new AQjmsGeneralDBConnection(this, 
                         xaDS.getXAConnection(this.user, this.password), false, force);
            else 
              genConn = new AQjmsGeneralDBConnection(this, xaDS.getXAConnection(), false, force);
         }
         else if (cpool != null) {
            AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection","Creating from connection pool"); 
             genConn = new AQjmsGeneralDBConnection(this, cpool.getConnection(), false, force);
         }
         else if  (data_source != null) {
           AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection","Creating from datasource"); 
             if (user != null && password != null)
                genConn = new AQjmsGeneralDBConnection(this,
                          data_source.getConnection(this.user, this.password), false, force);
             else
                genConn = new AQjmsGeneralDBConnection(this, data_source.getConnection(), false, force);
         }
        else if (ucpPool != null) {
            AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection","Creating from connection ucp pool"); 
            // In XA mode the UCP pool is cast to PoolXADataSource to obtain an XA connection.
            if (isXA) {
               PoolXADataSource pxds = (PoolXADataSource) ucpPool;
               genConn = new AQjmsGeneralDBConnection(this,pxds.getXAConnection(), false, force);
            }
            else {
               genConn = new AQjmsGeneralDBConnection(this, ucpPool.getConnection(), false, force);
            }
        }
        else if (jdbc_url != null) {
          AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection","Creating using url"); 
          // The Oracle driver is registered before each DriverManager lookup.
          DriverManager.registerDriver(new oracle.jdbc.OracleDriver());
           if (jdbc_info != null)
              genConn = new AQjmsGeneralDBConnection(this, 
                      DriverManager.getConnection(jdbc_url, jdbc_info), false, force);
           else
              genConn = new AQjmsGeneralDBConnection(this,
                                 DriverManager.getConnection(jdbc_url), false, force);
        } 
        else {
           AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getConnection" ,
               "Creating from host:" + hostname + " sid:" + oracle_sid + 
               " port:" + portno + " driver: " + driver); 
          //Create a new jdbc connection using the default driver
          DriverManager.registerDriver(new oracle.jdbc.OracleDriver());
          // createUrl accepts only oci, oci8 or thin; any other driver raises an error at this
          // point.
          String url =createUrl(hostname, oracle_sid, portno, driver);
          genConn = new AQjmsGeneralDBConnection(this, DriverManager.getConnection(url, user,
                                                password), false, force);
        } 

        // more initialization needed: db version, user name and driver
        extraInit(genConn.getDBConnection());
        AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.getConnection", "generic->DB connection: "
                               +genConn.getDBConnection());
        AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.getConnection", "generic->XA connection: "
                               +genConn.getXAConnection());
        return genConn;
     } catch (SQLException se) {
          // The partly built wrapper is closed, then checkForSecurityException always throws,
          // either as a security error or a wrapped SQL error.
          if (genConn != null)
            try {genConn.close(); } catch (Exception e){;}
          checkForSecurityException(se);
     } catch (Exception e) {
          // Any other exception inside the try, including a JMSException raised above, is wrapped
          // in an AQjmsException after cleanup.
          if (genConn != null)
            try {genConn.close(); } catch (Exception e1){;}
          throw new AQjmsException ("Error creating the db_connection",e);
     }
     return genConn;
   }

   /**
    * Lets the next unforced getConnection take the external connection again.
    */
   synchronized  void releaseExternalConnection() {
      externalConnFree = true;
      AQjmsOracleDebug.trace(3,"releaseExternalConnection", "free the external connection");
   }
   /**
    * Closes firstConn, cpool and ucpPool in separate try blocks so one failure does not skip the
    * rest. The first error is rethrown after the fields are cleared; the external connection and
    * data sources are left untouched.
    */
   void  close() throws JMSException {
      Exception se = null;

      try {
         if (firstConn != null) {
            firstConn.close();
         }
      } catch (Exception e) {
         AQjmsOracleDebug.traceEx(3,"AQjmsDBConnMgr: close",e);
         se = e;
      }
      try { 
         if (cpool != null) {
              cpool.close();
          }
      } catch(Exception e) {
         AQjmsOracleDebug.traceEx(3,"AQjmsDBConnMgr: close",e);
         if (se == null)
           se = e;
      }
      try { 
         if (ucpPool != null) {
              AQjmsUcp.closePool(ucpPool);
          }
      } catch(Exception e) {
         AQjmsOracleDebug.traceEx(3,"AQjmsDBConnMgr: close",e);
         if (se == null)
           se = e;
      }

      // Clearing these fields means a second close does not close the same connection or pool
      // again.
      firstConn = null;
      cpool = null;
      if (se != null)
        throw new AQjmsException ("Error in close", se);
   }

  /**
   * Returns the user name
   */
  String getUserName()
  {
    return user;
  }

  /**
   * Returns the driver type
   */
  String getDriver()
  {
    return driver;
  }

 /**
  * Returns the db version
  */

 short getDBVersion()
 {
   return dbversion;
 } 
 int getDBMaxIdenLength() {
    return dbMaxIdenLength;
 }

 int getDBCompatMajorVersion() {
     return dbCompatMajorVer;
 }

 int getDBCompatMinorVersion() {
      return dbCompatMinorVer;
 }

 /**
  * For example, a major version of 23 and a minor of 0 give "23.0"; before the values are known,
  * or below version 23000, the result is "0.0".
  */
 String getDBCompatVersion() {
    return dbCompatMajorVer + "." + dbCompatMinorVer;
 }

 /**
  * Returns the OracleOCIConnectionPool if the driver is oci8
  */
 public OracleOCIConnectionPool getOCIConnectionPool()
 {
   return cpool;
 }

 
 /************ Private Methods of AQjmsDBConnMgr ************/

 private String getDriverFromUrl(String url)
 {
   // A null URL, like any unmatched URL, maps to "kprb".
   if (url == null)
     return "kprb";

   // Case and surrounding spaces are ignored, so "JDBC:ORACLE:OCI:@db" gives "oci8"; the "oci"
   // prefix already covers "oci8".
   url = url.toLowerCase().trim();

   if (url.startsWith("jdbc:oracle:oci")||
       url.startsWith("jdbc:oracle:oci8"))
      return "oci8";
   if (url.startsWith("jdbc:oracle:thin"))
      return "thin";

   return "kprb";
 }

 /**
  * creates the url to be used in creating the JDBC connection
  */ 
 
 private static String createUrl(String hostname, String oracle_sid,
                                 int portno, String driver)
 throws JMSException
 {
   String url;
   // For thin, host "h", port 1521 and SID "s" give "jdbc:oracle:thin:@h:1521:s"; OCI gets a full
   // DESCRIPTION string with the same three values.
   if (driver.equals("oci8")||
       driver.equals("oci"))
     url = "jdbc:oracle:oci8:@"
         +"(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(PORT="+portno
         +")(HOST="+hostname+"))(CONNECT_DATA=(SID="+oracle_sid+")))";
   else if (driver.equals("thin"))
     url = "jdbc:oracle:thin:@"+hostname+":"+portno+":"+oracle_sid;
   else {
       AQjmsError.throwEx(135);
       // This throw ensures the method never continues with an unset URL even if throwEx returns.
       throw new AQjmsException("unsupported driver", 0);
   }
   AQjmsOracleDebug.trace(5, "AQjmsDBConnMgr.createUrl", "The connection URL: " + url);
   return url;
 }


 private void extraInit(Connection conn) throws JMSException 
 {
   AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.extraInit", "enter");
   // A null connection raises error 111 before any cast.
   if (conn == null)
    AQjmsError.throwEx(111);
   try {

   AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.extraInit", "The connection class: " + 
                                  conn.getClass().getName());

   // The casts below depend on this check; other connection classes raise error 112.
   if (!(conn instanceof oracle.jdbc.internal.OracleConnection))
    AQjmsError.throwEx(112, "db connection is not oracle internal db connection");
  
   
   // Each value is read only while still unset, so the first successful connection fixes the
   // version, user and driver for this manager.
   if (dbversion == 0)
     dbversion= ((oracle.jdbc.internal.OracleConnection) conn).getVersionNumber();

   if (dbMaxIdenLength == 0)
     dbMaxIdenLength = getDBMaxIdenLength(conn);
   
   if (dbCompatMajorVer == 0)
     initDBCompatVersion(conn);
   // Fills the user when none was given, for example with a caller's connection or credentials
   // embedded in the URL.
   if (user == null)  
     user = ((oracle.jdbc.OracleConnection)conn).getUserName();         

   // Driver detection uses the connection's URL through getDriverFromUrl.
   if (driver == null || driver.equals(""))
      driver = getDriverName(conn);

   }catch (SQLException se)
      { checkForSecurityException(se);
      }
   AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.extraInit", "exit"); 
 }

private String getDriverName(Connection c)
                     throws SQLException
{
    String driver_name;
    // extraInit has already rejected non-internal connections, so on that path the empty-string
    // branch is not reached.
    if (c instanceof oracle.jdbc.internal.OracleConnection) {
      String connUrl =((OracleConnection)c).getURL();
      driver_name = getDriverFromUrl(connUrl);
    } 
    else
      driver_name = "";
    return  driver_name;
}

 /**
  * creates the internal pool
  */
  private static OracleOCIConnectionPool createPool(String url,java.util.Properties prop)
             throws  JMSException
   {
     // Missing properties leave user and password null, and the pool is then created without them.
     String user = null;
     String password = null;
     if (prop != null ) {
           user = prop.getProperty("user");
           password = prop.getProperty("password");
     }
     return createPool(user, password, url, prop);
   }

   private static OracleOCIConnectionPool createPool(String user, String password, String url,
                                                 Properties prop) throws JMSException 
   {
     AQjmsOracleDebug.trace(5,"AQjmsDBConnMgr.createPool","enter");

      // Caller-supplied pool limits win; only absent keys get the defaults of min 1, increment 1
      // and max 50.
      OracleOCIConnectionPool pool = null;
      if (prop == null)
           prop = new Properties();

      if (!prop.containsKey("connpool_min_limit"))
            prop.put("connpool_min_limit", Integer.toString(1));

      if (!prop.containsKey("connpool_increment"))
           prop.put("connpool_increment", Integer.toString(1));

      if (!prop.containsKey("connpool_max_limit"))
            prop.put("connpool_max_limit", Integer.toString(50));

      try {
         pool = new oracle.jdbc.pool.OracleOCIConnectionPool(user, password, url,prop);
         // setPoolConfig applies the limits placed in prop above to the new pool.
         if (pool != null)
            pool.setPoolConfig(prop);
      } catch (SQLException se) {
        // checkForSecurityException always throws, so a failed pool is closed and never returned.
        if (pool != null)
          try {pool.close(); } catch(Exception e) { ; }
        checkForSecurityException(se);
      }

      AQjmsOracleDebug.trace(5,"AQjmsDBConnMgr.createPool","exit");
      return pool;
   }


   private static void checkForSecurityException(SQLException sql_ex)
                       throws JMSException 
   {
     // These two codes become JMSSecurityException with message 232; any other SQL error is
     // wrapped in an AQjmsException.
     if (sql_ex.getErrorCode() == 1017 ||
        sql_ex.getErrorCode() == 17079)
       throw new JMSSecurityException(AQjmsError.getMessage(232));
     else
       throw new AQjmsException(sql_ex);
   }

   /**
    * set native xa if user specified it
    */
   private void setNativeXA(OracleXADataSource xads)
   {
     String nativeXAFlag = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.useNativeXA");

     // When the property is unset, the data source keeps its own default.
     if (nativeXAFlag == null)
       return;

     // Boolean.valueOf is true only for a case-insensitive "true"; any other text turns native XA
     // off.
     xads.setNativeXA(Boolean.valueOf(nativeXAFlag).booleanValue());
   }

    private int getDBMaxIdenLength(Connection conn)
     throws JMSException 
   {
    // Returns 0 when the version is below 23000 or the call fails; SQL errors are logged and not
    // rethrown.
    int maxIdenLen = 0;
    java.sql.CallableStatement stmt = null;
    try {
      if ( dbversion >= 23000) {
        stmt=conn.prepareCall("BEGIN ? := sys.dbms_aqjms.getMaxIdentifierLength; END;");
        stmt.registerOutParameter(1, Types.NUMERIC); 
        stmt.execute();
        maxIdenLen = stmt.getInt(1);
      }
      AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getDBMaxIdenLength", 
                         "maxIdenLen: " + maxIdenLen );
    }
    catch (SQLException sql_ex) {
      AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.getDBMaxIdenLength",
                                "Error: " + sql_ex.getErrorCode());
    }
   finally { 
     // The statement is closed even when execute fails, and close errors are ignored.
     try {
      if (stmt != null)
        stmt.close();
     } catch (SQLException e){;}
   }
     return maxIdenLen;
   }

     private void initDBCompatVersion(Connection conn)
     throws JMSException 
   {
    int majVer =0;
    int minVer = 0;
    java.sql.CallableStatement stmt = null;
    try {
      // One anonymous block fetches both numbers in a single round trip, and only for versions
      // 23000 and up.
      if ( dbversion >= 23000) {
        stmt=conn.prepareCall("BEGIN " +
              " ? := sys.dbms_aqjms.getDBCompatMajorVersion; " +
              " ? := sys.dbms_aqjms.getDBCompatMinorVersion; " +
              " END;");
        stmt.registerOutParameter(1, Types.NUMERIC); 
        stmt.registerOutParameter(2, Types.NUMERIC); 
        stmt.execute();
        majVer = stmt.getInt(1);
        minVer = stmt.getInt(2);
      }
      AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.initDBCompatVersion",
                         "DBCompatibleVersion: " + majVer + "." + minVer);
    }
    catch (SQLException sql_ex) {
      AQjmsOracleDebug.trace(3, "AQjmsDBConnMgr.initDBCompatVersion", 
                            "Error: " + sql_ex.getErrorCode());
    } 
     finally {
      try {
        if (stmt != null) stmt.close();
      } catch(SQLException e){;}
     }
    // Assigned after the finally block, so a failed query stores 0 and 0, which extraInit treats
    // as unknown.
    dbCompatMajorVer = majVer;
    dbCompatMinorVer = minVer; 
   }
    
} // AQjmsDBConnMgr
