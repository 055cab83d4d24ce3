package oracle.jakarta.jms;

import java.util.Date;

/**
 * Snapshot of one destination's counters, stamped when it is built.
 */
public class AQjmsDestinationStats
{

  private final String queueName;
  private final String ownerName;
  private final long enqueueCount;
  private final long dequeueCount;
  private final long expCount;
  private final long statTimeInMillis;
  private final Date statDate;
  private final long queueDepth;
  private final int type;
  private final int mode;

  /**
   * Statistics collection mode value: approximate, cached values.
   */
  public static final int APPROX_CACHE = 1;

  /**
   * Statistics collection mode value: approximate, not cached.
   */
  public static final int APPROX_NOCACHE = 2;

  /**
   * Statistics collection mode value: exact.
   */
  public static final int EXACT = 3;

  /**
   * Statistics collection mode value: approximate, not cached,
   * excluding rolled back messages.
   */
  public static final int APPROX_NOCACHE_EXCLUDE_ROLLBACK = 4;
  
  /**
   * Statistics collection mode value: exact, full scan.
   */
  public static final int EXACT_FULL = 5;

  static final int DEFAULT_MODE = EXACT;

  /*
   * Used by AQjms to construct AQjmsDestinationStats object
   */
  AQjmsDestinationStats(String _queueName, String _ownerName,int _type, long _enqCnt, long
      _deqCnt, int _mode) {

    queueName = _queueName;
    ownerName = _ownerName;
    type =      _type;
    enqueueCount = _enqCnt;
    dequeueCount = _deqCnt;
    // Depth is enqueued minus dequeued; 100 enqueued and 40 dequeued give 60.
    queueDepth = enqueueCount - dequeueCount;
    // Time and date are read separately, so they can differ by a few milliseconds.
    statTimeInMillis = System.currentTimeMillis();
    statDate = new Date();
    mode  = _mode;

    expCount = 0;
  }

  AQjmsDestinationStats(String _queueName, String _ownerName,int _type, long _enqCnt, long
    _deqCnt, long _expCnt, int _mode) {

    queueName = _queueName;
    ownerName = _ownerName;
    type =      _type;
    enqueueCount = _enqCnt;
    dequeueCount = _deqCnt;
    expCount   = _expCnt;
    // Expired messages also leave the queue: 100, 40 and 10 give a depth of 50.
    queueDepth = enqueueCount - dequeueCount - expCount;
    statTimeInMillis = System.currentTimeMillis();
    statDate = new Date();
    mode  = _mode;

  }

  // only the queue depth is known; counts stay zero
  AQjmsDestinationStats(String _queueName, String _ownerName,int _type, long _depth, int _mode) {

    queueName = _queueName;
    ownerName = _ownerName;
    type =      _type;
    enqueueCount = 0;
    dequeueCount = 0;
    queueDepth = _depth;
    statTimeInMillis = System.currentTimeMillis();
    statDate = new Date();
    mode  = _mode;
    expCount = 0;
  }
  /**
   * Returns stats for the queue depth.
   */
  public long getDepth() {
    return queueDepth;
  }

  /**
  * Returns stats for the tot enqueue count.
  */
 public long getEnqueueCount() {
   return enqueueCount;
 }

 /**
  * Returns stats for the total dequeue count.
  */
 public long getDequeueCount() {
   return dequeueCount;
 }

 /**
  * Returns stats for the expired message count.
  */
 public long getExpiredCount() {
   return expCount;
 }

 /**
  * Returns the time of collection of this stats.
  */
 public long getStatsTimeMills() {
   return statTimeInMillis;
 }

 /**
  * Returns the date of collection of this stats.
  */
 public Date getStatsDate() { return statDate; }

 /**
  * 10 and 20 are the same type codes the destination factory assigns.
  */
 public boolean isQueue() {
  return type == 10;
 }

 public boolean isTopic() {
  return type == 20;
 }

}
