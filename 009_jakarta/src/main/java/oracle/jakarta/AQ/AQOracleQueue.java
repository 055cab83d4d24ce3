package oracle.jakarta.AQ;

import jakarta.jms.JMSException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import oracle.jakarta.jms.AQjmsSession;
import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.TIMESTAMP;

public class AQOracleQueue implements AQQueue {
  private String            owner;
  private String            name;
  private String            table;
  private int               pload_type;
  private String            p_data_type;
  AQQueueProperty     property; 
  /* Note that the property field for an AQQueue object is only 
     initialized partially at construction time and the rest of
     it is pulled from the database using an explicit getProperty()
     call. 
  */
  Integer queue_type;        // singleconsumer or multiconsumer
  private AQOracleSession      aq_sess;  

  // Prepared Statement to do the generic alter_queue dbms_aqadm call
  private CallableStatement alterq_stmt;

  // Prepared Statements to do the generic 
  // add/alter/remove_subscriber calls.
  private CallableStatement rems_stmt;
  private CallableStatement adds_stmt;
  private CallableStatement alts_stmt;

  // to pull out queue property for all queues
  private PreparedStatement allq_stmt;
  // to pull out queue property for all queues with given owner
  private PreparedStatement allqo_stmt;

  // Prepared statements for schedule_prop operations
  private CallableStatement alprop_stmt;
  private CallableStatement unscprop_stmt;
  private CallableStatement enprop_stmt;
  private CallableStatement disprop_stmt;

  // Various types of prepared statements for generic enqueues and dequeues
  private OracleCallableStatement  enqr_norcp_stmt;
  private OracleCallableStatement  enqr_rcp_stmt;
  private OracleCallableStatement  enqo_norcp_stmt;
  private OracleCallableStatement  enqo_rcp_stmt;
  private OracleCallableStatement  deq_raw_stmt;
  private OracleCallableStatement  deq_obj_stmt ;
  private Hashtable transTable ;

  private boolean secure;

  /**
   * Create an AQOracleQueue object suitable for enqueue or dequeue 
   * operations.
   * <p> To access an existing queue without specifying any properties, the
   * application can use this constructor. Other properties can be obtained 
   * by invoking the <i>getProperty()</i> call after establishing a connection
   * to the queue.
  */
  AQOracleQueue(AQOracleSession conn,
		String q_owner, String q_name, String q_table, 
		AQQueueProperty q_prop, int payload_type, String payload_object_type, boolean secure) 
                 throws AQException{
    
    owner               = q_owner;
    table               = q_table;
    aq_sess             = conn;
    // A dotted name is rejected because the owner is kept separately and joined with a dot when
    // calls are built.
    if((q_name != null) && (q_name.indexOf(".") == -1))
      name = q_name;
    else
      AQUtil.throwAQEx(178,q_name);
    if((q_prop == null))
          AQUtil.throwAQEx(185);
    else
          property = q_prop;
    // Payload types 2, 3 and 4 carry no object type name. Type 1 requires one; any other value
    // raises error 129.
    if((payload_type == 2)||
       (payload_type == 3)||
       (payload_type == 4))
      p_data_type = null;
    else if(payload_type == 1)
      {
	if((payload_object_type == null)||(payload_object_type.equals("")))
	{
      	  AQUtil.throwAQEx(122, 
                           "payload object type must be specified");
	}
	p_data_type = payload_object_type;
      }
    else
      AQUtil.throwAQEx(129);
    pload_type = payload_type;
    // Queue type is resolved lazily by isMultiConsumer.
    queue_type = null;
    // No cached statements yet for this queue handle
    alterq_stmt = null;
    adds_stmt   = null;
    alts_stmt   = null;
    rems_stmt   = null;
    allq_stmt   = null;
    allqo_stmt  = null;
    alprop_stmt = null;
    unscprop_stmt = null;
    enprop_stmt = null;
    disprop_stmt = null;
    enqr_norcp_stmt = null;
    enqr_rcp_stmt = null;
    enqo_norcp_stmt = null; 
    enqo_rcp_stmt = null;
    deq_obj_stmt = null;
    deq_raw_stmt = null;
    transTable = new Hashtable();
    this.secure = secure;
  }
    
  /**
   * Create an AQOracleQueue object suitable for enqueue or dequeue 
   * operations from a JMS session.
   * <p> To access an existing queue without specifying any properties, the
   * application can use this constructor. Other properties can be obtained 
   * by invoking the <i>getProperty()</i> call after establishing a connection
   * to the queue.
  */
  public AQOracleQueue(AQjmsSession jms_session,
		       String q_owner, String q_name, String q_table,
                       AQQueueProperty q_prop, int payload_type,String payload_object_type, boolean secure) 
                 throws JMSException, AQException{
    Connection db_conn = null;
    owner               = q_owner;
    table               = q_table;
    
    if((q_name != null) && (q_name.indexOf(".") == -1))
      name = q_name;
    else
      AQUtil.throwAQEx(178,q_name);
    // Verify the AQSession handle
    db_conn             = jms_session.getDBConnection();
    if((q_prop == null)) {
          AQUtil.throwAQEx(185);
    }
    else {
      property = q_prop;
    }
    // Now create the internal AQ Session
    aq_sess             = new AQOracleSession(db_conn);
    
    // JMS queues cannot use payload type 2.
    if(payload_type == 2)
      AQUtil.throwAQEx(193);
    // An object type name may be omitted only for sharded queues.
    if(((payload_object_type == null)||(payload_object_type.equals("")))
       && (! q_prop.isSharded()))
    {
      AQUtil.throwAQEx(122, 
                       "payload object type must be specified");
    }
    pload_type = payload_type;
    p_data_type = payload_object_type;
    // No cached statements yet for this queue handle
    alterq_stmt = null;
    adds_stmt   = null;
    alts_stmt   = null;
    rems_stmt   = null;
    allq_stmt   = null;
    allqo_stmt  = null;
    alprop_stmt = null;
    unscprop_stmt = null;
    enprop_stmt = null;
    disprop_stmt = null;
    enqr_norcp_stmt = null;
    enqr_rcp_stmt = null;
    enqo_norcp_stmt = null; 
    enqo_rcp_stmt = null;
    deq_obj_stmt = null;
    deq_raw_stmt = null;
    transTable = new Hashtable();
    this.secure = secure;
  }

  // ************************* Queue Apis **********************************
  /**
   * Get the owner of the queue
   *
   */
  @Override
  public String getOwner() {
    return owner;
  }
  /**
   * Sets the owner of the queue
   *
   */
  void setOwner(String q_owner) throws AQException{
    owner = q_owner;
  }
  /**
   * Get the name of the queue
   *
   */
  @Override
  public String getName() {
    return name;
  }
  /**
   * Sets the name of the queue
   *
   */
  void setName(String q_name) throws AQException{
    name = q_name;
  }
  /**
   * Get the complete name of the queue i.e, "[owner.]name
   * @return <tt>String</tt>
   */
  public String getCompleteName() {
    String ret = null;
    // An empty owner is treated like a null owner, and the bare name is used.
    if((owner != null) && (!owner.equals("")))
      ret = owner+"."+name;
    else
      ret = name;
    return ret;
  }
  /**
   * Get the internal AQSession handle for this queue.
   */
  public AQSession getAQSession() {
    return aq_sess;
  }

  /**
   * Sets the AQSession handle for this queue. If an existing 
   * connection is closed, then a new Session can be set using
   * this call.
   * @param sess connection to be attached to this queue handle
   * @exception AQException throws an AQException in case of errors
   */
  public void setAQSession(AQOracleSession sess) 
                     throws AQException {
 
   // A new session means a new connection. The cached statements belong to the old one, so the
   // references are dropped and re-prepared on demand.
   if (null != sess) {
     AQOracleDebug.trace(3,
       "AQOracleQueue.setAQSession", "entry");
     aq_sess = sess;
     // Drop the cached statements when we have a new session
     alterq_stmt = null;
     adds_stmt   = null;
     alts_stmt   = null;
     rems_stmt   = null;
     allq_stmt   = null;
     allqo_stmt  = null;
     alprop_stmt = null;
     unscprop_stmt = null;
     enprop_stmt = null;
     disprop_stmt = null;
     enqr_norcp_stmt = null;
     enqr_rcp_stmt = null;
     enqo_norcp_stmt = null; 
     enqo_rcp_stmt = null;
     deq_obj_stmt = null;
     deq_raw_stmt = null;
   } else {
     AQUtil.throwAQEx(122,
                       "Session cannot be null");
   }
  }

  /**
   * Get the payload type of the queue. Possible values are
   * RAW_PAYLOAD, OBJECT_PAYLOAD
   * @return <tt>int</tt>
   */
  public int getPayloadType() throws AQException {
    return pload_type;
  }
  /**
   * Set the payload type of the queue. Only used internally
   * to construct the AQQueue object
   *
   */
  void setPayloadType(int payload_type) throws AQException {
    pload_type = payload_type;
  }
  /**
   * Get the object payload type of the queue
   *
   */
  public String getObjectPayloadType() throws AQException {
    return p_data_type;
  }
  /**
   * Get the underlying queue table associated with the queue
   *
   */
  @Override
  public String getQueueTableName() throws AQException {
    return table;
  }
  /**
   * Set the underlying queue table associated with the queue
   * Used internally to construct the queue object
   *
   */
  void setQueueTableName(String q_table) throws AQException {
    table = q_table;
  }

  /**
   * Get properties of the queue. This API pulls all the required
   * information from the database, and also updates the value of 
   * the property object contained in the queue object. 
   * @see #getProperty(boolean) 
   * @return <tt>AQQueueProperty</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public synchronized AQQueueProperty getProperty() throws AQException 
  {
    Connection db_conn = null;
    ResultSet rset = null;
    String ret_time = "";
    boolean isMigrating = false;

    AQOracleDebug.trace
    	(4, "AQOracleQueue.getProperty",
         "entry-no params");
    try {
      // Verify the AQSession handle
      try {
        // A missing or closed session surfaces as error 184. This includes a null aq_sess after
        // drop() or close().
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      
      // Make the right prepareStatement call
      try {
	// With an owner, the query is restricted to that owner. Without one, it matches any owner's
	// queue of this name. The view stores names in upper case, so the inputs are upper-cased.
	if((owner != null) && (!owner.equals(""))) {
	  if(allqo_stmt == null) {
	    AQOracleDebug.trace
              (5,
               "AQOracleQueue.getProperty","before prepare-2");  
	    // The statement is prepared once and cached per owner variant. The 23-compatible form adds
	    // the migration column.
	    if(aq_sess.is23compatible()) {
              allqo_stmt = db_conn.prepareStatement(
                  "select t1.owner, t1.name, t1.queue_table, t1.queue_type," +
                  " t1.max_retries, t1.retry_delay, t1.retention," +
                  " t1.user_comment, t2.type, t1.migration from all_queues" +
                  " t1, all_queue_tables t2 where t1.owner=? and t1.name=?" +
                  " and t2.owner=? and t1.queue_table=t2.queue_table");
            } else {
                allqo_stmt = db_conn.prepareStatement(
                  "select t1.owner, t1.name, t1.queue_table, t1.queue_type," +
                  " t1.max_retries, t1.retry_delay, t1.retention," +
                  " t1.user_comment, t2.type from all_queues" +
                  " t1, all_queue_tables t2 where t1.owner=? and t1.name=?" +
                  " and t2.owner=? and t1.queue_table=t2.queue_table");
            }
	  } else {
	    allqo_stmt.clearParameters();
          }
	  allqo_stmt.setString(1, owner.toUpperCase());
	  allqo_stmt.setString(2, name.toUpperCase());
	  allqo_stmt.setString(3, owner.toUpperCase());
	  AQOracleDebug.trace
            (5,
             "AQOracleQueue.getProperty","before execute");  
	  rset = allqo_stmt.executeQuery();
	} else {
	  if(allq_stmt == null) {
	    AQOracleDebug.trace
              (5,
               "AQOracleQueue.getProperty","before prepare-1");  
            if(aq_sess.is23compatible()) {
            	allq_stmt = db_conn.prepareStatement(
                  "select t1.owner, t1.name, t1.queue_table, t1.queue_type," +
                  " t1.max_retries, t1.retry_delay, t1.retention," +
                  " t1.user_comment, t2.type, t1.migration from all_queues" +
                  " t1, all_queue_tables t2 where t1.name=?" +
                  " and t1.queue_table=t2.queue_table and t1.owner=t2.owner");
            } else {
            	allq_stmt = db_conn.prepareStatement(
                  "select t1.owner, t1.name, t1.queue_table, t1.queue_type," +
                  " t1.max_retries, t1.retry_delay, t1.retention," +
                  " t1.user_comment, t2.type from all_queues" +
                  " t1, all_queue_tables t2 where t1.name=?" +
                  " and t1.queue_table=t2.queue_table and t1.owner=t2.owner");
            }
	  } else {
	    allq_stmt.clearParameters();
          }
	  allq_stmt.setString(1, name.toUpperCase());
	  rset = allq_stmt.executeQuery();
	}
      } catch (SQLException sqlex) {
        AQOracleDebug.traceEx
          (3, "AQOracleQueue.getProperty-1", sqlex);
	
        // A failed prepare or execute closes and discards the cached statement, so the next call
        // prepares it again.
        if((owner != null) && (!owner.equals("")))
        {
          // Close the handle in case of exception
	  try { allqo_stmt.close(); } catch (Exception e) { } 	    
	  allqo_stmt = null;
        } else {
          // Close the handle in case of exception
	  try { allq_stmt.close(); } catch (Exception e) { } 	    
	  allq_stmt  = null;
        }
	throw sqlex;
      }
       
      // Now copy out the columns to the property object.
      if (rset.next()) {
         // An exception queue is the only type that changes the property here. Other queue types
         // leave the queue type as it was set on the property object.
         if(rset.getString(4).equals("EXCEPTION_QUEUE"))
         {
            property.setQueueType(1);
         }
	 property.setMaxRetries(rset.getInt(5));
	 property.setRetryInterval(rset.getInt(6));

	 // Retention is text in the view. "FOREVER" is stored as -1; any other value is read again as
	 // a number.
	 ret_time = rset.getString(7).trim();

	 if (ret_time.equals("FOREVER"))
	 {
	   property.setRetentionTime((double)-1);
	 } else {
	   property.setRetentionTime(rset.getDouble(7));
	 }

	 property.setComment(rset.getString(8));
         // The migration column is selected only by the 23-compatible queries, as column 10.
         // Reading it in other modes would fail.
         if(aq_sess.is23compatible()) {
           String mig_flag = rset.getString(10);
           if (mig_flag.equalsIgnoreCase("ON"))
             isMigrating = true;
         }
         // Migrating is reset to false on every refresh unless the column says ON.
         property.setMigrating(isMigrating);

      } 
      else
      {
        if((owner != null) && (!owner.equals("")))
          AQUtil.throwAQEx(190, 
                           owner+"."+name);
        else
          AQUtil.throwAQEx(190, name);
      }

      if (rset.next()) 
      {
	AQUtil.throwAQEx(182);
      }
      try { rset.close(); } catch (Exception e){}
    } 
    catch (SQLException sqlex) 
    {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.getProperty-2", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
    AQOracleDebug.trace(5,
                        "AQOracleQueue.getProperty", "exit");
    // The same property object held by the queue is updated in place and returned, so earlier
    // references see the refreshed values.
    return (property);
  }

  /**
   * Get properties of the queue. If the <i>cached</i> value is set to TRUE, the
   * cached value of the property object in the AQQueue is returned. 
   * If the value is set to FALSE,
   * the API queries the database and updates the property object contained 
   * in the queue object, before returning the prpoerty object.
   * @param cached boolean indicating whether cached value should be returned
   * @return <tt>AQQueueProperty</tt>
   * @exception AQException throws an AQException in case of errors
   */
  public AQQueueProperty getProperty(boolean cached) throws AQException
  {
           // cached property to be returned
    if(cached)
    {
      AQOracleDebug.trace(5,
                          "AQOracleQueue.getProperty", "return cached prop");
      return(property);
    }
           // updated property from DB to be returned
    else
    {
      AQOracleDebug.trace(5,
                          "AQOracleQueue.getProperty", "get prop from db");
      return(getProperty());
    }
  }
  /**
   * Sets the property object of the queue
   *
   */
  void setProperty(AQQueueProperty q_property) throws AQException {
    property = q_property;
  }
  /**
   * Start the queue for enqueue/dequeue operations.
   * @param enqueue_allowed boolean indicating whether enqueue
   *   operations are to be allowed on the queue
   * @param dequeue_allowed boolean indicating whether dequeue
   *   operations are to be allowed on the queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void start(boolean enqueue_allowed, boolean dequeue_allowed) 
                                  throws AQException {
    start(enqueue_allowed, dequeue_allowed, false);
  }

  /**
   * Start the queue for enqueue/dequeue operations.
   * @param enqueue_allowed boolean indicating whether enqueue
   *   operations are to be allowed on the queue
   * @param dequeue_allowed boolean indicating whether dequeue
   *   operations are to be allowed on the queue
   * @param autoCommit boolean indicating whether the call
   *   should be executed under an autonomous transaction, separate
   *   from the current one.
   * @exception AQException throws an AQException in case of errors
   */
  public void start(boolean enqueue_allowed, boolean dequeue_allowed, boolean autoCommit) 
                                  throws AQException {
    CallableStatement startq_stmt = null;
    Connection db_conn = null;
    String q_name = "";
    String eq_flag = "true";
    String dq_flag = "true";
 
    if((name == null) || (name.equals("")))
      AQUtil.throwAQEx(122,"name invalid");
    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // Booleans are spliced into the PL/SQL text as true/false literals; only the queue name is a
      // bind variable.
      if(!enqueue_allowed) 
        eq_flag = "false";
      if(!dequeue_allowed) 
        dq_flag = "false";
      String stmtStr = "";
      // With autoCommit, the block runs as an autonomous transaction, so start_queue commits apart
      // from the caller's transaction.
      if(autoCommit)
        stmtStr = stmtStr + "declare PRAGMA AUTONOMOUS_TRANSACTION; ";

      startq_stmt = db_conn.prepareCall(stmtStr +
          "begin dbms_aqadm.start_queue(queue_name => ?, enqueue => " + 
                                        eq_flag + ", dequeue => " + 
                                        dq_flag + "); end;");
      startq_stmt.setString(1, q_name);
      startq_stmt.execute();

      // Close after the call
      try { startq_stmt.close(); } catch (Exception e) { }
    }
    catch (SQLException sqlex) 
    {
      // Ignore error when queue is already started
      boolean throw_err =  (sqlex.getErrorCode() != 24210);
      if(throw_err)
        AQOracleDebug.traceEx(3,
                            "AQOracleQueue.start", sqlex);
      else
        AQOracleDebug.traceEx(3,
                            "AQOracleQueue.start ignored error: ", sqlex);

      // Close after the call
      try { startq_stmt.close(); } catch (Exception e) { }
      if(throw_err)
        throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Start a queue for both enqueue and dequeue operations.
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void start() throws AQException {
    start(true, true);
  }
  /**
   * Start a queue to allow enqueue operations. Dequeue operations
   * are disabled.
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void startEnqueue() throws AQException {
    start(true, false);
  }
  /**
   * Start a queue to allow dequeue operations. Enqueue operations
   * are disabled.
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void startDequeue() throws AQException {
    start(false, true);
  }
  /**
   * Stop a queue for enqueue and/or dequeue operations.
   * @param enqueue_disallowed boolean indicating whether enqueue
   *   operations are to be disabled on the queue
   * @param dequeue_disallowed boolean indicating whether dequeue
   *   operations are to be disabled on the queue
   * @param wait boolean indicating whether the system should wait for the
   *   commit of all uncommitted enqueue/dequeue operations
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void stop(boolean enqueue_disallowed, boolean dequeue_disallowed, 
                               boolean wait) throws AQException {
    stop(enqueue_disallowed, dequeue_disallowed, wait, false);
  }

  /**
   * Stop a queue for enqueue and/or dequeue operations.
   * @param enqueue_disallowed boolean indicating whether enqueue
   *   operations are to be disabled on the queue
   * @param dequeue_disallowed boolean indicating whether dequeue
   *   operations are to be disabled on the queue
   * @param wait boolean indicating whether the system should wait for the
   *   commit of all uncommitted enqueue/dequeue operations
   * @param autoCommit boolean indicating whether the call
   *   should be executed under an autonomous transaction, separate
   *   from the current one.
   * @exception AQException throws an AQException in case of errors
   */
  public void stop(boolean enqueue_disallowed, boolean dequeue_disallowed, 
                               boolean wait, boolean autoCommit) throws AQException {
    CallableStatement stopq_stmt = null;
    Connection db_conn = null;
    String q_name = "";
    String eq_flag = "true";
    String dq_flag = "true";
    String wt_flag = "false";
 
    if((name == null) || (name.equals("")))
      AQUtil.throwAQEx(122,"invalid name");
    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // The flags mean "disallow". A false argument leaves that operation enabled by passing false
      // to stop_queue.
      if(!enqueue_disallowed) 
        eq_flag = "false";
      if(!dequeue_disallowed) 
        dq_flag = "false";
      if(wait) 
        wt_flag = "true";
      String stmtStr = "";
      if(autoCommit)
        stmtStr = stmtStr + "declare PRAGMA AUTONOMOUS_TRANSACTION; ";

      stopq_stmt = db_conn.prepareCall(stmtStr +
         "begin dbms_aqadm.stop_queue(queue_name => ?, enqueue => "+ 
                                        eq_flag + ", dequeue => " + 
                                        dq_flag + ", wait => " +
                                        wt_flag +
                                        "); end;");
      stopq_stmt.setString(1, q_name);
      stopq_stmt.execute();

      // Close after the call
      try { stopq_stmt.close(); } catch (Exception e) { }
    }
    catch (SQLException sqlex) 
    {
      // Ignore error 24210
      boolean throw_err =  (sqlex.getErrorCode() != 24210);
      if (throw_err)
        AQOracleDebug.traceEx(3,
                            "AQOracleQueue.stop", sqlex);
      else
        AQOracleDebug.traceEx(3,
                            "AQOracleQueue.stop ignored error: ", sqlex);

      // Close after the call
      try { stopq_stmt.close(); } catch (Exception e) { }
      if (throw_err)
        throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Stop enqueue and dequeue operations of a queue.
   * @param wait boolean indicating whether the system should wait for the
   *   commit of all uncommitted enqueue/dequeue operations
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void stop(boolean wait) throws AQException {
    stop(true, true, wait);
  }
  /**
   * Stop enqueue operations of a queue.
   * @param wait boolean indicating whether the system should wait for the
   *   commit of all uncommitted enqueue/dequeue operations
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void stopEnqueue(boolean wait) throws AQException { 
    stop(true, false, wait);
  }
  /**
   * Stop dequeue operations of a queue.
   * @param wait boolean indicating whether the system should wait for the
   *   commit of all uncommitted enqueue/dequeue operations
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void stopDequeue(boolean wait) throws AQException {
    stop(false, true, wait);
  }


  /**
   * Alter parameters of  a queue .
   * @param q_property object that contains the newly altered properties
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void alterQueue(AQQueueProperty q_property) throws AQException {
    CallableStatement aq_stmt = null;
    Connection db_conn = null;
    AQOracleQueue new_queue = null;
    String q_name = "";
    String ac_flag = "true";

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // The auto_commit false form is prepared for one call only and is never cached. Only the
      // auto_commit true form is kept in alterq_stmt.
      if(!q_property.isAutoCommitEnabled())
      {
        ac_flag = "false";
        aq_stmt = 
           db_conn.prepareCall("begin dbms_aqadm.alter_queue(queue_name "+
                       "=> ?, max_retries => ?, retry_delay => ?, "+
                       "retention_time => ?, auto_commit => false, "+
                       "comment => ?); end;");

      } 
      else
      {
        if(alterq_stmt != null)
          alterq_stmt.clearParameters();
        else
        alterq_stmt = 
           db_conn.prepareCall("begin dbms_aqadm.alter_queue(queue_name "+
                       "=> ?, max_retries => ?, retry_delay => ?, "+
                       "retention_time => ?, auto_commit => true, "+
                       "comment => ?); end;");
        aq_stmt = alterq_stmt;
      }
      aq_stmt.setString(1, q_name);
      // Unset numeric properties are passed as SQL NULL so the procedure can tell them apart from
      // given values.
      if(q_property.max_retries != null)
         ((OracleCallableStatement)aq_stmt).setObject(2, q_property.max_retries, Types.INTEGER);
      else
         ((OracleCallableStatement)aq_stmt).setNull(2, Types.INTEGER);
      if(q_property.retry_interval != null)
         ((OracleCallableStatement)aq_stmt).setObject(3, q_property.retry_interval, Types.DOUBLE);
      else
         ((OracleCallableStatement)aq_stmt).setNull(3, Types.DOUBLE);
      if(q_property.retention_time != null)
         ((OracleCallableStatement)aq_stmt).setObject(4, q_property.retention_time, Types.DOUBLE);
      else
         ((OracleCallableStatement)aq_stmt).setNull(4, Types.DOUBLE);

      aq_stmt.setString(5, q_property.getComment());
      aq_stmt.execute();
      // In case the values are diff than the previous value
      if(!q_property.equals(property))
      {
        property.setMaxRetries(q_property.getMaxRetries());
        property.setRetryInterval(q_property.getRetryInterval());
        property.setRetentionTime(q_property.getRetentionTime());
        property.setComment(q_property.getComment());
      }
    }
    catch (SQLException sqlex) 
    {
      // Close the cached statement on error
      if(ac_flag.equals("true"))
      {
        try { alterq_stmt.close(); } catch (Exception e) { }
        alterq_stmt = null;
      }
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.alterQueue", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }

  /**
   * Create an empty message for the purpose of enqueueing it. This
   * is a message handle without any payload. The enqueueing application
   * must set the payload on this handle.
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage createMessage() throws AQException {
    AQOracleMessage message = null;
    AQOracleRawPayload r_payload = null;
    AQOracleObjectPayload o_payload = null;
    AQMessageProperty property = null;

    // Create the appropriate payload property, but construct empty payloads
    property = new AQMessageProperty();
    // Only RAW (2) and OBJECT (1) queues can create messages; any other payload type raises error
    // 129.
    if(pload_type == 2)
    {
      r_payload = new AQOracleRawPayload();
      message = new AQOracleMessage (pload_type, r_payload, property);
    }
    else if (pload_type == 1)
    {
      o_payload = new AQOracleObjectPayload();
      message = new AQOracleMessage (pload_type, o_payload, property);
    }
    else
      AQUtil.throwAQEx(129);
    return message;
  }

  /**
   * Drop a queue from the database. Dropping the queue causes all
   * messages in the queue to be dropped and deleted from the database
   * and also detaches this AQQueue object from its session.
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void drop() 
                        throws AQException {
    CallableStatement dq_stmt = null;
    Connection db_conn = null;
    String q_name = "";
    // auto_commit is fixed to true here, so drop_queue always runs with auto_commit => true.
    boolean auto_commit = true;
    String ac_flag = "true";

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      if(!auto_commit)
        ac_flag = "false";
      String statementString = "";
      // Sharded queues are dropped with drop_sharded_queue, which takes no auto_commit argument.
      if (property.isSharded())
        statementString = "begin dbms_aqadm.drop_sharded_queue(queue_name => ?); end;";
      else
        statementString = "begin dbms_aqadm.drop_queue(queue_name => ?, auto_commit =>"+
                          ac_flag +
                          "); end;";
      dq_stmt = db_conn.prepareCall(statementString);
      dq_stmt.setString(1, q_name);
      dq_stmt.execute();

      // close after the call
      try { dq_stmt.close(); } catch (Exception e){ }
    } 
    catch (SQLException sqlex) 
    {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.dropQueue", sqlex);
      try { dq_stmt.close(); } catch (Exception e) { }
      throw new AQOracleSQLException(sqlex);
    }
    // After a successful drop the handle is detached. Later calls fail with error 184 until
    // setAQSession is called.
    aq_sess     = null;
  }
  /**
   * Enqueue a message to this queue.
   * @param enq_option enqueue options
   * @param message message object that contains both the message payload
   *  and the message property
   * @return <tt>byte[]</tt>
   * @exception AQException throws an AQException in case of errors
   */
 @Override
 public byte[] enqueue(AQEnqueueOption enq_option, AQMessage message)
                          throws AQException {

    Connection db_conn = null;
    String q_name = "";
    OracleCallableStatement enq_stmt = null;
    AQMessageProperty property = null;
    AQAgent sender = null;
    AQOracleRawPayload raw_pload = null;
    AQOracleObjectPayload obj_pload = null;
    byte[] b_array = null;
    byte[] msg_id = null;
    String str_mid = null;
    Integer visib = null;
    Integer prior  = null;
    Integer delay = null;
    Integer expire = null;
    Integer p_type = null;
    Hashtable map = null;
    Vector recp_list = null;
    int num_recps = 0;
    OracleArray recp_array = null;
    AQSignature signature = null;
    int index = 0;
    
    if(message == null) AQUtil.throwAQEx(133);
    if(enq_option == null) AQUtil.throwAQEx(176);

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    property = message.getMessageProperty();
    sender = property.getSender();
    signature = property.getSignature();
    // Verify the AQSession handle
    try { 
      db_conn = aq_sess.getDBConnection();
      // Type map for user defined types
      map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
    } catch(Exception ex) {
      AQUtil.throwAQEx(184);
    }
    try {
      map.put("SYS.AQ$_AGENT", 
              Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
    } catch (Exception ex2) {
      AQUtil.throwAQEx(146, 
                       ex2);
    }
    // Now check the payload type
    raw_pload = (AQOracleRawPayload) message.getRawPayload();
    // A RAW payload on an object queue, or an object payload on a RAW queue, is rejected before
    // any statement is prepared.
    if((raw_pload != null) && (pload_type != 2))
      AQUtil.throwAQEx(171, "RAW");
    obj_pload = (AQOracleObjectPayload) message.getObjectPayload();
    if((obj_pload != null) && (pload_type != 1))
      AQUtil.throwAQEx(171, "OBJECT");
    // Now prepare the statement
    recp_list = property.getRecipientList();
    // num_recps stays 0 for a null or empty list. That selects the "no_recpl" procedures, which
    // have no recipients parameter.
    if((recp_list != null) && (!recp_list.isEmpty()))
      num_recps = recp_list.size();
    try {
      if(raw_pload != null) 
      {
        enq_stmt = getEnqRawStmt(num_recps, db_conn);
        // Now bind the payload
        b_array = raw_pload.getBytes();
        // Slot 15 is the payload in every enqueue statement: raw_user_data for RAW and
        // object_user_data for OBJECT. The other data argument is passed as a literal null.
        enq_stmt.setBytes(15, b_array);
        p_type = new Integer(2);
      } 
      else if(obj_pload != null)
      {
        enq_stmt = getEnqObjStmt(num_recps, db_conn);
        // Now bind the payload
        if(obj_pload.getCustomDatum() != null)
        {
          enq_stmt.setCustomDatum(15, 
                                     obj_pload.getCustomDatum());
        }
        else if (obj_pload.getOracleData() != null)
        {
          enq_stmt.setObject(15, 
                            obj_pload.getOracleData());
        }
        else if (obj_pload.getSqlData() != null)
        {
          // For an SQLData payload, the payload's class name is registered in the type map under
          // the queue's payload type before binding as a STRUCT.
          Class ocl  = obj_pload.getClass();
          map.put(p_data_type, ocl.getName());
          enq_stmt.setObject(15, obj_pload.getSqlData(), Types.STRUCT);
        }
        else if (obj_pload.getStruct() != null)
        {
          enq_stmt.setObject(15, obj_pload.getStruct(),
                             Types.STRUCT);
        }
        else if (obj_pload.getORAData() != null)
        {
          enq_stmt.setObject(15, obj_pload.getORAData());
        }
        else
        {
          AQOracleDebug.trace(3,
                              "AQOracleQueue.enqueue-3", "Null object payload");
          AQUtil.throwAQEx(104);
        }
        p_type = new Integer(1);
      }
      else
      {
        AQOracleDebug.trace(3,
                            "AQOracleQueue.enqueue-2", "Null payload");
        AQUtil.throwAQEx(104);
      }
      // Slot 1 is always the queue name, qualified with the owner when one is set.
      enq_stmt.setString(1, q_name);
      if(sender != null)
      {
        enq_stmt.setString(2, sender.getName());
        enq_stmt.setString(3, sender.getAddress());
        enq_stmt.setInt(4, sender.getProtocol());
      } 
      else 
      {
        enq_stmt.setString(2, null);
        enq_stmt.setString(3, null);
        // Without a sender, the name and address are bound as null and the protocol as 0.
        enq_stmt.setInt(4, 0);
      }
      if(property.getOrigMessageId() != null)
        enq_stmt.setObject(5, property.getOrigMessageId(), OracleTypes.RAW);
      else
        enq_stmt.setNull(5, OracleTypes.RAW);
      enq_stmt.setString(6, property.getCorrelation());

      // Visibility, priority and delay are bound as INTEGER objects, not primitives, to fix the
      // SQL type explicitly.
      visib = new Integer(enq_option.getVisibility());
      enq_stmt.setObject(7, visib, Types.INTEGER);
      prior = new Integer(property.getPriority());
      enq_stmt.setObject(8, prior, Types.INTEGER);
      delay = new Integer(property.getDelay());
      enq_stmt.setObject(9, delay, Types.INTEGER);
      enq_stmt.setLong(10, property.getExpiration());
      if(enq_option.getRelMessageId() == null) 
        enq_stmt.setNull(11, OracleTypes.RAW);
      else
        enq_stmt.setBytes(11, enq_option.getRelMessageId());
      // A null sequence deviation is sent as SQL NULL. Otherwise it is bound as INTEGER.
      if(enq_option.seq_deviation == null) 
        enq_stmt.setNull(12, Types.NUMERIC);
      else
        enq_stmt.setObject(12, enq_option.seq_deviation, Types.INTEGER);
      enq_stmt.setString(13,property.getExceptionQueue());
      enq_stmt.setObject(14, p_type, Types.INTEGER);
      // Slot 16 returns the new message id as RAW. It is read back after execute.
      enq_stmt.registerOutParameter(16, OracleTypes.RAW);
      // Slot 17 exists only in the statements that include "recipients => ?". The no-recipient
      // statements end at msgid (slot 16) or go straight on to signature.
      if(num_recps > 0)
      {
        // set the recipient list
        recp_array = createRecpArrayfromVector(recp_list);
        enq_stmt.setObject(17, recp_array, 
                            OracleTypes.ARRAY);
      }
      // In 8.2 mode the signature and transformation follow the last bound slot. That slot is 17
      // (recipients) when a recipient list exists, otherwise 16 (msgid). So the signature goes to
      // 18 or 17 and the transformation to 19 or 18. These positions must match the placeholder
      // order in getEnqRawStmt and getEnqObjStmt.
      if(aq_sess.is82compatible())
      {
        AQOracleDebug.trace(3,
                          "AQOracleQueue.enqueue", 
                          "82 compatible");
        // set the signature & transformation
        if(num_recps > 0)
          index = 18;
        else
          index = 17;
        if(signature != null)
          enq_stmt.setObject(index, signature);
        else
          enq_stmt.setNull(index, Types.STRUCT, "SYS.AQ$_SIG_PROP"); 
        index = index+1;
        enq_stmt.setString(index, enq_option.getTransformation());
      }
      // Execute the statement
      enq_stmt.execute();

      // The message id is written into the caller's message handle and also returned.
      msg_id = enq_stmt.getBytes(16);
      // Now set the message id into the message handle
      ((AQOracleMessage)message).setMessageId(msg_id);
      if(AQOracleDebug.DEBUG)
      { 
        // The string form of the id is fetched only for the debug trace.
        str_mid = enq_stmt.getString(16);
        AQOracleDebug.trace(3,
                            "AQOracleQueue.enqueue", str_mid);
      }
      // handle close in case statement caching is not enabled
      if(!AQDriverManager.isStmtCachingEnabled())
        destroyStmt(enq_stmt);
    } catch(AQException aqex) {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.enqueue-4", aqex); 
      destroyStmt(enq_stmt);
      throw aqex;
    } catch(SQLException sqlex) {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.enqueue-5", sqlex); 
      destroyStmt(enq_stmt);
      throw new AQOracleSQLException(sqlex);
    }
    return msg_id;
  }  

 @Override
 public AQMessage dequeue(AQDequeueOption deq_option)
                         throws AQException 
  {
    // A plain dequeue has no factory or class to build an object payload, so object queues are
    // rejected here.
    if(pload_type == 1)
    {
      AQUtil.throwAQEx(174);
    }
    // Passes no factory, no class and recpl_flag false.
    return dequeue(deq_option, null, null, false);
  }

  /**
   * Dequeue a message from this queue.<br> 
   * <br> The following APIs can be used to dequeue a message-<br>  
   * dequeue(AQDequeueOption option, CustomDatumFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, OracleDataFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, Class sql_data_cl)<br>
   * @param deq_option dequeue options
   * @param payload_fact payload factory oracle.sql.CustomDatumFactory passed in as a dummy payload
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage dequeue(AQDequeueOption deq_option, CustomDatumFactory payload_fact)
                         throws AQException {
    if(pload_type == 2) {
      AQUtil.throwAQEx(177);
    }
    if(payload_fact == null) {
      AQUtil.throwAQEx(137);
    }
    return dequeue(deq_option, payload_fact, null, false);

  }
  //------------------------------------------------------------------
  /**
   * Dequeue a message from this queue.<br> 
   * <br> The following APIs can be used to dequeue a message-<br>  
   * dequeue(AQDequeueOption option, CustomDatumFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, OracleDataFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, Class sql_data_cl)<br>
   * @param deq_option dequeue options
   * @param payload_fact payload factory oracle.sql.ORADataFactory passed in as a dummy payload
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  public AQMessage dequeue(AQDequeueOption deq_option, ORADataFactory payload_fact)
                         throws AQException {
    if(pload_type == 2) {
      AQUtil.throwAQEx(177);
    }
    if(payload_fact == null) {
      AQUtil.throwAQEx(137);
    }
    return dequeue(deq_option, payload_fact, null, false);

  }


 /**
   * Dequeue a message from this queue.<br> 
   * <br> The following APIs can be used to dequeue a message-<br>  
   * dequeue(AQDequeueOption option, CustomDatumFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, OracleDataFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, Class sql_data_cl)<br>
   * @param deq_option dequeue options
   * @param payload_fact payload factory oracle.jdbc.OracleDataFactory passed in as a dummy payload
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage dequeue(AQDequeueOption deq_option, 
                                     OracleDataFactory payload_fact)
                         throws AQException {
    if(pload_type == 2) {
      AQUtil.throwAQEx(177);
    }
    if(payload_fact == null) {
      AQUtil.throwAQEx(137);
    }
    return dequeue(deq_option, payload_fact, null, false);

  }

 /**
   * Dequeue a message from this queue.<br> 
   * <br> The following APIs can be used to dequeue a message-<br>  
   * dequeue(AQDequeueOption option, CustomDatumFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, OracleDataFactory payload_factory) <br>
   * dequeue(AQDequeueOption option, Class sql_data_cl)<br>
   * @param deq_option dequeue options
   * @param sql_data_cl Class object for user-defined class implementing 
   *  java.sql.SQLData.
   * <br>- Also note that the sql_data_cl should be different from java.sql.SQLData 
   *  and should implement a specific type.
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage dequeue(AQDequeueOption deq_option, Class sql_data_cl)
                         throws AQException {
    Class cl = null; 
    String cl_name = null;

    // Cannot be a RAW payload queue
    if(pload_type == 2)
    {
      AQUtil.throwAQEx(177);
    }
    if(sql_data_cl == null) 
    {
      AQUtil.throwAQEx(169);
    }
    cl_name = sql_data_cl.getName();
    // java.sql.SQLData itself cannot be instantiated as a payload class; a concrete implementing
    // class is required.
    if(cl_name.equals("java.sql.SQLData"))
      AQUtil.throwAQEx(191);
    return dequeue(deq_option, null, sql_data_cl, false); 
  }

  /**
   * Dequeue a message from this queue.
   * @param deq_option dequeue options
   * @param payload_fact. payload factory. 
   * @param payload_cl java class object whose class implement java.sql.SQLData interface.
   * @param recpl_flag boolean flag to indicate if recipient list is to 
   *   be fetched
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  AQMessage dequeue(AQDequeueOption deq_option, 
                             Object payload_fact, Class payload_cl, 
                             boolean recpl_flag)
                         throws AQException {
    
    Connection db_conn = null;
    String q_name = "";
    OracleCallableStatement deq_stmt = null;
    OracleCallableStatement sel_stmt = null;
    byte[] b_array = null;
    byte[] msg_id = null;
    ResultSet sel_rset = null;
    AQMessageProperty property = null;
    AQOracleMessage message = null;
    AQAgent sender = null;
    AQOracleRawPayload rawpayload = null;
    AQOracleObjectPayload objpayload = null;
    Integer navig = null;
    Integer visib = null;
    Integer dq_mode= null;
    Integer wt_mode= null;
    Integer p_type = null;
    String s_name = null;
    TIMESTAMP ts = null;
    Timestamp etime = null;
    Hashtable map = null;
    long secs = 0;
    long msecs = 0;
    Date dt = null;
    CustomDatum obj_cust_data=null;
    ORAData     obj_ora_data=null;
    OracleData  obj_oracle_data=null;
    SQLData     obj_sql_data=null;
    OracleStruct obj_str_data=null;

    OracleArray recp_list = null;
    AQAgent [] agent_list = null;
    Vector recp_vec = null;
    int idx =0;
    int agidx = 0;
    String user_payload_type = null;
    int sign_out_idx = 0;

    if(deq_option == null) 
      AQUtil.throwAQEx(175);

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    // An object queue needs a factory or a class to build the payload. Supplying both is rejected
    // because only one can decide how slot 25 is read.
    if((pload_type == 1)&&
       (payload_fact ==  null) && (payload_cl == null))
        AQUtil.throwAQEx(167);
    if((payload_fact != null) && (payload_cl != null))
        AQUtil.throwAQEx(168);
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
	map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      try {
	  // Registers the Java class for SYS.AQ$_AGENT in the connection type map. Recipient and
	  // subscriber arrays can then be read back as AQOracleAgent objects.
	  map.put("SYS.AQ$_AGENT", 
                 Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
      } catch (Exception ex2) {
        AQUtil.throwAQEx(146, 
                         ex2);
      }
      // Now check the payload type for this queue
      if(pload_type == 2)
      {
        deq_stmt = getDeqRawStmt(db_conn);
        p_type = new Integer(2);
        // Slot 24 returns the RAW payload for RAW queues. For object queues slot 24 is a RAW OUT
        // parameter too, and slot 25 carries the object.
        deq_stmt.registerOutParameter(24, OracleTypes.RAW);
      }
      else if(pload_type == 1)
      {
        deq_stmt = getDeqObjStmt(db_conn);
        p_type = new Integer(1);
        deq_stmt.registerOutParameter(24, OracleTypes.RAW);
       
        // Register the object payload OUT parameter
        if(deq_option.getTransformation() != null) {
            user_payload_type = this.getTransfxmDest(deq_option.getTransformation());
    	AQOracleDebug.trace(4,
                                "AQOracleQueue.dequeue", "transfxm:" + deq_option.getTransformation());
	AQOracleDebug.trace(5,
                                "AQOracleQueue.dequeue", "user_payload_type: " + user_payload_type );
	    // SYS.XMLTYPE is an opaque type, not a STRUCT, so the OUT parameter for the payload must
	    // be registered as OPAQUE. The type name comes from the transformation's destination type,
	    // not the queue's own payload type.
	    if(user_payload_type.equalsIgnoreCase("SYS.XMLTYPE"))  
                deq_stmt.registerOutParameter(25, OracleTypes.OPAQUE, user_payload_type);
	    else 
                deq_stmt.registerOutParameter(25, OracleTypes.STRUCT, user_payload_type);
        }  else  if(p_data_type.equalsIgnoreCase("SYS.XMLTYPE")) {
           deq_stmt.registerOutParameter(25, OracleTypes.OPAQUE, p_data_type);
	} else 
	   deq_stmt.registerOutParameter(25, OracleTypes.STRUCT, p_data_type);
      }
      else
      {
        AQUtil.throwAQEx(129);
      }
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "q_name="+q_name);
      // set the queue name IN parameter
      deq_stmt.setString(1, q_name);
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "cons_name="+deq_option.getConsumerName());
      // set the consumer name IN parameter
      deq_stmt.setString(2, deq_option.getConsumerName());
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "message_id="+deq_option.getMessageId());
      if((deq_option.getMessageId() == null))
        deq_stmt.setNull(3, OracleTypes.RAW);
      else
        deq_stmt.setBytes(3, deq_option.getMessageId());
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "corr_id="+deq_option.getCorrelation());
      // set the correlation id IN parameter
      deq_stmt.setString(4, deq_option.getCorrelation());
      // set the dequeue mode IN parameter
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "deq_mode="+deq_option.getDequeueMode());
      dq_mode = new Integer(deq_option.getDequeueMode());

      deq_stmt.setObject(5, dq_mode, Types.INTEGER);
      navig = new Integer(deq_option.getNavigationMode());
      // set the navigation mode IN parameter
      deq_stmt.setObject(6, navig, Types.INTEGER);
      // set the visibility IN parameter  
      visib = new Integer(deq_option.getVisibility());
      deq_stmt.setObject(7, visib, Types.INTEGER);
      wt_mode = new Integer(deq_option.getWaitTime());
      // set the wait time IN parameter
      deq_stmt.setObject(8, wt_mode, Types.INTEGER);
      // set the output parameters

      if (aq_sess.is100compatible()) {
        // 10.0-compatible sessions get the enqueue time as a TIMESTAMP; older ones get a DATE.
        deq_stmt.registerOutParameter(9, Types.TIMESTAMP);
      }
      else {

        deq_stmt.registerOutParameter(9, Types.DATE);
      }
      deq_stmt.registerOutParameter(10, Types.INTEGER);
      deq_stmt.registerOutParameter(11, OracleTypes.RAW);
      deq_stmt.registerOutParameter(12, Types.VARCHAR);
      deq_stmt.registerOutParameter(13, Types.INTEGER);
      deq_stmt.registerOutParameter(14, Types.INTEGER);
      deq_stmt.registerOutParameter(15, Types.INTEGER);
      deq_stmt.registerOutParameter(16, Types.INTEGER);
      deq_stmt.registerOutParameter(17, Types.VARCHAR);
      // The recipients OUT parameter is always registered. It is only read when recpl_flag is set.
      deq_stmt.registerOutParameter(18, OracleTypes.ARRAY,
	                             "SYS.AQ$_RECIPIENTS"); 
      deq_stmt.registerOutParameter(19, Types.VARCHAR);
      deq_stmt.registerOutParameter(20, Types.VARCHAR);
      deq_stmt.registerOutParameter(21, Types.INTEGER);
      deq_stmt.registerOutParameter(22, OracleTypes.RAW);
      // Slot 23 tells the server procedure which payload kind is expected: 2 for RAW, 1 for
      // OBJECT.
      deq_stmt.setObject(23, p_type, Types.INTEGER);
      AQOracleDebug.trace(4,
		    	  "AQOracleQueue.dequeue", "bound all pre82 params");
      // now bind the parameters added for 82
      if(aq_sess.is82compatible())
      {
        AQOracleDebug.trace(4,
		    	  "AQOracleQueue.dequeue", "binding v82 params");
        // The version 8.2 parameters follow the payload slots. A RAW dequeue uses slots 1 to 24,
        // so the extra parameters start at 25. An object dequeue also uses slot 25 for the
        // payload, so they start at 26. With 8.2 the RAW call therefore has 28 placeholders (25
        // condition, 26 signature in, 27 signature out, 28 transformation) and the object call has
        // 29. These counts must match getDeqRawStmt and getDeqObjStmt.
        if(pload_type == 2)
          idx = 25;
        else if(pload_type == 1) 
          idx = 26;

        AQOracleDebug.trace(4,
		    	  "AQOracleQueue.dequeue", "idx: "+idx+" condition: "+deq_option.getCondition());

        // bind the condition here
        deq_stmt.setString(idx++, deq_option.getCondition());
        // bind the signature here
        if(deq_option.getSignature() != null)
          deq_stmt.setObject(idx++, deq_option.getSignature());
        else
          deq_stmt.setNull(idx++, Types.STRUCT, "SYS.AQ$_SIG_PROP");  

        // for result signature
        deq_stmt.registerOutParameter(idx, OracleTypes.STRUCT, 
            "SYS.AQ$_SIG_PROP");  
        // Remember which slot holds the result signature so it can be read after execute. The slot
        // is 27 for RAW and 28 for OBJECT.
        sign_out_idx = idx;
        idx = idx + 1;
         // for transfrmation
        deq_stmt.setString(idx, deq_option.getTransformation());
      }
      // Execute the statement
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "before execute");
      deq_stmt.execute();
      AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "after execute");
      // Now copy over the return values to the object

      // First the message property object
      property = new AQMessageProperty();

      // The OUT parameter was registered as TIMESTAMP or DATE depending on is100compatible(), so
      // it must be read back with the matching getter.
      if (aq_sess.is100compatible()) {	
        ts = deq_stmt.getTIMESTAMP(9);
        etime = ts.timestampValue();
      }
      else {
        etime = deq_stmt.getTimestamp(9);
      }	
      // Timestamp.getTime() already returns epoch milliseconds with the fractional second
      // included. Adding getNanos() here would count the milliseconds twice.
      secs = etime.getTime();
      // getTime() already includes the millisecond part
      msecs = secs;
      dt = new Date(msecs);
      property.setEnqueueTime(dt);
      property.setState(deq_stmt.getInt(10));
	
      msg_id = deq_stmt.getBytes(11);

      property.setCorrelation(deq_stmt.getString(12));
      property.setPriority(deq_stmt.getInt(13));
      property.setDelay(deq_stmt.getInt(14));
      property.setExpiration(deq_stmt.getLong(15));
      property.setAttempts(deq_stmt.getInt(16));
      property.setExceptionQueue(deq_stmt.getString(17));
      // The recipient list is copied out only for propagator dequeues (recpl_flag true). The array
      // is fetched only when it is non-null and non-empty, because createAgentListfromSubsArray
      // throws on an empty array.
      if(recpl_flag) // fetch the recipient list
      {
        // set the recp. list in the property.
        recp_list = (OracleArray)deq_stmt.getArray(18);
        if((recp_list != null)&&(recp_list.length() > 0))
        {
          // convert the OracleArray to a Vector of Agents
          agent_list = createAgentListfromSubsArray(recp_list); 
          recp_vec = new Vector(agent_list.length);
          for(agidx =0; agidx < agent_list.length; agidx++)
            recp_vec.addElement(agent_list[agidx]);
          property.setRecipientList(recp_vec);
        }
      } // end of if - fetch the recipient list
      s_name = deq_stmt.getString(19);
      // A sender agent is attached only when the returned sender name is non-empty. Otherwise the
      // property keeps no sender.
      if ((s_name != null)&&(!s_name.equals(""))) {
        sender = new AQAgent(s_name, deq_stmt.getString(20), deq_stmt.getInt(21));
        property.setSender(sender);
      }
      property.setOrigMessageId(deq_stmt.getBytes(22));
      // Now the payload itself
      if(pload_type == 2)
      {
        // This assumes the RAW payload OUT value is non-null; b_array.length is read without a
        // check.
        b_array = deq_stmt.getBytes(24);
        rawpayload = new AQOracleRawPayload(b_array, b_array.length);
        message = new AQOracleMessage (pload_type, rawpayload, property);
      }
      else 
      {
	// The caller supplies exactly one of payload_fact or payload_cl; that was checked before the
	// call. Among factories, the type checked decides which JDBC getter materialises the object.
	// Anything that is neither a CustomDatumFactory nor an ORADataFactory is treated as an
	// OracleDataFactory.
	if (payload_fact != null) {
        	AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "payload_fact != null");
		if (payload_fact instanceof CustomDatumFactory) {
			// For oracle.sql.CustomDatum based object
        		AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "payload_fact == CustomDatumFactory");
			obj_cust_data = (CustomDatum) deq_stmt.getCustomDatum
				(25, (CustomDatumFactory)payload_fact);
	  		objpayload = new AQOracleObjectPayload(obj_cust_data);

		} else if (payload_fact instanceof ORADataFactory) {
			// For oracle.sql.ORAData based object
        		AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "payload_fact == ORADataFactory");
			obj_ora_data =  (ORAData) 
			deq_stmt.getORAData(25, (ORADataFactory)payload_fact);

	  		objpayload = new AQOracleObjectPayload(obj_ora_data);
		} else {
			// For oracle.jdbc.OracleData based object
        		AQOracleDebug.trace(4,
			  "AQOracleQueue.dequeue", "payload_fact == OracleDataFactory");
			obj_oracle_data = (OracleData) deq_stmt.getObject
				(25, (OracleDataFactory) payload_fact);
	  		objpayload = new AQOracleObjectPayload(obj_oracle_data);
		}
	} else if (payload_cl != null) {
		String cl_name = payload_cl.getName();
        	AQOracleDebug.trace(5,
			  "AQOracleQueue.dequeue", "sql_data_cl!= null:"+cl_name);
		// OracleStruct is handled as a special class: passing a null type map returns the generic
		// struct instead of a mapped object.
		if (cl_name.equals("oracle.jdbc.OracleStruct")) {
			// Payload returned as a generic oracle.jdbc.OracleStruct
			obj_str_data = (OracleStruct)deq_stmt.getObject
				(25, (Map) null);
	  		objpayload = new AQOracleObjectPayload(obj_str_data);
		} else {
			// Map the payload type to the user's SQLData class
			if(deq_option.getTransformation() != null) 
				map.put(user_payload_type, payload_cl);
			else
				map.put(this.p_data_type, payload_cl);
			objpayload = new AQOracleObjectPayload();
			objpayload.setPayloadData(deq_stmt.getObject(25));
		}
	}

        AQOracleDebug.trace(5,
			  "AQOracleQueue.dequeue", "before constructing message");
        message = new AQOracleMessage (pload_type, objpayload, property);
        AQOracleDebug.trace(5,
			  "AQOracleQueue.dequeue", "after constructing message");
      }

      message.setMessageId(msg_id);
      // The signature is read only in 8.2 mode, from the slot recorded in sign_out_idx.
      if(aq_sess.is82compatible())
      {
        property.setSignature((AQSignature)deq_stmt.getObject(
                    sign_out_idx, 
                    AQSignature.getFactory())); 
      }
      // handle close in case statement caching is not enabled
      if(!AQDriverManager.isStmtCachingEnabled())
	destroyStmt(deq_stmt);
    } catch(AQException aqex) {
	// On any failure the statement is always discarded, so a half-bound cached statement is never
	// reused.
	AQOracleDebug.traceEx(3,
			      "AQOracleQueue.dequeue-2", aqex); 
	destroyStmt(deq_stmt);
	throw aqex;
      } catch(SQLException sqlex) {
	AQOracleDebug.traceEx(3,
			      "AQOracleQueue.dequeue-3", sqlex); 
	destroyStmt(deq_stmt);
	throw new AQOracleSQLException(sqlex);
      }
    return message;
  }

 /**
   * Subscribe an AQ Agent to address messages published to this multiconsumer
   * queue.
   * @param subscriber agent name to be added as recipient
   * @param rule content-based selection rule in SQL where clause syntax thats operates
   *   on a message property or a message payload
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void addSubscriber(AQAgent subscriber, String rule)
                         throws AQException {

    Connection db_conn = null;
    String q_name = "";
    Hashtable map = null;
    AQOracleAgent agt = null;

    if(subscriber == null)
      AQUtil.throwAQEx (149);
    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
	map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      try {
	map.put("SYS.AQ$_AGENT", Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
      } catch (Exception ex) {
        AQUtil.throwAQEx(146, 
                         ex);
      }
      // The subscriber is rebuilt as an AQOracleAgent so it can be bound as a SYS.AQ$_AGENT STRUCT
      // using the type map entry set above.
      agt = new AQOracleAgent(subscriber.getName(), 
                              subscriber.getAddress(),
                              subscriber.getProtocol());
      // The statement is prepared once per session and reused with cleared parameters. On error it
      // is closed and reset, so the next call re-prepares.
      if(adds_stmt != null)
        adds_stmt.clearParameters();
      else
        adds_stmt = db_conn.prepareCall("begin dbms_aqadm.add_subscriber"+
				    "(queue_name => ?, subscriber => ?,"+
				    " rule => ?); end;");
      adds_stmt.setString(1, q_name);
      adds_stmt.setObject(2, agt, Types.STRUCT);
      adds_stmt.setString(3, rule);
      adds_stmt.execute();
    } catch (SQLException sqlex) {
      try { adds_stmt.close(); } catch (Exception e) { }
      adds_stmt = null;
      AQOracleDebug.traceEx(3,
	  	"AQOracleQueue.addSubscriber", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }

  /**
   * Remove an AQ Agent from the subscriber list to receive messages 
   * published to this multiconsumer queue.
   * @param subscriber agent name to be removed as recipient
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void removeSubscriber(AQAgent subscriber) throws AQException {
    Connection db_conn = null;
    String q_name = "";
    Hashtable map = null;
    AQOracleAgent agt = null;

    if(subscriber == null)
      AQUtil.throwAQEx (149);

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
	map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      try {
	map.put("SYS.AQ$_AGENT", Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
      } catch (Exception ex) {
        AQUtil.throwAQEx(146, 
                         ex);
      }
      agt = new AQOracleAgent(subscriber.getName(), 
                              subscriber.getAddress(),
                              subscriber.getProtocol());
      if(rems_stmt != null)
        rems_stmt.clearParameters();
      else
        rems_stmt = db_conn.prepareCall("begin dbms_aqadm.remove_subscriber"+
				    "(queue_name => ?, subscriber => ?); end;");
      rems_stmt.setString(1, q_name);
      rems_stmt.setObject(2, agt, Types.STRUCT);
      rems_stmt.execute();
    } catch (SQLException sqlex) {
      try { rems_stmt.close(); } catch (Exception e) { }
      rems_stmt = null;
      AQOracleDebug.traceEx(3,
	  	"AQOracleQueue.removeSubscriber", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Alter an AQ Agent in the subscriber list to receive messages 
   * published to this multiconsumer queue.
   * @param subscriber agent to be altered
   * @param rule rule based on message properties or message data content 
   *   based selection on  the queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void alterSubscriber(AQAgent subscriber, String rule)
                         throws AQException {
    Connection db_conn = null;
    String q_name = "";
    Hashtable map = null;
    AQOracleAgent agt = null;

    if(subscriber == null)
      AQUtil.throwAQEx (149);

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
	map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      try {
	map.put("SYS.AQ$_AGENT", Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
      } catch (Exception ex) {
        AQUtil.throwAQEx(146, 
                         ex);
      }
      agt = new AQOracleAgent(subscriber.getName(), 
                              subscriber.getAddress(),
                              subscriber.getProtocol());
      if(alts_stmt != null)
        alts_stmt.clearParameters();
      else
        alts_stmt = db_conn.prepareCall("begin dbms_aqadm.alter_subscriber"+
				    "(queue_name => ?, subscriber => ?,"+
				    " rule => ?); end;");
      alts_stmt.setString(1, q_name);
      alts_stmt.setObject(2, agt, Types.STRUCT);
      alts_stmt.setString(3, rule);
      alts_stmt.execute();
    } catch (SQLException sqlex) {
      try { alts_stmt.close(); } catch (Exception e) { }
      alts_stmt = null;
      AQOracleDebug.traceEx(3,
	  	"AQOracleQueue.alterSubscriber", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Get the list of subscribers to this multiconsumer queue as an array of
   * AQAgent objects.
   * @return <tt>AQAgent[]</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQAgent[] getSubscribers() throws AQException {
    Connection db_conn = null;
    OracleCallableStatement gsubs_stmt = null;
    Hashtable map = null;
    String q_name = "";
    OracleArray subs_list = null;
    AQAgent[] agent_list = null;

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
	// Type map for user defined types
        map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      try {
	map.put("SYS.AQ$_AGENT", Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
      } catch (Exception ex) {
        AQUtil.throwAQEx(146, 
                         ex);
      }
      gsubs_stmt = (OracleCallableStatement) db_conn.prepareCall
		    ("begin dbms_aqin.aq$_queue_subscribers(?, ?); end;");
      gsubs_stmt.setString(1, q_name);
      gsubs_stmt.registerOutParameter(2, OracleTypes.ARRAY,
	                                 "SYS.AQ$_SUBSCRIBERS");
      gsubs_stmt.execute();
 
      subs_list = (OracleArray)gsubs_stmt.getArray(2);
      // An empty subscriber list returns null, not an empty array.
      if((subs_list != null)&&(subs_list.length() > 0))
      {
        AQOracleDebug.println("Array is of length: "+subs_list.length());
        AQOracleDebug.println("Array is of type "+subs_list.getSQLTypeName());
        AQOracleDebug.println("Array element is of type code " +
            subs_list.getBaseType());
        AQOracleDebug.println("Array element is of type name " +
            subs_list.getBaseTypeName());
      // convert the OracleArray to a array of Agents
        agent_list = createAgentListfromSubsArray(subs_list); 
      }
      // close the handle on return
      try { gsubs_stmt.close(); } catch (Exception e) { }
      return agent_list;
    } catch (SQLException sqlex) 
    {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.getSubscribers", sqlex);
      // close the handle before throwing exception
      try { gsubs_stmt.close(); } catch (Exception e) { }
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Schedule a link to a remote queue table at the specified 
   * destination database
   * which provides the receiving queue satisfying the given selection 
   * criteria.
   * This API assumes that the the source and destination database queues
   * have the same names
   * The propagation will take place at the <i>start_time</i> specified.
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param start_time start time for the first propagation between the
   *  queues
   * @param duration duration (in seconds) for the propagation to be active
   * @param next_time specifies the earliest time when the next propagation 
   *  may start. The expression is evaluated everytime a propagation is done
   * @param latency duration within which new messages are propagated once
   *  they are available in this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void schedulePropagation(String destination, java.util.Date start_time, 
                                  Double duration, String next_time, 
                                  Double latency)
                         throws AQException
  {
    schedulePropagation(destination, null, start_time, duration, next_time, 
                        latency);
  }
  /**
   * Schedule a link to a remote queue table at the specified 
   * destination database
   * which provides the receiving queue satisfying the given selection criteria.
   * The propagation will take place at the <i>start_time</i> specified.
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param dest_queue destination queue name to which the
   *  message is to be 'pushed' from this queue
   * @param start_time start time for the first propagation between the
   *  queues
   * @param duration duration (in seconds) for the propagation to be active
   * @param next_time specifies the earliest time when the next propagation 
   *  may start. The expression is evaluated everytime a propagation is done
   * @param latency duration within which new messages are propagated once
   *  they are available in this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public synchronized void schedulePropagation(String destination, 
                                               String dest_queue, 
                                  java.util.Date start_time, Double duration, 
                                              String next_time, Double latency)
                         throws AQException
  {
    Connection db_conn = null;
    CallableStatement scprop_stmt = null;
    Timestamp st_time = null;
    String q_name="";
    Double lat_val = null;

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // verify the session handle
      try {
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // check if dest_queue is specified in non-102 comp mode
      if(dest_queue != null) 
      {
        // Named destination queues are accepted only in 10.2-compatible mode; otherwise error 102
        // is raised.
        if(!aq_sess.is102compatible())
          AQUtil.throwAQEx(102);
      }
      if(scprop_stmt == null)
      {
        if(aq_sess.is102compatible())
        {
          if(start_time == null)
          {
            scprop_stmt = 
             db_conn.prepareCall(
              "begin dbms_aqadm.schedule_propagation(queue_name => ?,"+ 
                " destination => ?, duration => ?,"+
                " next_time => ?, latency => ?, destination_queue => ?);"+
                " end;");
          }
          else
          {
            scprop_stmt = 
             db_conn.prepareCall(
                    "begin dbms_aqadm.schedule_propagation(queue_name => ?,"+
                        " destination => ?, duration => ?,"+
                        " next_time => ?, latency => ?, start_time => ?,"+
                        " destination_queue => ?); end;");
          }
        }
        else
        {
          if(start_time == null)
          {
            scprop_stmt = 
             db_conn.prepareCall(
              "begin dbms_aqadm.schedule_propagation(queue_name => ?,"+ 
                " destination => ?, duration => ?,"+
                " next_time => ?, latency => ?); end;");
          }
          else
          {
            scprop_stmt = 
             db_conn.prepareCall(
              "begin dbms_aqadm.schedule_propagation(queue_name => ?,"+
              " destination => ?, duration => ?,"+
              " next_time => ?, latency => ?, start_time => ?); end;");
          }
        }
      }
      else
        scprop_stmt.clearParameters();
      scprop_stmt.setString(1, q_name);
      scprop_stmt.setString(2, destination);
      scprop_stmt.setObject(3, duration, Types.DOUBLE);
      scprop_stmt.setString(4, next_time);
      if(latency != null)
      {
        scprop_stmt.setObject(5, latency, Types.DOUBLE);
      }
      else
      {
        // A missing latency defaults to 60.
        lat_val = new Double(60);
        scprop_stmt.setObject(5, lat_val, Types.DOUBLE);
      }
      // The destination queue follows start_time when one is given: slot 7 if start_time is set,
      // otherwise slot 6. Both layouts mirror the four prepared texts above.
      int destIndex = 6;
      if(start_time != null)
      {
        scprop_stmt.setTimestamp(6, new Timestamp(start_time.getTime()));
        destIndex = 7;
      }
      if(aq_sess.is102compatible())
        scprop_stmt.setString(destIndex, dest_queue);
      scprop_stmt.execute();
    } catch (SQLException sqlex) {
      AQOracleDebug.traceEx(3,
          "AQOracleQueue.schedulePropagation", sqlex);
      try {scprop_stmt.close();} catch (Exception e) {}
      scprop_stmt = null;
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Unschedule a link to a remote queue table at the specified 
   * destination database
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void unschedulePropagation(String destination)
                                throws AQException
  {
    unschedulePropagation(destination, null);
  }
  /**
   * Unschedule a link to a remote queue table at the specified 
   * destination database
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param dest_queue destination queue name to which messages are to be 
   *  'pushed' from this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void unschedulePropagation(String destination, String dest_queue) throws AQException
  {
    Connection db_conn = null;
    String q_name;

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try {
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // check if dest_queue is specified in non-102 comp mode
      if(dest_queue != null) 
      {
        if(!aq_sess.is102compatible())
          AQUtil.throwAQEx(102);
      }
      if(unscprop_stmt == null)
      {
        if(aq_sess.is102compatible())
          unscprop_stmt = 
            db_conn.prepareCall(
              "begin dbms_aqadm.unschedule_propagation(queue_name => ?,"+
              " destination => ?, destination_queue => ?); end;");
        else
          unscprop_stmt = 
            db_conn.prepareCall(
              "begin dbms_aqadm.unschedule_propagation(queue_name => ?,"+
              " destination => ?); end;");
      }
      else
        unscprop_stmt.clearParameters();
      unscprop_stmt.setString(1, q_name);
      unscprop_stmt.setString(2, destination);
      // The destination queue slot exists only in the 10.2-compatible text; a null dest_queue is
      // bound as null there.
      if(aq_sess.is102compatible())
        unscprop_stmt.setString(3, dest_queue);
      unscprop_stmt.execute();
    } catch (SQLException sqlex) {
      try {unscprop_stmt.close();} catch (Exception e) {}
      unscprop_stmt = null;
      AQOracleDebug.traceEx(3,
          "AQOracleQueue.unschedulePropagation", sqlex);
      throw new AQOracleSQLException(sqlex);
     }
  }
  /**
   * Alter a link to a remote queue table at the specified
   * destination database
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param duration duration (in seconds) for the propagation to be active
   * @param next_time specifies the earliest time when the next propagation
   *  may start. The expression is evaluated everytime a propagation is done
   * @param latency duration within which new messages are propagated once
   *  they are available in this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void alterPropagationSchedule(String destination, Double duration,
                                     String next_time, Double latency)
                         throws AQException
  {
    alterPropagationSchedule(destination, null, duration, next_time, latency);
  }
  /**
   * Alter a link to a queue at the specified
   * destination database
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param dest_queue destination queue name to which the
   *  message is to be 'pushed' from this queue
   * @param duration duration (in seconds) for the propagation to be active
   * @param next_time specifies the earliest time when the next propagation
   *  may start. The expression is evaluated everytime a propagation is done
   * @param latency duration within which new messages are propagated once
   *  they are available in this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void alterPropagationSchedule(String destination, String dest_queue,
                                     Double duration, String next_time, 
                                     Double latency)
                         throws AQException
  {
    Connection db_conn = null;
    java.sql.Date st_time = null;
    String q_name = "";
    Double lat_val = null;

    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try {
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // check if dest_queue is specified in non-102 comp mode
      if(dest_queue != null) 
      {
        if(!aq_sess.is102compatible())
          AQUtil.throwAQEx(102);
      }
      if(alprop_stmt != null)
        alprop_stmt.clearParameters();
      else
      {
        if(aq_sess.is102compatible())
          alprop_stmt = 
            db_conn.prepareCall(
              "begin dbms_aqadm.alter_propagation_schedule(queue_name => ?,"+
              " destination => ?, duration => ?,"+
              " next_time => ?, latency => ?, destination_queue => ?);"+
              " end;");
        else
          alprop_stmt = 
            db_conn.prepareCall(
              "begin dbms_aqadm.alter_propagation_schedule(queue_name => ?,"+
              " destination => ?, duration => ?,"+
              " next_time => ?, latency => ?); end;");
      }
      alprop_stmt.setString(1, q_name);
      alprop_stmt.setString(2, destination);
      alprop_stmt.setObject(3, duration, Types.DOUBLE);
      alprop_stmt.setString(4, next_time);
      if(latency != null)
      {
        alprop_stmt.setObject(5, latency, Types.DOUBLE);
      }
      else
      {
        // A missing latency defaults to 60, as in schedulePropagation.
        lat_val = new Double(60);
        alprop_stmt.setObject(5, lat_val, Types.DOUBLE);
      }
      // Slot 6 exists only in the 10.2-compatible statement text.
      if(aq_sess.is102compatible())
        alprop_stmt.setString(6, dest_queue);
      alprop_stmt.execute();
    } catch (SQLException sqlex) {
      try {alprop_stmt.close();} catch (Exception e) {}
      alprop_stmt = null;
      AQOracleDebug.traceEx(3,
          "AQOracleQueue.alterPropagationSchedule", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Enable a scheduled link to a remote queue database queue.
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void enablePropagationSchedule(String destination)
                         throws AQException
  {
    enablePropagationSchedule(destination, null);
  }
  /**
   * Enable a schedule link to a remote queue database queue.
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param dest_queue destination queue name to which the
   *  message is to be 'pushed' from this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void enablePropagationSchedule(String destination, 
                                        String dest_queue)
                         throws AQException
  {
    Connection db_conn = null;
    String q_name = "";
    
    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
          // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // check if dest_queue is specified in non-102 comp mode
      if(dest_queue != null) 
      {
        if(!aq_sess.is102compatible())
          AQUtil.throwAQEx(102);
      }
      if(enprop_stmt != null)
        enprop_stmt.clearParameters();
      else
      {
        if(aq_sess.is102compatible())
          enprop_stmt =
            db_conn.prepareCall(
              "begin dbms_aqadm.enable_propagation_schedule(queue_name => ?,"+
              " destination => ?, destination_queue => ?); end;");
        else
          enprop_stmt =
            db_conn.prepareCall(
              "begin dbms_aqadm.enable_propagation_schedule(queue_name => ?,"+
              " destination => ?); end;");
      }
      enprop_stmt.setString(1, q_name);
      enprop_stmt.setString(2, destination);
      if(aq_sess.is102compatible())
        enprop_stmt.setString(3, dest_queue);
      enprop_stmt.execute();
    } catch (SQLException sqlex) {
      try {enprop_stmt.close();} catch (Exception e) {}
      enprop_stmt = null;
      AQOracleDebug.traceEx(3,
          "AQOracleQueue.enablePropagationSchedule", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Disable a schedule link to a remote database queue.
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void disablePropagationSchedule(String destination)
                         throws AQException
  {
    disablePropagationSchedule(destination, null);
  }
  /**
   * Disable a schedule link to a remote queue database queue.
   * @param destination address of the database link to which the
   *  message is to be 'pushed' from this queue
   * @param dest_queue destination queue name to which the
   *  message is to be 'pushed' from this queue
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void disablePropagationSchedule(String destination, 
                                        String dest_queue)
                         throws AQException
  {
    Connection db_conn = null;
    String q_name = "";
    
    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
          // Verify the AQSession handle
      try { 
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // check if dest_queue is specified in non-102 comp mode
      if(dest_queue != null) 
      {
        if(!aq_sess.is102compatible())
          AQUtil.throwAQEx(102);
      }
      if(disprop_stmt != null)
        disprop_stmt.clearParameters();
      else
      {
        if(aq_sess.is102compatible())
          disprop_stmt = 
            db_conn.prepareCall(
              "begin dbms_aqadm.disable_propagation_schedule(queue_name => ?,"+
              " destination => ?, destination_queue => ?); end;");
        else
          disprop_stmt = 
            db_conn.prepareCall(
              "begin dbms_aqadm.disable_propagation_schedule(queue_name => ?,"+
              " destination => ?); end;");
      }
      disprop_stmt.setString(1, q_name);
      disprop_stmt.setString(2, destination);
      if(aq_sess.is102compatible())
        disprop_stmt.setString(3, dest_queue);
      disprop_stmt.execute();
    } catch (SQLException sqlex) {
      try {disprop_stmt.close();} catch (Exception e) {}
      disprop_stmt = null;
      AQOracleDebug.traceEx(3,
          "AQOracleQueue.disablePropagationSchedule", sqlex);
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Grant Queue privileges for given queue to a user.
   * @param privilege privilege type. One of ENQUEUE, DEQUEUE or ALL
   * @param grantee user to which privilege is to be granted
   * @param grant_option if set to true, grantee can re-grant
   *   the privilege to others
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void grantQueuePrivilege(String privilege, String grantee, 
                                 boolean grant_option)
                              throws AQException {
    Connection db_conn = null;
    CallableStatement grant_stmt = null;
    String q_name = "";
    String grant_flag = "false";


    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try {
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      // The grant option is a boolean literal in the PL/SQL text; the other values are bind
      // variables.
      if(grant_option)
        grant_flag = "true";
      grant_stmt =
        db_conn.prepareCall(
                "begin dbms_aqadm.grant_queue_privilege"+
                "(privilege => ?, queue_name => ?, grantee => ?,"+
                " grant_option => "+grant_flag+ "); end;");
      grant_stmt.setString(1, privilege);
      grant_stmt.setString(2, q_name);
      grant_stmt.setString(3, grantee);
      grant_stmt.execute();
      // close after the call
      try { grant_stmt.close(); } catch (Exception e) { }
    }
    catch (SQLException sqlex)
    {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.grantQueuePrivilege", sqlex);
      // close after the call
      try { grant_stmt.close(); } catch (Exception e) { }
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Grant Queue privileges for given queue to a user.
   * @param privilege privilege type. One of ENQUEUE, DEQUEUE or ALL
   * @param grantee user to which privilege is to be granted
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void grantQueuePrivilege(String privilege, String grantee)
                              throws AQException {
    grantQueuePrivilege(privilege, grantee, false);
  }

  /**
   * Revoke Queue privileges for given queue from a user.
   * @param privilege privilege type. One of ENQUEUE, DEQUEUE or ALL
   * @param grantee user from which privilege is to be revoked
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public void revokeQueuePrivilege(String privilege, String grantee)
                              throws AQException {
    Connection db_conn = null;
    CallableStatement revoke_stmt = null;
    String q_name = "";
    
    if((owner != null) && (!owner.equals("")))
      q_name = owner+"."+name;
    else
      q_name = name;
    try {
      // Verify the AQSession handle
      try {
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
      revoke_stmt =
        db_conn.prepareCall(
                "begin dbms_aqadm.revoke_queue_privilege"+
                "(privilege => ?, queue_name => ?, grantee => ?);"+
                " end;");
      revoke_stmt.setString(1, privilege);
      revoke_stmt.setString(2, q_name);
      revoke_stmt.setString(3, grantee);
      revoke_stmt.execute();
      // close after the call
      try { revoke_stmt.close(); } catch (Exception e) { }
    }
    catch (SQLException sqlex)
    {
      AQOracleDebug.traceEx(3,
                            "AQOracleQueue.revokeQueuePrivilege", sqlex);
      // close after the call
      try { revoke_stmt.close(); } catch (Exception e) { }
      throw new AQOracleSQLException(sqlex);
    }
  }
  /**
   * Propagator enqueue a message to this queue.
   * This API should only be used by AQ propagator.
   * @param enq_option enqueue options
   * @param message message object that contains both the message payload
   *  and the message property
   * @return <tt>byte[]</tt>
   * @exception AQException throws an AQException in case of errors
   */
 @Override
 public byte[] propEnqueue(AQEnqueueOption enq_option, AQMessage message)
                          throws AQException {

    byte[] ret_msgid = null;

    // Propagator enqueue uses exactly the same path as enqueue.
    ret_msgid = enqueue(enq_option, message);
    return ret_msgid;
  }
  /**
   * Propagator dequeue a message from this queue, including its
   * recipient list.
   * This API should only be used by AQ propagator.
   * @param deq_option dequeue options
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage propDequeue(AQDequeueOption deq_option)
                         throws AQException {
    if(pload_type == 1)
    {
      AQUtil.throwAQEx(174);
    }

    // Propagator dequeues pass recpl_flag true so the recipient list is copied into the message
    // property.
    return dequeue(deq_option, null,  null, true);
  }

  /**
   * Propagator dequeue a message from this queue.
   * This API should only be used by AQ propagator.
   * @param deq_option dequeue options
   * @param sql_data_cl Class object for user-defined class implementing 
   *  java.sql.SQLData.
   * <br>- Also note that the sql_data_cl should be different from java.sql.SQLData 
   *  and should implement a specific type.
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage propDequeue(AQDequeueOption deq_option, Class sql_data_cl)
                            throws AQException {
    Class cl = null;
    String cl_name = null;
    // Cannot be a RAW payload queue
    if(pload_type == 2)
    {
      AQUtil.throwAQEx(177);
    }
    if(sql_data_cl == null) 
    {
      AQUtil.throwAQEx(169);
    }
    cl_name = sql_data_cl.getName();
    if(cl_name.equals("java.sql.SQLData"))
      AQUtil.throwAQEx(191);
   // make sure that the class implements SQLData
    try {
      cl = Class.forName("java.sql.SQLData");
    } catch (Exception ex) {
      AQUtil.throwAQEx(109);
    }
    // Unlike the non-propagator variant, this one also checks that the class implements SQLData
    // before dequeuing.
    if(!cl.isAssignableFrom(sql_data_cl))
      AQUtil.throwAQEx(191);

    return dequeue(deq_option, null, sql_data_cl, true); 
  }


  /**
   * Propagator dequeue a message from this queue.
   * This API should only be used by AQ propagator.
   * @param deq_option dequeue options
   * @param payload_fact.  CustomDatumFactory passed in as a dummy payload
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage propDequeue(AQDequeueOption deq_option,
                            CustomDatumFactory payload_fact) 
                            throws AQException {
    if(pload_type == 2) {
      AQUtil.throwAQEx(177);
    }
    if(payload_fact == null) {
      AQUtil.throwAQEx(137);
    }
    return dequeue(deq_option, payload_fact, null, true);
  }

 /**
   * Propagator dequeue a message from this queue.
   * This API should only be used by AQ propagator.
   * @param deq_option dequeue options
   * @param payload_fact. OracleDataFactory passed in as a dummy payload
   * @return <tt>AQMessage</tt>
   * @exception AQException throws an AQException in case of errors
   */
  @Override
  public AQMessage propDequeue(AQDequeueOption deq_option, 
                                     OracleDataFactory payload_fact)
                         throws AQException {
    if(pload_type == 2) {
      AQUtil.throwAQEx(177);
    }
    if(payload_fact == null) {
      AQUtil.throwAQEx(137);
    }
    return dequeue(deq_option, payload_fact, null, true);
  }

 /**
   * Return a printable description of the AQQueue
   * @return <tt>String</tt>
   */
  @Override
  public String toString () 
  {
     StringBuffer buf = new StringBuffer();
     buf.append ("[AQQueue]");
     buf.append ("\n  owner            : " + owner);
     buf.append ("\n  name             : " + name);
     buf.append ("\n  queue table      : " + table);
     if (property != null)
       buf.append ("\n" + property.toString());
     if (pload_type == 2)
       buf.append ("\n  Payload type     : RAW");
     else if (pload_type == 1)
       buf.append ("\n  Payload type     : OBJECT");
     else
       buf.append ("\n  Payload type     : UNKNOWN");
     buf.append("\n");
     return buf.toString ();
  }

  /**
   * The queue type is looked up lazily from the queue table and cached in queue_type: 2 means
   * multiconsumer and 1 single consumer.
   */
  public boolean isMultiConsumer() throws AQException{
    // queue_type is also copied by cloneQueue, so a clone skips the lookup if it was already
    // resolved.
    if(queue_type == null) {
      AQOracleDebug.trace(4,
			  "AQOracleQueue.isMultiConsumer",
			  "queue_type==null");
      // Only the part after the first dot is kept. "SCOTT.QT" becomes "QT"; a name with no dot is
      // kept whole because indexOf returns -1 and the substring starts at 0.
      String q_table_name = getQueueTableName();
      // remove schema name
      q_table_name = q_table_name.substring(q_table_name.indexOf(".")+1,
                                            q_table_name.length());
      AQQueueTable q_table= aq_sess.getQueueTable(getOwner(), 
                                                  q_table_name);
      // 2 = multiconsumer, 1 = single consumer
      if( ((AQOracleQueueTable)q_table).isMulticonsumerEnabled() ) {
        queue_type = new Integer(2);
      } else {
        queue_type = new Integer(1);
      }
    }
    int q_type = queue_type.intValue();
    if(q_type == 2)
      return true;
    else
      return false;
  }

  // Private methods to convert from a Vector of AQAgents to an Array of 
  // Agents

  private OracleArray createRecpArrayfromVector(Vector recp_list) 
                                     throws AQException 
  {
    Connection db_conn = null;
    Object 	[]	obj_array = null;
    OracleArray recp_array = null;
    int num_recps = 0;
    AQOracleAgent ora_agt = null;
    AQAgent agt = null;
    int i=0;

    // An empty or null list raises error 145. Callers only get here when num_recps > 0.
    if((recp_list == null) || (recp_list.isEmpty()))
      AQUtil.throwAQEx(145);
    num_recps = recp_list.size();
    obj_array = new Object[num_recps];
    for(i =0; i<num_recps; i++)
    {
      agt = (AQAgent)recp_list.elementAt(i);
      // Each AQAgent is rebuilt as an AQOracleAgent so the driver can convert it to a
      // SYS.AQ$_RECIPIENTS element.
      ora_agt = new AQOracleAgent(agt.getName(),
                                  agt.getAddress(),
                                  agt.getProtocol());
      obj_array[i] = ora_agt;
    }
    // Make sure we have a valid session
    try {
        db_conn = aq_sess.getDBConnection();
      } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }
    try {
      recp_array = (OracleArray)((OracleConnection)db_conn).
                         createOracleArray("SYS.AQ$_RECIPIENTS", obj_array);
    } catch (SQLException sqlex) {
      throw new AQOracleSQLException(sqlex);
    }
    return recp_array;
  }
     
  // This method creates an Array of AQAgents from an array of Agents.
  // An AQException is thrown in case the input OracleArray is null or empty.
  private AQAgent [] createAgentListfromSubsArray(OracleArray recp_array) 
                                                       throws AQException
  {
    Connection db_conn = null;
    Object [] values = null;
    int  num_recps = 0;
    AQOracleAgent ora_agt = null;
    AQAgent agt = null;
    AQAgent [] agt_list = null;
    Hashtable map = null;
    int i=0;

    // Make sure we have a valid session to create the agent objects
    try {
        db_conn = aq_sess.getDBConnection();
	// Type map for user defined types
        map = (Hashtable) ( (OracleConnection)db_conn ).getTypeMap();
    } catch(Exception ex) {
        AQUtil.throwAQEx(184);
      }

    try {
      // A null or empty array raises error 145. Callers check the length first.
      if((recp_array == null) || (recp_array.length() == 0) )
        AQUtil.throwAQEx(145);
      num_recps = recp_array.length();
      agt_list = new AQAgent[num_recps];
      // The type map must already contain SYS.AQ$_AGENT, or the elements will not be AQOracleAgent
      // instances and the cast below fails.
      values = (Object []) recp_array.getArray(map);
    } catch (SQLException sqlex) {
      throw new AQOracleSQLException(sqlex);
    }
    i =0;
    while(i< num_recps) 
    {
      ora_agt = (AQOracleAgent)values[i];

      AQOracleDebug.println("Agent: "+ora_agt.name+"  "+ora_agt.address+"  "+ora_agt.protocol);
      agt_list[i] = new AQAgent(ora_agt.name, ora_agt.address, ora_agt.protocol);
      i++;
    }
    return agt_list;
  }

  // Private methods to get the right prepared statements

  OracleCallableStatement getEnqRawStmt(int num_recps, Connection db_conn) 
                                                         throws AQException, SQLException
  {
    OracleCallableStatement enq_stmt;
    AQOracleDebug.trace(4, "AQOracleQueue.getEnqRawStmt","num_recps="+num_recps);

    // A queue caches two enqueue statements per payload kind, one with recipients and one without,
    // because the two procedures take different argument lists.
    if(num_recps > 0)
    {
      if(enqr_rcp_stmt == null)
      {
        AQOracleDebug.trace(4,
			    "AQOracleQueue.getEnqRawStmt", "recp list - stmt=null");  
        // The 8.2 form adds signature and transformation after recipients. Enqueue binds them at
        // slots 18 and 19.
        if(aq_sess.is82compatible())
        {
          enqr_rcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw("+
                                       " queue_name => ?,"+
                                       " sender_name => ?,"+
                                       " sender_addr => ?,"+
                                       " sender_protocol => ?,"+
                                       " original_msgid => ?,"+
                                       " correlation => ?,"+
                                       " visibility => ?,"+
                                       " priority => ?,"+
                                       " delay => ?,"+
                                       " expiration=> ?,"+
                                       " relative_msgid => ?,"+
                                       " sequence_deviation => ?,"+
                                       " exception_queue => ?,"+
                                       " payload_type => ?,"+
                                       " raw_user_data => ?,"+
                                       " msgid => ?,"+
                                       " object_user_data => null,"+
                                       " recipients => ?,"+
                                       " signature => ?,"+
                                       " transformation => ?)"+
                                       "; end; ");
        }
        else
        {
          enqr_rcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw("+
                                       " queue_name => ?,"+
                                       " sender_name => ?,"+
                                       " sender_addr => ?,"+
                                       " sender_protocol => ?,"+
                                       " original_msgid => ?,"+
                                       " correlation => ?,"+
                                       " visibility => ?,"+
                                       " priority => ?,"+
                                       " delay => ?,"+
                                       " expiration=> ?,"+
                                       " relative_msgid => ?,"+
                                       " sequence_deviation => ?,"+
                                       " exception_queue => ?,"+
                                       " payload_type => ?,"+
                                       " raw_user_data => ?,"+
                                       " msgid => ?,"+
                                       " object_user_data => null,"+
                                       " recipients => ?)"+
                                       "; end; ");
         }
       }
       else
         enqr_rcp_stmt.clearParameters();
       enq_stmt = enqr_rcp_stmt;
    }
    else
    {
       if(enqr_norcp_stmt == null)
       {
         AQOracleDebug.trace(4,
			       "AQOracleQueue.getEnqRawStmt", "no recp list - stmt=null");  

      // The no-recipient 8.2 form puts the signature at 17 and the transformation at 18.
      if(aq_sess.is82compatible())
      {
        enqr_norcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw_no_recpl("+
                                    " queue_name => ?,"+
                                    " sender_name => ?,"+
                                    " sender_addr => ?,"+
                                    " sender_protocol => ?,"+
                                    " original_msgid => ?,"+
                                    " correlation => ?,"+
                                    " visibility => ?,"+
                                    " priority => ?,"+
                                    " delay => ?,"+
                                    " expiration=> ?,"+
                                    " relative_msgid => ?,"+
                                    " sequence_deviation => ?,"+
                                    " exception_queue => ?,"+
                                    " payload_type => ?,"+
                                    " raw_user_data => ?,"+
                                    " msgid => ?,"+
                                    " signature => ?,"+
                                    " transformation => ?)"+
                                    "; end; ");
      }
      else
      {
        enqr_norcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw_no_recpl("+
                                    " queue_name => ?,"+
                                    " sender_name => ?,"+
                                    " sender_addr => ?,"+
                                    " sender_protocol => ?,"+
                                    " original_msgid => ?,"+
                                    " correlation => ?,"+
                                    " visibility => ?,"+
                                    " priority => ?,"+
                                    " delay => ?,"+
                                    " expiration=> ?,"+
                                    " relative_msgid => ?,"+
                                    " sequence_deviation => ?,"+
                                    " exception_queue => ?,"+
                                    " payload_type => ?,"+
                                    " raw_user_data => ?,"+
                                    " msgid => ?)"+
                                    "; end; ");
        }
        } else
          enqr_norcp_stmt.clearParameters();
        enq_stmt = enqr_norcp_stmt;
    }
    return enq_stmt;
  }

  OracleCallableStatement getEnqObjStmt(int num_recps, Connection db_conn) 
                                           throws AQException, SQLException
  {
    OracleCallableStatement enq_stmt;
    AQOracleDebug.trace(4,
                        "AQOracleQueue.getEnqObjStmt", 
                        "num_recps="+num_recps);
    // Same split as getEnqRawStmt, but the payload goes to object_user_data and raw_user_data is a
    // null literal.
    if(num_recps > 0)
    {
      if(enqo_rcp_stmt == null)
      {
        AQOracleDebug.trace(4,
			    "AQOracleQueue.getEnqObjStmt", 
                            "recp list - stmt=null");  
        if(aq_sess.is82compatible())
        {
       
          AQOracleDebug.trace(3, 
                        "AQOracleQueue.getEnqObjStmt", "82 compatible");
          enqo_rcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj("+
                                       " queue_name => ?,"+
                                       " sender_name => ?,"+
                                       " sender_addr => ?,"+
                                       " sender_protocol => ?,"+
                                       " original_msgid => ?,"+
                                       " correlation => ?,"+
                                       " visibility => ?,"+
                                       " priority => ?,"+
                                       " delay => ?,"+
                                       " expiration=> ?,"+
                                       " relative_msgid => ?,"+
                                       " sequence_deviation => ?,"+
                                       " exception_queue => ?,"+
                                       " payload_type => ?,"+
                                       " raw_user_data => null,"+
                                       " object_user_data => ?,"+
                                       " msgid => ?,"+
                                       " recipients => ?,"+
                                       " signature => ?,"+
                                       " transformation => ?)"+
                                       "; end;");
        }
        else
        {
          AQOracleDebug.trace(3, 
                        "AQOracleQueue.getEnqObjStmt", "not 82 compatible");
          enqo_rcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj("+
                                       " queue_name => ?,"+
                                       " sender_name => ?,"+
                                       " sender_addr => ?,"+
                                       " sender_protocol => ?,"+
                                       " original_msgid => ?,"+
                                       " correlation => ?,"+
                                       " visibility => ?,"+
                                       " priority => ?,"+
                                       " delay => ?,"+
                                       " expiration=> ?,"+
                                       " relative_msgid => ?,"+
                                       " sequence_deviation => ?,"+
                                       " exception_queue => ?,"+
                                       " payload_type => ?,"+
                                       " raw_user_data => null,"+
                                       " object_user_data => ?,"+
                                       " msgid => ?,"+
                                       " recipients => ?)"+
                                       "; end;");
        }
      }
      else
        enqo_rcp_stmt.clearParameters();
      enq_stmt = enqo_rcp_stmt;
    }
    else
    {
       if(enqo_norcp_stmt == null)
       {
         AQOracleDebug.trace(4,
			       "AQOracleQueue.getEnqObjStmt", 
                               "no recp list - stmt=null");  
         if(aq_sess.is82compatible())
         {
         AQOracleDebug.trace(3, 
                        "AQOracleQueue.getEnqObjStmt", "82 compatible");
           enqo_norcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj_no_recpl("+
                                    " queue_name => ?,"+
                                    " sender_name => ?,"+
                                    " sender_addr => ?,"+
                                    " sender_protocol => ?,"+
                                    " original_msgid => ?,"+
                                    " correlation => ?,"+
                                    " visibility => ?,"+
                                    " priority => ?,"+
                                    " delay => ?,"+
                                    " expiration=> ?,"+
                                    " relative_msgid => ?,"+
                                    " sequence_deviation => ?,"+
                                    " exception_queue => ?,"+
                                    " payload_type => ?,"+
                                    " raw_user_data => null,"+
                                    " object_user_data => ?,"+
                                    " msgid => ?,"+
                                    " signature => ?,"+
                                    " transformation => ?)"+
                                    "; end; ");
         } 
         else
         {
           AQOracleDebug.trace(3, 
                        "AQOracleQueue.getEnqObjStmt", "not 82 compatible");
           enqo_norcp_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj_no_recpl("+
                                    " queue_name => ?,"+
                                    " sender_name => ?,"+
                                    " sender_addr => ?,"+
                                    " sender_protocol => ?,"+
                                    " original_msgid => ?,"+
                                    " correlation => ?,"+
                                    " visibility => ?,"+
                                    " priority => ?,"+
                                    " delay => ?,"+
                                    " expiration=> ?,"+
                                    " relative_msgid => ?,"+
                                    " sequence_deviation => ?,"+
                                    " exception_queue => ?,"+
                                    " payload_type => ?,"+
                                    " raw_user_data => null,"+
                                    " object_user_data => ?,"+
                                    " msgid => ?)"+
                                    "; end; ");
         }
       } else
          enqo_norcp_stmt.clearParameters();
       enq_stmt = enqo_norcp_stmt;
    }
    return enq_stmt;
  }

  OracleCallableStatement getDeqRawStmt(Connection db_conn) 
                                 throws AQException, SQLException
  {
    AQOracleDebug.trace(4,
			"AQOracleQueue.getDeqRawStmt",
			"entry");
    // The statement is prepared once per connection and then reused with cleared parameters.
    // setAQSession and destroyStmt reset it to null.
    if(deq_raw_stmt == null)
    {
      AQOracleDebug.trace(4,
			  "AQOracleQueue.getDeqRawStmt",
			  "stmt=null");  
      if(aq_sess.is82compatible())
      {
        // 24 placeholders before 8.2, 28 with 8.2. The counts must stay in step with the slot
        // numbers bound in dequeue.
        deq_raw_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_dequeue_raw( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?, ?, ?, ?); end; ");
      }
      else
      {
        deq_raw_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_dequeue_raw( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?); end; ");
      }
    } 
    else
      deq_raw_stmt.clearParameters();
    return deq_raw_stmt;
  }

  OracleCallableStatement getDeqObjStmt(Connection db_conn) 
                            throws AQException, SQLException
  {
    AQOracleDebug.trace(4,
			"AQOracleQueue.getDeqObjStmt",
			"entry");
    if(deq_obj_stmt == null)
    {
      AQOracleDebug.trace(4,
			  "AQOracleQueue.getDeqObjStmt",
			  "stmt=null");  
      if(aq_sess.is82compatible())
      {
        // 25 placeholders before 8.2, 29 with 8.2. That is one more than the RAW form because slot
        // 25 holds the object payload.
        deq_obj_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_dequeue_in( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?, ?, ?, ?, ?); end; ");
      }
      else
      {
        deq_obj_stmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqin.aq$_dequeue_in( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
                                                                      " ?, ?, ?, ?, ?); end; ");
      }
    } 
    else
       deq_obj_stmt.clearParameters();
    return deq_obj_stmt;
  }
  
  /**
   * Accepts null and does nothing, so error paths can call it before a statement exists.
   */
  void destroyStmt(OracleCallableStatement stmt) throws AQException
  {
    if(stmt == null) return;
    try
    {
      // The cached field is cleared before close, so a later get*Stmt call prepares a new
      // statement instead of reusing a closed one. Only the six enqueue and dequeue statements can
      // be destroyed here. Any other statement raises error 122.
      if(stmt == enqo_rcp_stmt) enqo_rcp_stmt = null;
      else if(stmt == enqo_norcp_stmt) enqo_norcp_stmt = null;
      else if(stmt == enqr_rcp_stmt) enqr_rcp_stmt = null;
      else if(stmt == enqr_norcp_stmt) enqr_norcp_stmt = null;
      else if(stmt == deq_raw_stmt) deq_raw_stmt = null;
      else if(stmt == deq_obj_stmt) deq_obj_stmt  = null;
      else
      {
        AQOracleDebug.trace(1,
        "AQOracleQueue.destroyStmt", "internal error - stmt not found");
        AQUtil.throwAQEx(122, "stmt not found");
      }
      // A close failure is only traced. The field is already null, so the statement is not reused
      // either way.
      stmt.close();
    }
    catch(SQLException sql_ex)
    {
      AQOracleDebug.traceEx(3,
             "AQOracleQueue.destroystmt"+"error during stmt close", sql_ex);
    }
  }

  // Method to close the prepared statements
  @Override
  public  void close()
  {
   try {
       if (alterq_stmt != null) { alterq_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if (rems_stmt != null) { rems_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if (adds_stmt != null) { adds_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if (alts_stmt != null) { alts_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if (allq_stmt != null) { allq_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(allqo_stmt != null) { allqo_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(alprop_stmt != null) { alprop_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(unscprop_stmt != null) { unscprop_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(enprop_stmt != null) { enprop_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(disprop_stmt != null) { disprop_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(enqr_norcp_stmt != null) { enqr_norcp_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(enqo_rcp_stmt != null) { enqo_rcp_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(enqo_norcp_stmt != null) { enqo_norcp_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(enqr_rcp_stmt != null)  { enqr_rcp_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(deq_raw_stmt != null) { deq_raw_stmt.close(); }
   }catch(Exception ignore){}
   try {
       if(deq_obj_stmt != null) { deq_obj_stmt.close(); }
   }catch(Exception ignore){}
   // After close, any call that needs the session fails with error 184.
   aq_sess = null;
  }

  // Look up (and cache) the destination type of a transformation
  String getTransfxmDest(String  transfxm) {
	int commapos = -1;
	OracleCallableStatement pstmt = null;
	String dest_type = null;
	String src_type = null;
	String transfxm_schema = null;
	String transfxm_name = null;
	Connection db_conn=null;

	// The search starts at index 1, so a dot in the first position is never taken as the schema
	// separator. For example, "HR.T1" gives schema "HR" and name "T1", while "T1" uses the
	// connected user as the schema.
	commapos = transfxm.indexOf(".",1);
  	AQOracleDebug.trace(3,
		"AQOracleQueue.getTransfxmDest", "enter:"+transfxm);
	try {
		if(commapos == -1) {
			db_conn = aq_sess.getDBConnection();
			transfxm_schema = ((OracleConnection) db_conn).getUserName();
			transfxm_name = transfxm;
		} else {
			transfxm_schema = transfxm.substring(0,commapos);	
			transfxm_name = transfxm.substring(commapos+1);	
		}
  		AQOracleDebug.trace(3,
 		  "AQOracleQueue.getTransfxmDest", "schema" + transfxm_schema + 
			" name: "+ transfxm_name);
	        // The cache key keeps the caller's case. The lookup below upper-cases the names, so
	        // "hr.t1" and "HR.T1" are cached as separate entries.
	        dest_type =(String)transTable.get(transfxm_schema + "." + transfxm_name); 
	
        	// A cached destination type is returned without touching the database.
        	if (dest_type !=  null) {
	   		AQOracleDebug.trace(3,
 		  	"AQOracleQueue.getTransfxmDest", "dest_type cached:"+ 
			dest_type);
	   		return dest_type;
       		}

       		db_conn = aq_sess.getDBConnection();

		// The procedure returns the source type in slot 3 and the destination type in slot 4. Only
		// the destination type is used.
		pstmt = (OracleCallableStatement) db_conn.prepareCall("begin dbms_aqjms.aq$_get_trans_type(?, ?, ?, ?); end;");

	 	pstmt.setString(1, transfxm_schema.toUpperCase());
         	pstmt.setString(2, transfxm_name.toUpperCase());
		pstmt.registerOutParameter (3, Types.VARCHAR);
		pstmt.registerOutParameter (4, Types.VARCHAR);
		pstmt.execute();
		src_type = pstmt.getString(3);
		dest_type = pstmt.getString(4);
  		AQOracleDebug.trace(3,
 		  	"AQOracleQueue.getTransfxmDest", "dest_type:"+ dest_type);
  	} catch (SQLException ex) {
		AQOracleDebug.traceEx(3,
                       "AQOracleQueue.getTransfxmDest ex1", ex);
	} catch (AQException ex) {
		AQOracleDebug.traceEx(3,
                       "AQOracleQueue.getTransfxmDest ex2", ex);
	}
	// pstmt may still be null if the failure came before prepareCall; the close attempt ignores
	// that.
	try { pstmt.close();} catch(Exception ignore) {}

        // Only successful lookups are cached, under schema.name as given by the caller.
        if (dest_type !=  null) transTable.put
		(transfxm_schema + "." + transfxm_name, dest_type);
	return dest_type;
  }

  void setTransTable(Hashtable t_list) {
	transTable = t_list;
  }

 @Override
  public boolean isSecure()
  {
    return secure;
  }

  public synchronized AQOracleQueue cloneQueue() throws AQException
  {
    // The clone has no session; callers must attach one with setAQSession before use. The property
    // object is shared with this queue, not copied.
    AQOracleQueue clone_q = new AQOracleQueue((AQOracleSession) null, owner, name, table, property, pload_type, p_data_type,
                                             secure);
    // The transformation cache is copied so the two queues can add entries independently.
    clone_q.setTransTable((Hashtable) transTable.clone());
    clone_q.queue_type = queue_type;

    return clone_q;
  }

  @Override
  public void finalize()
  {
    try {
      // Closing from finalize releases the cached statements if close() was never called; failures
      // are ignored.
      close();
    }catch (Exception e) { }
  }
}
