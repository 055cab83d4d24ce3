/*
 * Gives a read-only view of one pool's settings and statistics, built by
 * AQjmsUcp.getAQjmsUcpStats. Each getter asks the held data source at call time, so its values
 * follow the live pool.
 */
package oracle.jakarta.jms;

import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.oracle.OracleJDBCConnectionPoolStatistics;

public class AQjmsUcpDsStats
{
  PoolDataSource pds;
  AQjmsUcpDsStats(PoolDataSource pds)
  {
    this.pds = pds;
  }
  
  public int getMaxPoolSize()
  {
    return pds.getMaxPoolSize();
  }
   
  public int getMinPoolSize()
  {
    return pds.getMinPoolSize();
  }
  
  public JDBCConnectionPoolStatistics getStatistics()
  {
    return pds.getStatistics();
  }
  
  public int getInitialPoolSize()
  {
    return pds.getInitialPoolSize();
  }

  public String getConnectionPoolName()
  {
    return pds.getConnectionPoolName();
  }

  public int getMaxConnectionReuseCount()
  {
    return pds.getMaxConnectionReuseCount();
  }

  public long getMaxConnectionReuseTime()
  {
    return pds.getMaxConnectionReuseTime();
  }

  public int getInactiveConnectionTimeout()
  {
    return pds.getInactiveConnectionTimeout();
  }

  public int getTimeToLiveConnectionTimeout()
  {
    return pds.getTimeToLiveConnectionTimeout();
  }

  public boolean getValidateConnectionOnBorrow()
  {
    return pds.getValidateConnectionOnBorrow();
  }

  public String getFCFProcessingInfo()
  {
    // The statistics are cast to the Oracle-specific type only when fast connection failover is
    // enabled. Otherwise a level-4 trace is written and an empty string is returned.
    if (pds.getFastConnectionFailoverEnabled())
       return ((OracleJDBCConnectionPoolStatistics)pds.getStatistics()).getFCFProcessingInfo();
    else
    {
      AQjmsOracleDebug.trace(4, "AQjmsUCpDsStats.getFCFProcessingInfo","FastConnectionFailover is not enabled");
      return "";     
    }
  }
  
}
