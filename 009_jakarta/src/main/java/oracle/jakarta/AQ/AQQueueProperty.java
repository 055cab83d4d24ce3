package oracle.jakarta.AQ;

import java.io.Serializable;

/**
 * AQQueueProperty describes properties of an AQ queue. There are seven
 * types of properties (ordered by field name):
 *
 *   auto_commit
 *   comment
 *   dep_tracking
 *   max_retries
 *   retention_time
 *   retry_interval
 *   type
 *
 *   field 'auto_commit'
 *
 *          auto_commit controls whether an enqueue/dequeue is committed
 *          inside the AQ call. It is used when a path is executed which
 *          requires direct client/server communication, e.g., enqueuing
 *          to or dequeuing from a remote queue. 
 *          
 *          Default value: 
 *             true
 *
 *   field 'comment'
 *
 *          comment can be a string of up to 50 bytes to provide information
 *          about the queue
 *
 *          Default value: 
 *             null
 *
 *   field 'dep_tracking'
 *
 *          dep_tracking is equivalent to dependency tracking  
 *          of old SQL interface
 *
 *          Default value:
 *             false
 *
 *   field 'max_retries'
 *
 *          max_retries specify the number of times a back out can be 
 *          carried out on a message
 *
 *          Default value: 
 *             null
 *
 *   field 'retention_time'
 *
 *          retention_time specifies the time-related stamp after which a message
 *          is retained in the queue table
 *
 *          Default value:
 *             null
 *
 *   field 'retry_interval'
 *
 *          retry_interval specifies the time interval between back out  
 *          and message availability for dequeue again
 *
 *          Default value:
 *             null
 *
 *   field 'type'
 *
 *          type (in two versions) --
 *
 *          oracle.jakarta.AQ: type specify whether the queue 
 *          is a normal queue or an exception queue
 *  
 *          Default value:
 *             NORMAL_QUEUE
 */


public class AQQueueProperty implements Serializable
{
  /**
   *  normal queue 
   */

  public static final int NORMAL_QUEUE              = 0;

  /**
   *  exception queue
   */

  public static final int EXCEPTION_QUEUE           = 1;

  /**
   *  default queue type
   */

  static final int DEFAULT_QUEUE_TYPE               = NORMAL_QUEUE;

  /**
   *  default max retries 
   */

  static final int DEFAULT_MAX_RETRIES              = 0;

  /**
   *  default retry interval
   */

  static final int DEFAULT_RETRY_INTERVAL           = 0;

  /**
   *  default retention time
   */

  static final int DEFAULT_RETENTION_TIME           = 0;

  /**
   *  default dep. tracking
   */

  static final boolean DEFAULT_DEP_TRACKING         = false;

  /**
   *  default auto commit
   */

  static final boolean DEFAULT_AUTO_COMMIT          = true;

  /**
   * No setter here checks for this value, so it can be stored through setMaxRetries,
   * setRetryInterval or setRetentionTime like any other number.
   */
  public static final int INFINITE                  = -1;

  /**
   *  type of the queue, default is NORMAL_QUEUE
   */

  protected int type           = DEFAULT_QUEUE_TYPE;

  /**
   *  number of max. retry, default is 0
   */

  Integer max_retries      = null;

  /**
   *  retry interval between message visibility, unit is second,
   *  default is 0
   */

  Double  retry_interval   = null;

  /**
   *  retention time of queue properties, unit is second,
   *  default is 0
   */

  Double  retention_time   = null;

  /**
   *  whether the dependency of queue enqueue/dequeue is tracked
   *  default is false
   */

  private boolean dep_tracking     = DEFAULT_DEP_TRACKING;

  /**
   *  comment is used to describe the queue
   */

  private String comment           = null;

  /**
   *  true if the enqueue/dequeue is committed right away
   */

  private boolean auto_commit      = DEFAULT_AUTO_COMMIT;

  /**
   *  queue is sharded
   */
  
  private boolean sharded;

  /**
   * queue is migrating
   */

  private boolean migration;
  /*
   * queue is JSON type
   */
  private boolean isJson;

  /**
   * get queue type
   *
   * @return queue type
   */

  public int getQueueType()
  {
    return type;
  }

  /**
   * set queue type
   *
   * @param q_type - queue type
   * @return void
   *
   * Java code -
   * {
   *   property.setQueueType(AQQueueProperty.EXCEPTION_QUEUE);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue (
   *      ...
   *      queue_type => DBMS_AQADM.EXCEPTION_QUEUE      
   *      ... 
   *   );
   * }
   */

  public void setQueueType (int q_type) 
    throws AQException
  {
    // Only NORMAL_QUEUE and EXCEPTION_QUEUE are accepted. Any other value throws with code 0 and
    // leaves the current type unchanged.
    if (q_type == AQQueueProperty.NORMAL_QUEUE || 
        q_type == AQQueueProperty.EXCEPTION_QUEUE)
    {
      type = q_type;
    }
    else
      throw new AQException(0, 
                            "Invalid queue type");
  }

  /**
   * get max retries 
   *
   * @return max retries
   */

  public int getMaxRetries()
  {
    // Null means the value was never set. The getter then reports 0, so a caller cannot tell
    // "unset" from an explicit 0.
    if (max_retries == null)
      return DEFAULT_MAX_RETRIES;
    else
      return max_retries.intValue();
  }

  /**
   * set max retries 
   *
   * @param retries - max retries
   * @return void
   *
   * Java code -
   * {
   *   property.setMaxRetries(...);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue (
   *      ...
   *      max_retries => ...,      
   *      ... 
   *   );
   * }
   */

  public void setMaxRetries (int retries) 
  {
    // The int overload always stores a value. Use the Integer overload with null to return to the
    // unset state.
    max_retries = new Integer(retries);
  }

  /**
   * Null is allowed and clears the value, so getMaxRetries falls back to DEFAULT_MAX_RETRIES.
   */
  public void setMaxRetries (Integer retries) 
  {
    max_retries = retries;
  }

  /**
   * get retry interval 
   *
   * @return retry interval 
   */

  public double getRetryInterval()
  {
    // Unset reads as the default widened to double, for example 0 becomes 0.0.
    if (retry_interval == null)
      return (double) DEFAULT_RETRY_INTERVAL;
    else
      return retry_interval.doubleValue(); 
  }

  /**
   * set retry interval 
   *
   * @param interval - retry interval 
   * @return void
   *
   * Java code -
   * {
   *   property.setRetryInterval(...);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue (
   *      ...
   *      retry_interval => ...,      
   *      ... 
   *   );
   * }
   */

  public void setRetryInterval(double interval) 
  {
    retry_interval = new Double(interval);
  }

  /**
   * Null is allowed and clears the value back to unset.
   */
  public void setRetryInterval(Double interval) 
  {
    retry_interval = interval;
  }

  /**
   * get queue retention time 
   *
   * @return queue retention time 
   */

  public double getRetentionTime()
  {
    // Unset reads as DEFAULT_RETENTION_TIME widened to double, so it reports 0.0.
    if (retention_time == null)
      return (double) DEFAULT_RETENTION_TIME;
    else
      return retention_time.doubleValue();
  }

  /**
   * set queue retention time 
   *
   * @param r_time - queue retention time 
   * @return void
   *
   * Java code -
   * {
   *   property.setRetentionTime(2);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue (
   *      ...
   *      retention_time => 2,      
   *      ... 
   *   );
   * }
   */

  public void setRetentionTime (double r_time) 
  {
    retention_time = new Double(r_time);
  }

  public void setRetentionTime (Double r_time) 
  {
    retention_time = r_time;
  }

  /**
   * whether dependency tracking is enabled
   *
   * @return true - enabled
   false - disabled
   */

  boolean isDepTrackingEnabled()
  {
    return dep_tracking;    
  }

  /**
   * set dependency tracking 
   *
   * @param flag - true  : enable dependency tracking
   *               false : disable dependency tracking
   * @return void
   *
   * Java code -
   * {
   *   property.setDepTracking(false);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue (
   *      ...
   *      dep_tracking => false,      
   *      ... 
   *   );
   * }
   */

  void setDepTracking (boolean flag) 
    throws AQException
  {
    // Only false is accepted. Because the default is also false, this setter can never turn
    // dependency tracking on; true throws with code 0.
    if (flag == false)
    {
      dep_tracking = flag;
    }
    else
      throw new AQException(0, 
                            "Dependency tracking cannot be TRUE");    
  }

  /**
   * get queue comment 
   *
   * @return queue comment 
   */

  public String getComment()
  {
    return comment;    
  }

  /** 
   * set queue comment 
   *
   * @param qt_comment - queue comment 
   * @return void
   *
   * Java code -
   * {
   *   property.setComment("JMS COMMENT");
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue (
   *      ...
   *      comment => 'JMSCOMMENT',      
   *      ... 
   *   );
   * }
   */

  public void setComment (String qt_comment) 
  {
    comment = qt_comment;    
  }

  /**
   * get sharded 
   *
   * @return - sharded
   */

  public boolean isSharded() {
    return sharded;
  }

  /** 
   * set sharded 
   *
   * @param - sharded
   * @return void
   */

  public void setSharded (boolean flag)
  {
    sharded = flag;
  }

  /**
   * is migration queue
   */
  
  public boolean isMigrating(){
    // Like sharded and isJson, this flag starts false and is changed only through its setter.
    return migration;
  }

  /**
   * set migrating
   *
   * @param - migrating
   * @return void
   */

  public void setMigrating(boolean flag){
    migration = flag;
  }

  /*
   * get isJson
   * @return - json
   */

  public boolean isJson(){
    return isJson;
  }

  /*
   * set isJson
   * @param - json
   * @return void
   */

  public void setJson(boolean flag){
    isJson = flag;
  }
  /**
   * whether auto commit is enabled
   *
   * @return true - enabled
   false - disabled
   */

  boolean isAutoCommitEnabled() 
    throws AQException
  {
    return auto_commit;    
  }

  /**
   * set auto commit 
   *
   * @param flag - true  : enable auto commit
   *               false : disable auto commit
   * @return void
   *
   * Java code -
   * {
   *   property.setAutoCommit(false);
   * }
   *
   * PL/SQL code N/A
   */

  void setAutoCommit (boolean flag) 
    throws AQException
  {
    auto_commit = flag;
  }

  /**
   * return queue properties in a string 
   * 
   * @return string
   */

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("[AQQueueProperty]");

    // Only two types pass setQueueType, so any value other than NORMAL_QUEUE prints as EXCEPTION.
    if (this.type == AQQueueProperty.NORMAL_QUEUE)
      buf.append("\n  type             : NORMAL");
    else
      buf.append("\n  type             : EXCEPTION");

    // The raw nullable fields are printed here, so unset values show as "null", not as the 0 the
    // getters return.
    buf.append("\n  max_retries      : " + this.max_retries);
    buf.append("\n  retry_interval   : " + this.retry_interval);
    buf.append("\n  retention_time   : " + this.retention_time);
    buf.append("\n  dep_tracking     : " + this.dep_tracking);
    buf.append("\n  comment          : " + this.comment);
    buf.append("\n  auto_commit      : " + this.auto_commit);
    buf.append("\n");

    return buf.toString();
  }
}
