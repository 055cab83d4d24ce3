package oracle.jakarta.jms;

/**
 * Started when a delayed-cleanup pool drops to zero uses. It waits getWaitTime seconds in steps of
 * waitBreak and stops early once abortCleanup is called; otherwise it deletes the pool if it is
 * still unused.
 */
class AQjmsUcpClnT extends Thread
{
  private final AQjmsUcpDs clnPool;
	
  volatile boolean abort=false;
  int waitBreak = 10;          // In Seconds
  int totalWait = 10;

  AQjmsUcpClnT(AQjmsUcpDs _clnPool)
  {
    clnPool = _clnPool;
    
    // Check and read wait sleep wait time as in sec
		totalWait = clnPool.getWaitTime(); 
    try{
      waitBreak = Integer.parseInt("10");
    }catch(Exception ex)
    {
      waitBreak = 10; 
    }
  }
  

  void abortCleanup()
  {
    abort=true;
  }
	
  public void run()
  {
    int waitTimeLeft = totalWait;
		
    int sleepTime = waitBreak;
    String poolKey = clnPool.getPoolDataSource().getConnectionPoolName();
	
    try
    {
      while (waitTimeLeft> 0)
      {
        try{
          // The last step is shortened: a wait of 25 with a break of 10 sleeps 10, 10, then 5.
          sleepTime = (waitTimeLeft > waitBreak) ? waitBreak : waitTimeLeft;
              
          //  Sleep the wait time, if waek up check if pool is in user mode
          //  If it is in user mode abort cleanup.
          Thread.sleep(sleepTime*1000);
          waitTimeLeft -= waitBreak;
          if (abort)
          {
            AQjmsOracleDebug.trace(3,"AQjmsUcpClnT.run","Pool with Key = "+poolKey+" back in use. ");
            return;
          }
        }catch (Exception ex) {}
      }
          
      // If we made it here we need to destroy pool.
      // Grab the locks and check the use count is still zero before destroying
          
      synchronized(AQjmsUcp.poolMap)
      {
        if (clnPool.getUseCount() > 0)
          return; 
            
        synchronized(AQjmsUcp.lockMgr)
        {
          if (clnPool.getUseCount() > 0)
            return; 
          AQjmsOracleDebug.trace(3,"AQjmsUcpClnT.run","Deleting Pool with Key = "+clnPool.getPoolDataSource().getConnectionPoolName());
              
          AQjmsUcp.deletePool(poolKey);
        }
      }
    } catch (Exception ex){
      AQjmsOracleDebug.traceEx(3, "AQjmsUcpClnT.run Exception while Self Destroying Pool, UcpKey  " + poolKey, ex);
    }
  }
}
