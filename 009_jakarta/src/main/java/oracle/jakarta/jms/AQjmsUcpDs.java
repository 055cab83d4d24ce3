package oracle.jakarta.jms;

import oracle.ucp.jdbc.PoolDataSource;

/**
 * One pooled data source with its use count, XA flag and delayed-cleanup settings; stored in
 * AQjmsUcp.poolMap.
 */
class AQjmsUcpDs
{
  private PoolDataSource pds;
  private int useCount;
  private boolean isXA;

  boolean delayedCleanup = false;
  int waitTime = 0;
	
  AQjmsUcpClnT clnT = null;


  AQjmsUcpDs(PoolDataSource _pds, boolean _isXA)
  {
    pds = _pds;
    isXA = _isXA;
  }

  // Do this under lock of Pool Map
  synchronized int incUseCount()
  {
    useCount++;
		
    // Stop the cleanup if any on going
    if (clnT != null)
    {
      // A new use cancels a pending delayed destroy. The thread sees the volatile flag after its
      // current sleep step.
      clnT.abortCleanup();
      clnT = null;
    }
    return useCount;
  }

  // Do this under lock of poolMap; synchronized as well in case
  // this is ever called without holding that lock
  synchronized int decUseCount()
  {
    // Never drops below zero, so an extra closePool still leaves the count at 0.
    if (useCount > 0)
    {
      useCount--;
    }
    return useCount;
  }

  void selfDestruct()
  {
    // Start a thread that destroys the pool after the wait time
    clnT = new AQjmsUcpClnT(this);
    clnT.start();
    return;
  }


  int getUseCount()
  {
    return useCount;
  }

  PoolDataSource getPoolDataSource()
  {
    return pds;
  }

  void setDelayedCleanup(boolean _dCleanup)
  {
    delayedCleanup = _dCleanup;
  }

  void setWaitTime(int _waitTime)
  {
    waitTime = _waitTime;
  }

  int getWaitTime()
  {
    return waitTime;
  }
}
