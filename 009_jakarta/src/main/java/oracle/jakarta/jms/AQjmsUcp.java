/*
 * Shares Oracle UCP connection pools among JMS callers: one pool for each lowercased user, URL and
 * XA flag, with a count of the callers holding it. getPool returns a cached pool's data source. On
 * a miss it takes lockMgr, creates the single pool manager if needed, and builds, starts and
 * registers a new pool through initializePool. closePool lowers the count; at zero it either
 * destroys the pool at once through deletePool or hands it to a delayed cleanup thread. The pool
 * name equals the map key, which is how closePool finds the entry again.
 */
package oracle.jakarta.jms;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

/**
 * AQjmsUcp class is used for getting/maintaining/closing UCP Pool
 * At most one UniversalConnectionPoolManager exists for each classloader
 */
public class AQjmsUcp
{
  // One per classloader
  static UniversalConnectionPoolManager mgr = null;
  /**
   * Guards creation of mgr and of new pools. Wherever both locks are held, poolMap is taken first
   * and lockMgr second.
   */
  static Object lockMgr = new Object();
  /**
   * Maps a value of the oracle.jakarta.jms.ucp.trace property to a logging Level. Lookup is exact
   * and case-sensitive, so "fine" matches nothing and no level is set.
   */
  static final HashMap<String, Level> traceLevelMap = new HashMap<String, Level>();
  
  
  static{
    traceLevelMap.put("ALL", Level.ALL);
    traceLevelMap.put("CONFIG", Level.CONFIG);
    traceLevelMap.put("FINE", Level.FINE);
    traceLevelMap.put("FINER", Level.FINER);
    traceLevelMap.put("FINEST", Level.FINEST);
    traceLevelMap.put("INFO", Level.INFO);
    traceLevelMap.put("OFF", Level.OFF);
    traceLevelMap.put("SEVER", Level.SEVERE);
    traceLevelMap.put("WARNING", Level.WARNING);
  }
  

  /* 
    UCP Pools by key.
    key = username_url
    Both user and URL are converted to lowercase
    If isXA is true the key gets the suffix _XA
 */
  
  static ConcurrentHashMap<String, AQjmsUcpDs> poolMap;
  static
  {
    poolMap = new ConcurrentHashMap<String, AQjmsUcpDs>(2);
  }
  
  private AQjmsUcp()
  {    
  }
  
  /**
   * Wraps user and password into Properties and delegates. Properties.put throws
   * NullPointerException on a null user or password.
   */
  public static PoolDataSource getPool(String jdbcUrl, String user, String password, boolean isXA)
  {
    Properties jdbc_info = new Properties();
    jdbc_info.put("user", user);
    jdbc_info.put("password", password);
    return getPool(jdbcUrl, jdbc_info, isXA);
  }
  
  public static PoolDataSource getPool(String jdbcUrl, Properties info, boolean isXA)
  {
    String user = info.getProperty("user");
    
    // Without a user there is no key, so no pool is made.
    if (user == null)
      return null;
    
    // Convert user and URL to lower case
    user = user.toLowerCase();
    // A null jdbcUrl throws NullPointerException here, outside any try. The pool connects with
    // the URL as given.
    String lcUrl = jdbcUrl.toLowerCase();
    AQjmsUcpDs ucpPool = null;
    // Example: user "Ab", URL "jdbc:X", isXA true gives the key "ab_jdbc:x_XA". The same user and
    // URL without XA get a separate pool.
    String ucpKey = user+"_"+lcUrl+(isXA?"_XA":"");

    // Return pool if already available
    try{   
      // Fast path: a hit under the poolMap lock raises the use count and returns the shared data
      // source. Any exception here is swallowed, and the slow path below looks again.
      synchronized(poolMap)
      {
        ucpPool = poolMap.get(ucpKey);
        if (ucpPool != null)
        {
          ucpPool.incUseCount();
          return ucpPool.getPoolDataSource();
        }      
      }
    } catch(Exception ex) 
    {}
       
    // Pool does not exist create new one
    try 
    {
      synchronized(lockMgr)
      {
        if (mgr == null)
        {
          // The manager is created once per classloader. The trace property is read only at this
          // moment, so changing it later does not change the level.
          mgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();          
          
          // Set Logging Level
          String ucpTraceL = null;
          if ((ucpTraceL = System.getProperty("oracle.jakarta.jms.ucp.trace")) != null)
          {  
            try{
            Level traceLevel = traceLevelMap.get(ucpTraceL); // try and get trace level
            if (traceLevel != null) // only set a known trace level
              mgr.setLogLevel(traceLevel);
            } catch(Exception ex){  AQjmsOracleDebug.traceEx(3, "AQjmsUcp.getPool: Failed to set UCP Tracing to "+ucpTraceL,ex);}
          }
        }
     
        // Checked again under lockMgr, because another thread may have created the same pool after
        // the fast-path miss.
        ucpPool = poolMap.get(ucpKey);
        if (ucpPool == null)    
        {
          // Read Size Parameters
          int sessCnt = Integer.parseInt(System.getProperty("oracle.jakarta.jms.ucp.initsize", "1"));
          int maxCnt = Integer.parseInt(System.getProperty("oracle.jakarta.jms.ucp.maxsize", AQjmsConstants.DEFAULT_UCPMAXSIZE));
          // The initial size is capped by the max size. Example: initsize 5 and maxsize 3 give 3;
          // an unset initsize gives 1.
          sessCnt = Math.min(sessCnt, maxCnt);
            
          AQjmsOracleDebug.trace(3,"AQjmsuCP.getPool","Creating UCP Pool with Key "+ucpKey +"\n Requeted Size = "+sessCnt);

          long startTime = System.currentTimeMillis();
       
          // User, password and URL keep their original case. Only the pool name is lowercased.
          PoolDataSource pds = initializePool(jdbcUrl,info.getProperty("user"),info.getProperty("password"),sessCnt,isXA,ucpKey);
          // initializePool has already traced the failure. Nothing is put in poolMap, so a later
          // call tries again.
          if (pds == null)
          {
            AQjmsOracleDebug.trace(3,"AQjmsuCP.getPool","Failed to create ucp pool ");
            return null;
          }
          long endTime = System.currentTimeMillis();

          // Integer division: 1999 ms is reported as 1 second.
          AQjmsOracleDebug.trace(3,"AQjmsuCP.getPool","UCP Pool Created. Time Taken ="+(endTime-startTime)/1000+" Seconds. \n Available Sessions= "+ 
                                 pds.getAvailableConnectionsCount());
           
          ucpPool = new AQjmsUcpDs(pds, isXA);
          
          // Check to see if we need to do delayed pool cleanup.
          try
          {
            String delayCleanupPara = System.getProperty("oracle.jakarta.jms.ucp.delay.clean");
            boolean isDelayedCleanup = false;
            // With the property unset, delayed cleanup is chosen when the pool has fast connection
            // failover on or a minimum size above zero. A set property decides alone, parsed as a
            // boolean. The wait defaults to 10 seconds.
            if (delayCleanupPara == null)
            {
              isDelayedCleanup = (pds.getFastConnectionFailoverEnabled() || pds.getMinPoolSize() > 0 || Boolean.parseBoolean("false"));
            }
            else
              isDelayedCleanup =  Boolean.parseBoolean(delayCleanupPara);
               
            if (isDelayedCleanup)
            {
              int waitTime = Integer.parseInt(System.getProperty("oracle.jakarta.jms.ucp.clean.wait", "10"));
              ucpPool.setDelayedCleanup(true);
              ucpPool.setWaitTime(waitTime);
            }
              
          } catch (Exception oex){
              AQjmsOracleDebug.traceEx(3, "AQjmsUcp.getPool: setDelayedCleanup ", oex);
          }
            
          // The pool is registered only after it has started, still under lockMgr, so a new entry
          // starts with use count 1.
          poolMap.put(ucpKey, ucpPool);
          ucpPool.incUseCount();
        }
        else
        {
          // Increments under lockMgr only, not poolMap; closePool re-reads the count under lockMgr
          // to catch this case.
          ucpPool.incUseCount();
        }
      }
    } catch (Exception ex)
    {
        // Any failure in this block, such as a non-numeric initsize or maxsize, yields null
        // instead of an exception.
        AQjmsOracleDebug.traceEx(3, "AQjmsUcp.getPool ", ex);
        ucpPool = null;
        return null;
    }
    
    return ucpPool.getPoolDataSource();
  }
  
  public static void closePool(PoolDataSource ucpPool) throws Exception 
  {
    
    if (ucpPool == null)
      return;
    
    // initializePool named the pool with its map key, so the name finds the entry.
    String ucpKey = ucpPool.getConnectionPoolName();
    
    // Decrement Use Count
   
    try{
      AQjmsUcpDs jmsPoolDs;
      synchronized (poolMap)
      {
        jmsPoolDs = poolMap.get(ucpKey);
        // A data source whose name is not in poolMap makes this call throw; the catch below traces
        // and ignores it. decUseCount never goes below zero.
        int useCount = jmsPoolDs.decUseCount();
                
        AQjmsOracleDebug.trace(3,"AQjmsUcp.closePool","Ucp Key = "+ucpKey+"\n Use Count "+ useCount + " Available Connections "+ucpPool.getAvailableConnectionsCount() +
                               " Borrowed Connections "+ ucpPool.getBorrowedConnectionsCount());
 
        if (useCount == 0)
        {  
          // Holding lockMgr as well blocks the slow path of getPool, which can increment the count
          // without taking poolMap.
          synchronized (lockMgr)
          {
            // In case someone jumped in and incremented again
            useCount = jmsPoolDs.getUseCount();
            if (useCount > 0) 
              return;
                            
            // A background thread waits getWaitTime seconds and then deletes the pool. Any
            // incUseCount in the meantime aborts that thread.
            if (jmsPoolDs.delayedCleanup)
            {
              AQjmsOracleDebug.trace(3,"AQjmsUcp.closePool","Ucp Key = "+ucpKey +"\n Poll will be destroyed in "+jmsPoolDs.getWaitTime() );
              jmsPoolDs.selfDestruct();
              
            }
            else // No further use of pool, delete it
              deletePool(ucpKey);
          }
        }
        else 
          return;
       }  
    } catch (Exception ex) {
      // Failures are traced and not passed to the caller, including a failed destroy rethrown by
      // deletePool.
      AQjmsOracleDebug.traceEx(3, "AQjmsuCP.closePool Exception while Destroying Pool, UcpKey  " + ucpKey,ex);
      return;
    }
    
  }
  
  /**
   * Builds, registers with mgr and starts a pool named poolName; mgr must already be set. A bad
   * optional setting is traced and skipped. Other failures are traced, not thrown, and null is
   * returned.
   */
  private static PoolDataSource initializePool(String url, String user, String password, int initSize, boolean isXA, String poolName) throws SQLException, UniversalConnectionPoolException
  {
    PoolDataSource pds = null;
    
    try 
    {
      String ucpMaxT = System.getProperty("oracle.ucp.MaxInitThreads");
      
      // The creator-thread count is a JVM-wide system property and is set only when it is absent
      // or empty. Example: initSize 10 gives 10/4 = 2; initSize 3 gives 0, raised to 1.
      if (ucpMaxT == null || ucpMaxT.equals("") )
      {
        // Set UCP Creator Threads to one fourth of  Connections to created
        // minimming 1
        int ucpCreatorThreads = Math.max(initSize/4, 1);
        System.setProperty("oracle.ucp.MaxInitThreads", ""+ucpCreatorThreads);
        ucpMaxT = ""+ucpCreatorThreads;      
      }
      
      //Creating a pool-enabled data source
      if (isXA)
      {
        pds = PoolDataSourceFactory.getPoolXADataSource();
        pds.setConnectionFactoryClassName("oracle.jdbc.xa.client.OracleXADataSource");
      }
      else
      {
        pds = PoolDataSourceFactory.getPoolDataSource();
        pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");      
      }
      
      pds.setUser(user); 
      pds.setPassword(password);
      pds.setURL(url);
      pds.setInitialPoolSize(initSize);  
      pds.setConnectionPoolName(poolName);
      pds.setValidateConnectionOnBorrow(true);
    
    // Check of Inavtive Connection TimeOut
    int tOut = 0;
    try {
      // Inactive timeout and reuse count default to 0, and the parsed value is passed through
      // unchanged.
      String inactiveTimeoutStr = System.getProperty("oracle.jakarta.jms.ucp.inactivetimeout", "0");
      tOut = Integer.parseInt(inactiveTimeoutStr);
      pds.setInactiveConnectionTimeout(tOut);
    } catch (Exception ex) {
      AQjmsOracleDebug.traceEx(3,"AQjmsuCP.initializePool Exception while setting INACTIVE CONNECTION TIMEOUT. UcpKey:  " + poolName, ex);
    }
    
    // Check Reuse COunt    
    int reuseCnt = 0;
    try {
      String reuseStr =System.getProperty("oracle.jakarta.jms.ucp.reusecount", "0");
      reuseCnt = Integer.parseInt(reuseStr);
      pds.setMaxConnectionReuseCount(reuseCnt);
    } catch (Exception ex) {
      AQjmsOracleDebug.traceEx(3,"AQjmsuCP.initializePool Exception while setting CONNECTION REUSE COUNT. UcpKey:  " + poolName, ex);
    }
    
    
    // Check MIN POOL Size
    try{
      int minCnt = Integer.parseInt(System.getProperty("oracle.jakarta.jms.ucp.minsize", "0"));
      // The min size is applied only when positive; otherwise the pool keeps its default.
      if (minCnt > 0)
        pds.setMinPoolSize(minCnt);
    } catch (Exception ex)
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsuCP.initializePool Exception while setting MIN POOl SIZE. UcpKey  " + poolName, ex);
    }
    // Check MAX POOL Size
    try{
      int maxCnt = Integer.parseInt(System.getProperty("oracle.jakarta.jms.ucp.maxsize", AQjmsConstants.DEFAULT_UCPMAXSIZE));
      if (maxCnt <= Integer.MAX_VALUE)
        pds.setMaxPoolSize(maxCnt);
    }
    catch (Exception ex)
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsuCP.initializePool Exception while setting MAX POOL SIZE. UcpKey  " + poolName, ex);
    }
    
    // Check for FastConnectionFailover
    try {    
      boolean fcfEnabled = Boolean.parseBoolean(System.getProperty("oracle.jakarta.jms.ucp.fcf", "false"));
      pds.setFastConnectionFailoverEnabled(fcfEnabled);
      
      // Check for ONS configs
   
      String onsConfig = System.getProperty("oracle.jakarta.jms.ons.config");
      // An ONS configuration forces fast connection failover on, even when the fcf property is
      // false.
      if (onsConfig != null)
      {
        pds.setONSConfiguration(onsConfig);
        pds.setFastConnectionFailoverEnabled(true);
      }
    } catch (Exception ex)
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsuCP.initializePool Exception while setting Fast Connection Failover. UcpKey  " + poolName, ex);
    }
    
    // Registration and start need mgr, which getPool sets. A failure here falls to the outer
    // catch, and null is returned.
    mgr.createConnectionPool((UniversalConnectionPoolAdapter)pds);
       
    // Now start the pool
    mgr.startConnectionPool(pds.getConnectionPoolName());  
    
    AQjmsOracleDebug.trace(3,"AQjmsuCP.initializePool: Created ", "Pool Name = "+poolName +"\n  Available Connections "+pds.getAvailableConnectionsCount() +
                           " Borrowed Connections "+ pds.getBorrowedConnectionsCount() + " UCP Creator Threads "+ucpMaxT+
                           " Inactive Time Out "+ tOut + " ReUse Count "+ reuseCnt);
    
    } catch (Exception ex){
      AQjmsOracleDebug.traceEx(3,"AQjmsuCP.initializePool Exception while creating Pool, UcpKey  " + poolName, ex);
      pds = null;
    }

    return pds;
  }
  
  // key == UcpCache key for pool
  static void deletePool (String ucpKey) throws Exception
  {
    // The entry is removed before the destroy, so a failed destroy still leaves no map entry; the
    // exception is then rethrown. Both callers in the shown code hold poolMap and lockMgr.
    poolMap.remove(ucpKey);
    try {
      AQjmsOracleDebug.trace(3,"AQjmsuCP.closePool","Destroying Pool, UcpKey  " + ucpKey);
      mgr.destroyConnectionPool(ucpKey);
    } catch (Exception ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsuCP.closePool Exception while Destroying Pool, UcpKey  " + ucpKey, ex);
      throw ex;
    }
     return;
  }
  
  
  
  /**
   * Iterates without locking. The ConcurrentHashMap iterator is weakly consistent, so pools added
   * or removed during the loop may or may not appear. Each value wraps the live data source and is
   * keyed by pool key.
   */
  public static HashMap<String, AQjmsUcpDsStats> getAQjmsUcpStats()
  {
    HashMap<String, AQjmsUcpDsStats> poolStats = new HashMap<String, AQjmsUcpDsStats>();
    Iterator<Map.Entry<String,AQjmsUcpDs>> poolIt = poolMap.entrySet().iterator();
    
    while(poolIt.hasNext())
    {
      Map.Entry<String,AQjmsUcpDs> pool = poolIt.next();
      AQjmsUcpDs ds = pool.getValue();
      poolStats.put(pool.getKey(),new AQjmsUcpDsStats(ds.getPoolDataSource()));
    }
    return poolStats;
  }
}
