package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.Topic;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import oracle.jakarta.AQ.AQException;
import oracle.jakarta.AQ.AQOracleDebug;
import oracle.jakarta.AQ.AQOracleQueue;

/**
 * AQjmsDestination class represents an internal representation
 * of a Destination for the AQ JMS. jakarta.jms.Queue and jakarta.jms.Topic
 * are implemented using AQjmsDestination.
 */

public class AQjmsDestination implements Queue, Topic,  Serializable, 
                                     TemporaryQueue, TemporaryTopic
{
    /*
    ** Instance variables
    */

    private int                    type;                // QUEUE or TOPIC
    private String                 owner;
    private String                 name;
    private String                 table;
    private int                    pload_type;          // RAW PAYLOAD or ADT
    private String                 p_data_type;         // ADT payload type
    private AQjmsDestinationProperty
                                   property;
    private Hashtable              dest_properties;
    private Hashtable              trans_list;           
    private boolean                secure;
    private boolean                is_temp;
    private int                    temp_cons = 0;
    
    AQjmsDestination(String owner,
                     String name,
                     int    dest_type,
                     int    payload_type,
                     String adt_type,
                     String table,
                     boolean is_secure)
          throws JMSException
    {
        this.owner = owner;
        this.name  = name;
        this.type  = dest_type;
        // Payload type 2 discards any ADT type name. Every other payload type keeps adt_type.
        if (payload_type == 2)
            this.p_data_type = null;
        else
            this.p_data_type = adt_type;
        this.pload_type = payload_type;
        // Each destination built with this constructor gets its own default property object.
        // isSharded, isMigrating and isJson read it, so it must never be null.
        property  = new AQjmsDestinationProperty();
        this.table   = table;
        trans_list = new Hashtable();
        secure = is_secure;
        is_temp = false;
    }

    AQjmsDestination(String owner,
                     String name,
                     int    dest_type,
                     int    payload_type,
                     String adt_type,
                     AQjmsDestinationProperty 
                            dest_property,
                     String table,
                     boolean is_secure)
          throws JMSException
    {
        this.owner = owner;
        this.name  = name;
        this.type  = dest_type;
        if (payload_type == 2)
            this.p_data_type = null;
        else
            this.p_data_type = adt_type;
        this.pload_type = payload_type;
        // The caller's property object is stored as is and shared. It must not be null, because
        // isSharded, isMigrating and isJson dereference it.
        this.property  = dest_property;
        this.table   = table;
        trans_list = new Hashtable();
        secure = is_secure;
        is_temp = false;
    }

    /**
     * returns the queue name.  
     *
     * @return     queue name
     *
     * @exception jakarta.jms.JMSException 
     *            a generic JMS exception 
     */    

    public String    getQueueName()
        throws JMSException
    {
        // Type 10 marks a queue and 20 marks a topic. For the wrong kind, this returns null after
        // a debug trace instead of throwing.
        if (this.type == 10)
            return this.name;
        AQjmsOracleDebug.println("Type: "+this.type);
        return null;
    }

    /**
     * returns a copy of the topic name.  
     *
     * @return     topic name
     *
     * @exception jakarta.jms.JMSException 
     *            a generic JMS exception 
     */    

    public String getTopicName()
        throws JMSException
    {
        // Returns null, not an exception, when this destination is not a topic.
        if (this.type == 20)
            return this.name;
        AQjmsOracleDebug.println("Type: "+this.type);
        return null;
    }

    String getName()
    {
       return this.name;
    }

    /**
     * gets the queue owner.  
     *
     * @return     queue owner
     *
     * @exception jakarta.jms.JMSException 
     *            a generic JMS exception 
     */    

    public String    getQueueOwner()
      throws JMSException
    {
        return this.owner;
    }

    /**
     * gets the topic owner.  
     *
     * @return     topic owner
     *
     * @exception jakarta.jms.JMSException 
     *            a generic JMS exception 
     */    

    public String    getTopicOwner()
      throws JMSException
    {
        return this.owner;
    }

    String getAdtType()
    {
       return this.p_data_type;
    }

    void setAdtType(String adtType)
    {
       this.p_data_type = adtType;
    }

    int getPloadType()
    {
       return this.pload_type;
    }

    String getQueueTableName()
    {
       return this.table;
    }

    AQjmsDestinationProperty getProperty()
    {
    	return this.property;
    }

    public String getCompleteName()
    {
      String ret = null;
      // A null or empty owner leaves the name unqualified. Otherwise the result is owner.name, for
      // example "SCOTT" and "Q1" give "SCOTT.Q1".
      if (owner == null || owner.equals(""))
        ret = name;
      else
        ret = owner + "." + name;
      return ret;
    }

    public String getCompleteTableName()
    {
      String ret = null;
      if (owner == null || owner.equals(""))
        ret = this.table;
      else
        ret = owner + "." + this.table;
      return ret;
    }

    /**
     * This returns the same qualified form as getCompleteName.
     */
    public String toString()
    {
      String ret = null;
      if (owner == null || owner.equals(""))
        ret = name;
      else
        ret = owner + "." + name;
      return ret;
    }

    /**
    * Start enqueue or dequeue or both on the given queue.
    * Application must have ENQUEUE privilege on the queue to be able to enqueue.
    * and DEQUEUE privilege to be able to dequeue from the queue.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  enqueue
    *          Start enqueuing on the queue.
    * 
    * @param  dequeue
    *          Start dequeuing from the queue.
    * 
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    public void start(Session session,
                      boolean enqueue,
                      boolean dequeue) 
        throws JMSException 
    {
        start(session, enqueue, dequeue, false);
    }

    /**
    * Start enqueue or dequeue or both on the given queue
    * 
    * @param  session
    *             JMS session.
    *
    * @param  enqueue
    *          Start enqueuing on the queue.
    * 
    * @param  dequeue
    *          Start dequeuing from the queue.
    * 
    * @param  is_autonomous
    *          Execute operation in autonomous transaction.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    * @see AQjmsDestination#stop
    */  
    public void start(Session session,
                      boolean enqueue,
                      boolean dequeue, 
                      boolean is_autonomous) 
        throws JMSException 
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           // Each administrative call builds a short-lived AQOracleQueue on the session's
           // connection and closes it afterwards. If the operation throws, close is skipped. The
           // session must be an AQjmsSession, or the cast fails.
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.start(enqueue, dequeue, is_autonomous);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

    /**
    * Stop Enqueue or Dequeue or both on the given queue.
    * Application must have ENQUEUE privilege on the queue to be able to enqueue.
    * and DEQUEUE privilege to be able to dequeue from the queue.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  enqueue
    *          Stop enqueuing on the queue.
    * 
    * @param  dequeue
    *          Stop dequeuing from the queue.
    * 
    * @param  wait
    *          Wait for the enqueue or dequeue to complete.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void stop(Session session,
                     boolean enqueue,
                     boolean dequeue,
                     boolean wait) 
        throws JMSException
    {
        stop(session, enqueue, dequeue, wait, false);
    }

    /**
    * Stop Enqueue or Dequeue or both on the given queue.
    * Application must have ENQUEUE privilege on the queue to be able to enqueue.
    * and DEQUEUE privilege to be able to dequeue from the queue.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  enqueue
    *          Stop enqueuing on the queue.
    * 
    * @param  dequeue
    *          Stop dequeuing from the queue.
    * 
    * @param  wait
    *          Wait for the enqueue or dequeue to complete.
    *
    * @param  is_autonomous
    *          Execute operation in autonomous transaction.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void stop(Session session,
                     boolean enqueue,
                     boolean dequeue,
                     boolean wait,
                     boolean is_autonomous) 
        throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.stop(enqueue, dequeue, wait, is_autonomous);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

    
    /**
    * Alter queue properties, retention, comment and maximum retries.
    * Application must have ALL privilege on the queue to be able to enqueue.
    * and DEQUEUE privilege to be able to dequeue from the queue.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destinationProperty
    *          New destination properties.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    public void alter(Session session,
                      AQjmsDestinationProperty destinationProperty)
      throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.alterQueue(destinationProperty);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

        
    /**
    * Remove the queue from the database.
    * Application must have ALL privilege on the queue to be able to drop it.
    * 
    * @param  session
    *             JMS session.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void drop(Session session) throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           // The consumer exception listener is removed only after the drop succeeds, using the
           // same qualified name as getCompleteName.
           aq_queue.drop();
           aq_queue.close();

          // Remove destination from the list of exception listeners in session.
          ((AQjmsSession)session).disableConsumerExceptionListenerForQ(getCompleteName());
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }
  
    /**
    * Schedule propagation so messages in the queue are
    * propagated to the destination queue/topic.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to schedule propagation on the queue.
    * Schedule by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    * @param  destination
    *             Name of the database link/remote database name.
    * @param  startTime
    *             Java.util.Date to define start time of the scheduled
    *             propagation
    * @param  duration
    *             Java.lang.Double to define the duration of the propagation window
    * @param  next_time
    *             String db containing time to determine start of the scheduled propagation
    *             window in seconds
    * @param  latency
    *             Java.lang.Double to define the time in seconds will AQ try to propagate a 
    *             message if propagation fails due to error.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  

    public void schedulePropagation(Session session,
                                    String destination,
                                    Date   startTime,
                                    Double duration,
                                    String next_time,
                                    Double latency)
      throws JMSException
    {
        // Passing null for the destination queue schedules by database link alone.
        schedulePropagation(session, destination, null, startTime, 
                      duration, next_time, latency);
    }

  
    /**
    * Schedule propagation so messages in the queue are
    * propagated to the destination queue/topic.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to schedule propagation on the queue.
    * Schedule by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    * @param  destination
    *             Name of the database link/remote database name.
    * @param  destination_queue
    *             Name of the destination JMS queue/topic 
    * @param  startTime
    *             Java.util.Date to define start time of the scheduled
    *             propagation
    * @param  duration
    *             Java.lang.Double to define the duration of the propagation window
    * @param  next_time
    *             String db containing time to determine start of the scheduled propagation
    *             window in seconds
    * @param  latency
    *             Java.lang.Double to define the time in seconds will AQ try to propagate a 
    *             message if propagation fails due to error.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  

    public void schedulePropagation(Session session,
                                    String destination,
                                    String destination_queue,
                                    Date   startTime,
                                    Double duration,
                                    String next_time,
                                    Double latency) throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.schedulePropagation(destination, destination_queue, startTime, 
                                        duration, next_time, latency);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }
      
    /**
    * Unschedule propagation so messages in the queue are
    * no longer propagated to the destination queue/topic.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to unschedule propagation from the queue.
    * Unschedule by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destination
    *             Name of the database link/remote database name.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void unschedulePropagation(Session session,
                                      String destination)
      throws JMSException
    {
        unschedulePropagation(session, destination, null);
    }

    /**
    * Unschedule propagation so messages in the queue are
    * no longer propagated to the destination queue/topic.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to unschedule propagation from the queue.
    * Unschedule by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destination
    *             Name of the database link/remote database name.
    *
    * @param  destination_queue
    *             Name of the destination JMS queue/topic
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void unschedulePropagation(Session session,
                                  String  destination,
                                  String destination_queue)
      throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.unschedulePropagation(destination, destination_queue);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

      
    /**
    * Alter propagation schedule so messages in the queue are
    * propagated through new schedule to the destination queue.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to alter propagation schedule.
    * Alter by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    * @param  destination
    *             Name of the database link/remote database name.
    * @param  duration
    *             Java.lang.Double to define the duration of the propagation window
    *             or null if closed propagation window
    * @param  next_time
    *             String db containing time to determine start of the scheduled propagation
    *             window in seconds
    * @param  latency
    *             Java.lang.Double to define the time in seconds will AQ try to propagate a 
    *             message if propagation fails due to error.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void alterPropagationSchedule(Session session,
                                     String destination,
                                     Double   duration,
                                     String next_time,
                                     Double latency)
      throws JMSException
    {
        alterPropagationSchedule(session, destination, null, duration, next_time,
                           latency);
    }

    /**
    * Alter propagation schedule so messages in the queue are
    * propagated through new schedule to the destination queue.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to alter propagation schedule.
    * Alter by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    * @param  destination
    *             Name of the database link/remote database name.
    * @param  destination_queue
    *             Name of the destination JMS queue/topic
    * @param  duration
    *             Java.lang.Double to define the duration of the propagation window
    *             or null if closed propagation window
    * @param  next_time
    *             String db containing time to determine start of the scheduled propagation
    *             window in seconds
    * @param  latency
    *             Java.lang.Double to define the time in seconds will AQ try to propagate a 
    *             message if propagation fails due to error.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void alterPropagationSchedule(Session session,
                                     String destination,
                                         String destination_queue,
                                         Double   duration,
                                         String next_time,
                                         Double latency)
      throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.alterPropagationSchedule(destination, destination_queue, duration, 
                                        next_time, latency);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

      
    /**
    * Enable propagation schedule so messages in the queue are
    * propagated through new schedule to the destination queue.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to enable propagation schedule.
    * Enable by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destination
    *             Name of the database link/remote database name.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void enablePropagationSchedule(Session session,
                                          String destination)
       throws JMSException
    {
        enablePropagationSchedule(session, destination, null);
    }

    /**
    * Enable propagation schedule so messages in the queue are
    * propagated through new schedule to the destination queue.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able to enable propagation schedule.
    * Enable by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destination
    *             Name of the database link/remote database name.
    *
    * @param  destination_queue
    *             Name of the destination JMS queue/topic
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void enablePropagationSchedule(Session session,
                                          String destination,
                                          String destination_queue)
       throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.enablePropagationSchedule(destination, destination_queue);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

    /**
    * Disable propagation schedule so messages in the queue are
    * no longer propagated to the destination queue.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able disable propagation schedule.
    * Disable by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destination
    *             Name of the database link/remote database name.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void disablePropagationSchedule(Session session,
                                           String destination)
       throws JMSException
    {
        disablePropagationSchedule(session, destination, null);   
    }

    /**
    * Disable propagation schedule so messages in the queue are
    * no longer propagated to the destination queue.
    * Application must have ALL privilege on the queue, destination and
    * DB_LINK to be able disable propagation schedule.
    * Disable by specifying the destination queue name or db link in destination.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  destination
    *             Name of the database link/remote database name.
    *
    * @param  destination_queue
    *             Name of the destination JMS queue/topic
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void disablePropagationSchedule(Session session,
                                           String destination,
                                           String destination_queue)
       throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.disablePropagationSchedule(destination, destination_queue);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }

    /**
    * Grant JMS queue privilege on the specified queue.
    * Caller must have ALL WITH GRANT privilege on the queue to grant privileges
    * on the queue.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  privilege
    *             Privilege can be any of the following
    *             1. ALL_JMS_QUEUES - ENQUEUE and DEQUEUE on any JMS Queue in ANY Queue table.
    *             2. ALL - ENQUEUE, DEQUEUE and ALL on the queue.
    *             3. ENQUEUE - privilege to enqueue to the queue.
    *             4. DEQUEUE - privilege to dequeue from the queue.
    *             5. ALL WITH GRANT - Same as ALL with ability to grant queue 
    *                                 privilege of the queue to another user.
    *             6. ENQUEUE WITH GRANT - Same as ENQUEUE with ability to grant ENQUEUE privilege
    *                                     on the queue to another user.
    *             7. DEQUEUE WITH GRANT - Same as DEQUEUE with ability to grant DEQUEUE privilege
    *                                     on the queue to another user.
    *
    * @param  grantee
    *          name of the user to be granted queue privilege.
    *
    * @param  grant_option
    *          whether the grantee may grant the privilege to other users.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void grantQueuePrivilege(Session session,
                    String privilege,
                    String grantee,
                    boolean grant_option)
        throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.grantQueuePrivilege(privilege, grantee, grant_option);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }
  
    /**
    * Grant JMS topic privilege on the specified topic.
    * Caller must have ALL WITH GRANT privilege on the topic to grant privileges
    * on the topic.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  privilege
    *             Privilege can be any of the following
    *             1. ALL_JMS_TOPICS - ENQUEUE and DEQUEUE on any JMS Topic in ANY Queue table.
    *             2. ALL - ENQUEUE, DEQUEUE and ALL on the topic.
    *             3. ENQUEUE - privilege to publish to the topic.
    *             4. DEQUEUE - privilege to subscribe from the topic.
    *             5. ALL WITH GRANT - Same as ALL with ability to grant topic 
    *                                 privilege on the topic to another user.
    *             6. ENQUEUE_WITH GRANT - Same as ENQUEUE with ability to grant ENQUEUE privilege
    *                                     on the topic to another user.
    *             7. DEQUEUE WITH GRANT - Same as DEQUEUE with ability to grant DEQUEUE privilege
    *                                     on the topic to another user.
    *
    * @param  grantee
    *          name of the user to be granted topic privilege.
    *
    * @param  grant_option
    *          whether the grantee may grant the privilege to other users.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void grantTopicPrivilege(
              Session session,
              String privilege,
              String grantee,
              boolean grant_option)
        throws JMSException
    {
        // Topic privileges use the same queue-privilege call, because both kinds of destination
        // are backed by an AQ queue.
        grantQueuePrivilege(session, privilege, grantee, grant_option);
    }
  
    /**
    * Revokes queue privilege on the queue.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  privilege
    *             Privilege can be any of the following
    *             1. ALL_JMS_QUEUES - ENQUEUE and DEQUEUE on any JMS Queue in ANY Queue table.
    *             2. ALL - ENQUEUE, DEQUEUE and ALL on the topic.
    *             3. ENQUEUE - privilege to publish to the topic.
    *             4. DEQUEUE - privilege to subscribe from the topic.
    *             5. ALL WITH GRANT - privilege will be revoked. Caller should use 
    *                 ALL to revoke all privileges.
    *             6. ENQUEUE_WITH GRANT - Privilege will be revoked. Caller should
    *                 use ENQUEUE to revoke ENQUEUE privilege on the topic.
    *             7. DEQUEUE WITH GRANT - Privilege will be revoked. Caller should
    *                 use DEQUEUE to revoke DEQUEUE privilege on the topic.
    *
    * @param  grantee
    *          name of the user whose queue privilege is revoked.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */
    
    public void revokeQueuePrivilege(Session session,
                                     String privilege,
                     String grantee)
        throws JMSException
    {
        AQOracleQueue  aq_queue = null;
        try
        {
           aq_queue = new AQOracleQueue((AQjmsSession) session, this.owner, 
                                        this.name, this.table, this.property,
                                        this.pload_type, p_data_type,
                                        this.secure);
           aq_queue.revokeQueuePrivilege(privilege, grantee);
           aq_queue.close();
        }
        catch (AQException aq_ex)
        {
            throw new AQjmsException(aq_ex);
        }
    }
  
    /**
    * Revokes topic privilege on the topic.
    * 
    * @param  session
    *             JMS session.
    *
    * @param  privilege
    *             Privilege can be any of the following
    *             1. ALL - ENQUEUE, DEQUEUE and ALL on the topic.
    *             2. ENQUEUE - privilege to publish to the topic.
    *             3. DEQUEUE - privilege to subscribe from the topic.
    *
    * @param  grantee
    *          name of the user whose topic privilege is revoked.
    *
    * @exception jakarta.jms.JMSException if unsuccessful
    */  
    
    public void revokeTopicPrivilege(Session session,
                     String privilege,
                     String grantee)
        throws JMSException
    {
        // Revoking on a topic uses the same queue call.
        revokeQueuePrivilege(session, privilege, grantee);
    }


    boolean isQueue()
    {
        return (this.type == 10);
    }

    boolean isTopic()
    {
        return (this.type == 20);
    }

    public boolean isSecure()
    {
        return secure;
    }

    Hashtable getTransTable()
    {
      return trans_list;
    }

    void setTransTable(Hashtable t_list)
    {
      trans_list = t_list;
    }

    /**
     * The clone copies identity, payload and security settings and a shallow copy of the
     * transaction table. It shares this destination's property object, and the
     * clone is never temporary.
     */
    public AQjmsDestination cloneDestination() throws JMSException
    {
      AQjmsDestination  c_dest = null;

      c_dest = new AQjmsDestination(owner, name, type, pload_type, p_data_type,
      property, table, secure);
      c_dest.setTransTable((Hashtable)trans_list.clone());
      return c_dest;
    }

    boolean isTemp()
    {
      return is_temp;
    }

    void makeTemp()
    {
      is_temp = true;
    }

    /**
     * Only temporary destinations do anything here. Deleting one fails with error 241 while
     * consumers are still counted on it, and otherwise hands the destination to
     * AQjmsConnection.findCloseTemp.
     */
    public void delete() throws JMSException
    {
      if (is_temp)
      {
        if (temp_cons > 0)
          AQjmsError.throwEx(241);

        AQjmsConnection.findCloseTemp(this);
      }

    }

    /**
     * The count is kept only for temporary destinations and guards delete(). Every call here must
     * be matched by removeConsForTempDest, or delete keeps failing.
     */
    synchronized void addConsForTempDest()
    {
      if (is_temp)
        temp_cons++;
    }
    
    synchronized void removeConsForTempDest()
    {
      if (is_temp)
        temp_cons--;
    }
    
    final boolean isSharded()
    {
    	return property.isSharded();
    	
    }
    
    final boolean isMigrating()
    {
    	return property.isMigrating();
    	
    }

    final boolean isJson()
    {
    	return property.isJson();
    	
    }

    public  synchronized AQjmsDestinationStats queryStats(AQjmsSession session)
    throws JMSException
    {
    	// Mode 3 is the default statistics source.
    	return queryStats(session, 3);
    }

    /**
     * Statistics are available only for queues, and a topic raises error 107. The modes are: 1 for
     * the gv$ counters, 2 for the sharded estimate, 3 for the queue-table and log join, 4 for
     * exact sharded counts, and 5 for the AQ$ view. Any other value falls back to mode 1.
     */
    public  synchronized AQjmsDestinationStats queryStats(AQjmsSession session, int mode)
    throws JMSException
    {
    	
    	if(this.type == 20)
    	{
    		AQjmsError.throwEx(107, "queryStats on TOPIC");
    	}
    	switch(mode)
    	{
    		case 1:
    			return queryGVStats(session);

    		case 2:
    			return queryApproxProc(session);
    			
    		case 3:
    			return queryAQView(session);

    		case 4:
    			return queryApproxExactProc(session);

    		case 5:
    			return queryAQViewFull(session);

    			default:
    				return queryGVStats(session);
    	}
    }
	
    private synchronized AQjmsDestinationStats queryAQView(AQjmsSession session)
	    throws JMSException
	{
		
		Connection db_conn =        null;
		PreparedStatement qStat_stmt  = null;
		ResultSet         rSet        = null;
		String            statQuery   = null;
		AQjmsDestinationStats qStatsNow   = null;
		long              enqCnt      = 0;
		long              deqCnt      = 0; 
		long              expCnt      = 0;
		long 			  cnt 		  = 0;
		// The result is reported as mode 3.
		int mode                      = 3;
		// MAX_FLAG_NOW is the modulus in the flags decode, and changing it shifts which remainder
		// maps to which state. MAX_FLAG_19C is declared but never read.
		final int MAX_FLAG = 7;
		final int MAX_FLAG_19C = 6;
		int MAX_FLAG_NOW = MAX_FLAG;
		try 
		{
			db_conn  = session.getDBConnection();
		
			// Classify each message by queue state and dequeue log flags, then count per state
		    statQuery = " select count(*), MSG_STATE from ( "
		                                 + " SELECT  decode(qt.state, 3, 'EXPIRED', "
		                                + "   decode(mod(qt_l.flags " + " - 1 " + ","
		                                 + MAX_FLAG_NOW +"), 0, 'PROCESSED', " + "                                  "
		                                + " 1, 'UNDELIVERABLE', " + "                                  "
		                                + " 2, 'PROCESSED', " + "                                  "
		                                 + " 3, 'PROCESSED', " + "                                  "
		                                 + " 4, 'ROLBACKREADY', " + "                                  "
		                                + " 5, 'RETRYEXPIRED', " + "                                 "
		                                + " -1, 'READY',"+ "        decode(qt.state, 0, 'READY','UNDELIVERABLE'))"+
		                                 ") MSG_STATE FROM " + owner + "."
		                                 + name + " qt , " + owner + ".AQ$_"
		                                + name + "_L qt_l "
		                          +" WHERE qt.msgid = qt_l.msgid(+))"
		                          +" qv group by MSG_STATE";
		
		    // The statement is prepared fresh on every call and closed in finally, so this null
		    // check always succeeds.
		    if (qStat_stmt == null)            
		      qStat_stmt = db_conn.prepareStatement(statQuery);
		
		    // Two attempts at most. Only ORA-08103 on the first attempt is retried, and any other
		    // SQLException, or a second failure, goes to the outer catch.
		    int reattempt = 0;
		    boolean done = false;
		    
		    // ORA-08103 (object no longer exists) is retried once
		    while(reattempt < 2 && !done)
		    {
		    	try
		    	{
		    		synchronized(session)
		    		{
		    			rSet = qStat_stmt.executeQuery();
		    			done = true;
		    		}
		    	}
		    	catch(SQLException ex)
		    	{
		    		AQjmsException exc = new AQjmsException(ex);
		    		if(exc.getErrorNumber() == 8103 && reattempt == 0)
		    		{
		    			reattempt++;
		    			continue;
		    		}
		    		else throw ex;
		    	}
		    }
		    
		    // Every state except UNDELIVERABLE adds to enqCnt. Both EXPIRED and RETRYEXPIRED also
		    // add to expCnt. UNDELIVERABLE rows are ignored entirely.
		    while (rSet != null && rSet.next())
		    {
		              cnt              = rSet.getLong(1);
		              String msgState = rSet.getString(2);
		              if(msgState.equalsIgnoreCase("PROCESSED"))
		              {
		            	  enqCnt+= cnt;
		            	  // deqCnt is assigned rather than accumulated, so if several groups
		            	  // reported PROCESSED only the last count would remain. The query groups
		            	  // by MSG_STATE, so at most one PROCESSED row arrives.
		            	  deqCnt = cnt;
		              }
		              else if(msgState.equalsIgnoreCase("READY"))
		              {
				    enqCnt += cnt;
		              }
		                    
		              else if(msgState.equalsIgnoreCase("ROLBACKREADY"))
		              {
		            	  enqCnt += cnt;
		              }
		              else if(msgState.equalsIgnoreCase("RETRYEXPIRED"))
		              {
				enqCnt+= cnt;
				expCnt+= cnt;
		              }
		              else if(msgState.equalsIgnoreCase("EXPIRED"))
		              {
		            	  enqCnt+= cnt;
				      	  expCnt+= cnt;
		              }
		    }   
		    qStatsNow = new AQjmsDestinationStats(
		    name,  owner,type,  enqCnt,  deqCnt,  expCnt, mode);
		} 
		catch (SQLException e) 
		{
			AQjmsException aqjmsException = new AQjmsException(e);
		   AQOracleDebug.traceEx(3,
		      "AQjmsDestination.queryAQView", e);
		   throw(aqjmsException);
		} 
		finally
		{
		    if (rSet != null){try{rSet.close();}catch(Exception e){}}
		    if (qStat_stmt != null){try{qStat_stmt.close();}catch(Exception e) {}}
		}
		return qStatsNow;
	}
    
    private synchronized AQjmsDestinationStats queryAQViewFull(AQjmsSession session)
    throws JMSException
{
    
    Connection db_conn =        null;
    PreparedStatement qStat_stmt  = null;
    ResultSet         rSet        = null;
    String            statQuery   = null;
    AQjmsDestinationStats qStatsNow   = null;
    long              enqCnt      = 0;
    long              deqCnt      = 0; 
    long              expCnt      = 0;
    long 			  cnt 		  = 0;
    // This method reports its result as mode 3, the same as queryAQView.
    int mode                      = 3;
    
    try 
    {
    	db_conn  = session.getDBConnection();
    	// Mode 5 reads the AQ$<NAME> view and applies the same state-to-count rules as mode 3.
    	// Identifiers are upper-cased, so a quoted mixed-case queue name would not be found.
    	statQuery = "SELECT COUNT(*), MSG_STATE FROM " + this.owner.toUpperCase() + ".AQ$" + this.name.toUpperCase() + " group by MSG_STATE";
    	
    	if (qStat_stmt == null)            
    		qStat_stmt = db_conn.prepareStatement(statQuery);
    	
    	synchronized(session)
    	{
    		rSet = qStat_stmt.executeQuery();
    	}
    	
    	while (rSet != null && rSet.next())
    	{
    		cnt              = rSet.getLong(1);
    		String msgState = rSet.getString(2);
    		if(msgState.equalsIgnoreCase("PROCESSED"))
    		{
    			enqCnt+= cnt;
    			  deqCnt = cnt;
    		}
    		else 
    			if(msgState.equalsIgnoreCase("READY"))
    		{
    			enqCnt += cnt;
    		}
    		else
    			if(msgState.equalsIgnoreCase("ROLBACKREADY"))
    		{
    			enqCnt += cnt;
    		}
    		else
    			if(msgState.equalsIgnoreCase("RETRYEXPIRED"))
    		{
       			enqCnt+= cnt;
    			expCnt+= cnt;
    		}
    		else
    			if(msgState.equalsIgnoreCase("EXPIRED"))
    		{
    			enqCnt+= cnt;
    			expCnt+= cnt;
    		}
    		
    	}   
    	
    	qStatsNow = new AQjmsDestinationStats(this.name,  this.owner,this.type,  enqCnt,  deqCnt,  expCnt, mode);
    } 
    catch (SQLException e) 
    {
    	AQjmsException aqjmsException = new AQjmsException(e);
    	AQOracleDebug.traceEx(3,
    			"AQjmsDestination.queryAQViewFull", e);
    	
    	throw(aqjmsException);
    } 
    finally
    {
    	if (rSet != null){try{rSet.close();}catch(Exception e){}}
    	if (qStat_stmt != null){try{qStat_stmt.close();}catch(Exception e) {}}
    }
    return qStatsNow;
}

    private synchronized AQjmsDestinationStats queryGVStats(AQjmsSession session)
	    throws JMSException
	{
	    
	    Connection db_conn =        null;
	    PreparedStatement qStat_stmt  = null;
	    ResultSet         rSet        = null;
	    String            statQuery   = null;
	    AQjmsDestinationStats qStatsNow   = null;
	    long              enqCnt      = 0;
	    long              deqCnt      = 0; 
	    long              expCnt      = 0;
	    int mode                      = 1;
	    
	    try 
	    {
	    	db_conn  = session.getDBConnection();
	    	// Mode 1 sums the cumulative counters from gv$persistent_queues across instances.
	    	// Owner and name are upper-cased and bound, not concatenated.
	    	statQuery = "select sum(enqueued_msgs), sum(dequeued_msgs), sum(MSGS_MADE_EXPIRED), queue_name "
	    			+ " from gv$persistent_queues where QUEUE_SCHEMA = :1 and "
	    			+ " queue_name = :2 group by queue_name";
	    	
	    	if (qStat_stmt == null)            
	    		qStat_stmt = db_conn.prepareStatement(statQuery);
	    	
	    	qStat_stmt.setString(1, this.owner.toUpperCase());
	    	qStat_stmt.setString(2, this.name.toUpperCase());
	    	synchronized(session)
	    	{
	    		
	    		rSet = qStat_stmt.executeQuery();
	    	}
	    	// No row means the view holds no entry for this queue yet. This is raised as error
	    	// 1403 with guidance to retry after the next send or receive.
	    	if(rSet!=null && rSet.next())
	    	{
	    		  enqCnt       = rSet.getLong(1);
		          deqCnt       = rSet.getLong(2);
		          expCnt       = rSet.getLong(3);
		          qStatsNow = new AQjmsDestinationStats(
		        		    this.name,  this.owner,this.type,  enqCnt,  deqCnt,  expCnt, mode);
	    	}
	    	else
	    	{
	    		AQjmsException aqjmsException = new AQjmsException("Queue statistics cannot be calculated until next publish or receive operation.", 1403);
			   throw(aqjmsException);
	    	}
	    } 
	    catch (SQLException e) 
	    {
	       String eMessage;
	       AQjmsException aqjmsException = null;
	       int    errorCode;
	       errorCode = e.getErrorCode();
	       // ORA-00942 means gv$persistent_queues is not visible to the user, so the message
	       // points to SELECT_CATALOG_ROLE.
	       if (errorCode == 942)
	       {
	          eMessage = "Grant SELECT_CATALOG_ROLE to " + owner;
	          aqjmsException = new AQjmsException(eMessage, e);
	          AQOracleDebug.traceEx(3,
	             "AQjmsDestination.getDepth: " + eMessage, e);
	       }
	       else
	       {
	          aqjmsException = new AQjmsException(e);
	          AQOracleDebug.traceEx(3,
	             "AQjmsDestination.getDepth", e);
	       }
	       throw(aqjmsException);
	    } 
	    finally
	    {
	      if (rSet != null){try{rSet.close();}catch(Exception e){}}
	      if (qStat_stmt != null){try{qStat_stmt.close();}catch(Exception e) {}}
	    }
	 return qStatsNow;
	}
	
	private synchronized AQjmsDestinationStats queryApproxExactProc(AQjmsSession session)
	    throws JMSException
	{
	    // Mode 4 sums exact row counts over every partition: dequeue-log rows whose flags match
	    // each partition's rowmarker give deq_count, and every row of each queue partition gives
	    // enq_count. Cost grows with the number of partitions, because each one is counted with
	    // its own dynamic cursor.
	    String queryStat = "Declare   qschm     varchar2(120); "
	    + "  qname     varchar2(120); "
	    + " enq_count   number(10); "     
	    + "deq_count number(10); "
	    + "  subshrows number; "
	    + " partnum number; "
	    + " partname varchar2(50); "
	    + " dqflag number; "
	    + " qtid number; "
	    + " q_cursor  integer ; "
	    + " q_cursor2 integer ; "
	    + "sqlstmt varchar2(500); "
	    + "sqlstmt2 varchar2(500); "
	    + "qdummy   integer ;"
	    + "begin  "
	    + "qschm := ?;  "
	    + " qname := ?;  "
	    + " select TABLE_OBJNO into qtid from system.aq$_queues where name = qname; "
	    + "deq_count := 0;  "
	    + " sqlstmt := 'select distinct partition#, partname, rowmarker from sys.aq$_dequeue_log_partition_map lm " 
	    + 				"where queue = ' || qtid || ' and SUBSHARD <> -1 order by partition#';  "
	    + " q_cursor := dbms_sql.open_cursor ; "
	    + " dbms_sql.parse(q_cursor, sqlstmt, dbms_sql.v7) ; "  
	    + "dbms_sql.define_column(q_cursor, 1, partnum); "   
	    + " dbms_sql.define_column(q_cursor, 2, partname, 50); "
	    + " dbms_sql.define_column(q_cursor, 3, dqflag); "
	    + " qdummy := dbms_sql.execute (q_cursor); "
	    + " LOOP "
	      + "   if (dbms_sql.fetch_rows(q_cursor) = 0) then exit; "
	    + "   end if; "
	    + "   dbms_sql.column_value(q_cursor, 1, partnum); "
	    + "   dbms_sql.column_value(q_cursor, 2, partname); "
	    + "   dbms_sql.column_value(q_cursor, 3, dqflag); "
	    + "   sqlstmt2 := 'select count(*) from ' || qschm || '.AQ$_' || qname || '_L partition (' ||  partname || ')' ||' where " 
	    + 				  "flags = ' || dqflag; "
	    + "   q_cursor2 := dbms_sql.open_cursor ; "
	    + "   dbms_sql.parse(q_cursor2, sqlstmt2, dbms_sql.v7) ; "  
	    + "    dbms_sql.define_column(q_cursor2, 1, subshrows); "
	    + "   qdummy := dbms_sql.execute (q_cursor2); "
	    + "   LOOP "
	    + "     if (dbms_sql.fetch_rows(q_cursor2) = 0) then exit; "
	    + "     end if; "
	    + "    dbms_sql.column_value(q_cursor2, 1, subshrows); "
	    + "    deq_count := deq_count + subshrows; "
	    + "   END LOOP; "
	    + "  dbms_sql.close_cursor(q_cursor2); "
	    + " END LOOP; "
	    + "dbms_sql.close_cursor(q_cursor); "
	    + " enq_count := 0; "
	    + " sqlstmt := 'select distinct partition#, partname from sys.aq$_queue_partition_map " 
	    + 			   "where queue = ' || qtid  || ' and shard <> -1'; "
	    + " q_cursor := dbms_sql.open_cursor ; " 
	    + " dbms_sql.parse(q_cursor, sqlstmt, dbms_sql.v7) ; " 
	    + " dbms_sql.define_column(q_cursor, 1, partnum); "
	    + " dbms_sql.define_column(q_cursor, 2, partname, 50); "
	    + "qdummy := dbms_sql.execute (q_cursor); "
	    + " LOOP "
	    + "  if (dbms_sql.fetch_rows(q_cursor) = 0) then exit; "
	    + "   end if; "
	    + "   dbms_sql.column_value(q_cursor, 1, partnum); "
	    + "   dbms_sql.column_value(q_cursor, 2, partname); "
	    + "   sqlstmt2 := 'select count(*) from ' || qschm || '.' || qname || ' partition (' || partname || ')'; "
	    + "  q_cursor2 := dbms_sql.open_cursor ; "
	    + "  dbms_sql.parse(q_cursor2, sqlstmt2, dbms_sql.v7) ; "
	    + "  dbms_sql.define_column(q_cursor2, 1, subshrows); "
	    + " qdummy := dbms_sql.execute (q_cursor2); "
	    + "  LOOP "
	    + "    if (dbms_sql.fetch_rows(q_cursor2) = 0) then exit; "
	    + "   end if; "
	    + "   dbms_sql.column_value(q_cursor2, 1, subshrows); "
	    + "    enq_count := enq_count + subshrows; "
	    + "  END LOOP; "
	    + "  dbms_sql.close_cursor(q_cursor2); "
	    + " END LOOP; "
	    + " dbms_sql.close_cursor(q_cursor); "
	    + "? := enq_count; "
	    + "  ? := deq_count; "
	    + "end; ";
	    CallableStatement qryStmt = null;
	    Connection        db_conn = null;
	    AQjmsDestinationStats qStatsNow = null;
	    int mode                      = 2;
	    try
	    {
	       db_conn = session.getDBConnection();
	       qryStmt    = db_conn.prepareCall(queryStat);
		   qryStmt.setString(1, this.owner.toUpperCase());
		   qryStmt.setString(2, this.name.toUpperCase());
		   qryStmt.registerOutParameter(3, java.sql.Types.BIGINT);
		   qryStmt.registerOutParameter(4, java.sql.Types.BIGINT);
		   synchronized(session)
    		{
		   		 qryStmt.execute();
    		}
	       long enqCnt      = qryStmt.getLong(3);
	       long deqCnt      = qryStmt.getLong(4);
	      qStatsNow = new AQjmsDestinationStats(this.name, this.owner,this.type, enqCnt, deqCnt, mode);
	    }
	    catch(SQLException e)
	    {
	      String eMessage;
	      AQjmsException aqjmsException = null;
	      int    errorCode;
	      errorCode = e.getErrorCode();
	      if (errorCode == 942)
	      {
	         eMessage = "Grant select on system.aq$_queues, " +
	                    "sys.aq$_dequeue_log_partition_map and " +
	                    "sys.aq$_queue_partition_map to " + owner;
	         aqjmsException = new AQjmsException(eMessage, e);
	         AQOracleDebug.traceEx(3,
	            "AQjmsDestination.getDepth: " + eMessage, e);
	      }
	      else
	      {
	         aqjmsException = new AQjmsException(e);
	         AQOracleDebug.traceEx(3,
	            "AQjmsDestination.getDepth", e);
	      }
	      throw(aqjmsException);
	    }
	    finally
	    {
	      if (qryStmt != null){try{qryStmt.close();}catch(Exception e) {}}
	    }
	return qStatsNow;
	}
	
	
	
	// Approximates queue depth per shard and priority from the partition maps and subshard size
	private synchronized AQjmsDestinationStats queryApproxProc(AQjmsSession session)
	    throws JMSException
	{
		// Mode 2 estimates counts for each (shard, priority) pair. Every mapped subshard except
		// the highest is assumed to hold exactly SUBSHARD_SIZE messages, and only the highest is
		// counted row by row. For example, with SUBSHARD_SIZE 1000, 3 mapped subshards and 420
		// rows in the last one, enq_count grows by 2*1000 + 420 = 2420.
		String queryStat  =	 "Declare TYPE shard_info IS RECORD \n" 
		+ "(q_nummapped_subsh number,\n"
		+ " q_maxmapped_subsh number,\n"
		+ " qpartname varchar2(128),\n"
		+ " qunbound_idx number, \n"
		+ " lwm_subsh number, \n"
		+ " dqlog_nummapped_subsh number, \n"
		+ " dqlog_maxmapped_subsh number,\n"
		+ " dqpartname varchar2(128),\n"
		+ " dqunbound_idx number,\n"
		+ " dqflag number); \n"
		+ " TYPE shard_arr IS TABLE OF shard_info INDEX BY VARCHAR2(32);\n"
		+ "qschm  varchar2(120); \n"
		+ "qname  varchar2(120); \n"
		+ "enq_count number; \n"
		+ "deq_count number; \n"
		+ "shrd     shard_arr; \n"
		+ "shrdelem shard_info; \n"
		+ "q_cursor          integer; \n"
		+ "sqlstmt varchar2(1024); \n"
		+ "qdummy            integer; \n"
		+ "qid        number; \n"
		+ "qtid       number; \n"
		+ "ismulti    number; \n"
		+ "subshardSz number; \n"
		+ "shrdid     number; \n"
		+ "priority   number; \n"
		+ "subshrdid  number; \n"
		+ "subid      number; \n"
		+ "lwm        number; \n"
		+ "SUBSHROWS  number; \n"
		+ "qpartname varchar2(128); \n"
		+ "qUNBOUND_IDX number; \n"
		+ "dqpartname varchar2(128); \n"
		+ "dqflag number; \n"
		+ "dqUNBOUND_IDX number; \n"
		+ "itr varchar2(32); \n"
		+ "multiplyFactor number; \n"
		+ "strtDqSn number; \n"
		+ "endDqSn number; \n"
		+ "mcon_error   exception; \n"
		+ "pragma exception_init (mcon_error, -25257); \n"
		+ " begin \n"
		+ "qschm := ?; \n"
		+ "qname := ?;"
		+ "enq_count := 0;\n"
		+ "deq_count := 0;\n"
		+ "select o.object_id, decode(qt.RECIPIENTS, 'SINGLE', 0, 1) into qtid, ismulti \n"
		+ " from user_objects o, user_queue_tables qt\n"
		+ " where o.OBJECT_NAME=qname and o.OBJECT_TYPE='TABLE' and o.OBJECT_NAME = qt.QUEUE_TABLE; \n"
		+ " if ismulti = 1 then \n"
		+ "   raise mcon_error; \n"
		+ " else \n"
		+ "  subid := 0; \n"
		+ " end if; \n"
		+ "select qid into qid from user_queues where name=qname; \n"
		+ " dbms_aqadm.get_queue_parameter(qname, 'SUBSHARD_SIZE', subshardSz); \n"
		+ " sqlstmt := \n"
		+ "'select q.priority, q.shard, q.subshard, q.partname, q.unbound_idx, dq.partname, dq.rowmarker, dq.unbound_idx \n"
		+ " from sys.aq$_queue_partition_map q, sys.aq$_dequeue_log_partition_map dq \n"
		+ " where q.queue = dq.queue(+) and q.partition# = dq.queue_part#(+) and q.subshard = dq.subshard(+) "
		+ " and q.queue = '|| qtid ||' and q.shard <> -1 and  (dq.subscriber_id = '|| subid ||' or dq.subscriber_id is null)';\n"
		+ "q_cursor := dbms_sql.open_cursor ; \n"
		+ "dbms_sql.parse(q_cursor, sqlstmt, dbms_sql.v7) ; \n"
		+ "dbms_sql.define_column(q_cursor, 1, priority); \n"
		+ "dbms_sql.define_column(q_cursor, 2, shrdid); \n"
		+ "dbms_sql.define_column(q_cursor, 3, subshrdid); \n"
		+ "dbms_sql.define_column(q_cursor, 4, qpartname, 128); \n"
		+ "dbms_sql.define_column(q_cursor, 5, qunbound_idx); \n"
		+ "dbms_sql.define_column(q_cursor, 6, dqpartname, 128); \n"
		+ "dbms_sql.define_column(q_cursor, 7, dqflag); \n"
		+ "dbms_sql.define_column(q_cursor, 8, dqunbound_idx); \n"
		+ "qdummy := dbms_sql.execute (q_cursor); \n"
		+ "LOOP \n"
		+ "  if (dbms_sql.fetch_rows(q_cursor) = 0) then exit; \n"
		+ "  end if; \n"
		+ "  dbms_sql.column_value(q_cursor, 1, priority); \n"
		+ "  dbms_sql.column_value(q_cursor, 2, shrdid); \n"
		+ "  dbms_sql.column_value(q_cursor, 3, subshrdid); \n"
		+ "  dbms_sql.column_value(q_cursor, 4, qpartname); \n"
		+ "  dbms_sql.column_value(q_cursor, 5, qunbound_idx); \n"
		+ "  dbms_sql.column_value(q_cursor, 6, dqpartname); \n"
		+ "  dbms_sql.column_value(q_cursor, 7, dqflag); \n"
		+ "  dbms_sql.column_value(q_cursor, 8, dqunbound_idx); \n"
		+ " if (not shrd.exists(shrdid || ',' || priority)) then \n"
		+ "    shrdelem.q_nummapped_subsh := 1; \n"
		+ "      shrdelem.q_maxmapped_subsh := subshrdid; \n"
		+ "    shrdelem.qpartname := qpartname; \n"
		+ "     shrdelem.qunbound_idx := qunbound_idx; \n"
		+ "    shrdelem.lwm_subsh := 0; \n"
		+ "    if (dqflag is null) then \n"
		+ "      shrdelem.dqlog_nummapped_subsh := 0; \n"
		+ "      shrdelem.dqlog_maxmapped_subsh := -1; \n"
		+ "      shrdelem.dqpartname := ''; \n"
		+ "      shrdelem.dqunbound_idx := 0; \n"
		+ "      shrdelem.dqflag := 0; \n"
		+ "    else \n"
		+ "      shrdelem.dqlog_nummapped_subsh := 1; \n"
		+ "      shrdelem.dqlog_maxmapped_subsh := subshrdid; \n"
		+ "      shrdelem.dqpartname := dqpartname; \n"
		+ "      shrdelem.dqunbound_idx := dqunbound_idx; \n"
		+ "      shrdelem.dqflag := dqflag; \n"
		+ "    end if; \n"
		+ "    shrd(shrdid || ',' || priority) := shrdelem; \n"
		+ "  else \n"
		+ "   shrdelem := shrd(shrdid || ',' || priority); \n"
		+ "      shrd(shrdid || ',' || priority).q_nummapped_subsh := shrdelem.q_nummapped_subsh + 1; \n"
		+ "      if (shrdelem.q_maxmapped_subsh = -1 or shrdelem.q_maxmapped_subsh < subshrdid) then \n"
		+ "        shrd(shrdid || ',' || priority).q_maxmapped_subsh := subshrdid; \n"
		+ "        shrd(shrdid || ',' || priority).qpartname := qpartname; \n"
		+ "        shrd(shrdid || ',' || priority).qunbound_idx := qunbound_idx; \n"
		+ "      end if; \n"
		+ "      if (dqflag is not null) then \n"
		+ "        shrd(shrdid || ',' || priority).dqlog_nummapped_subsh := shrdelem.dqlog_nummapped_subsh + 1; \n"
		+ "        if (shrdelem.dqlog_maxmapped_subsh = -1 or shrdelem.dqlog_maxmapped_subsh < subshrdid) then \n"
		+ "         shrd(shrdid || ',' || priority).dqlog_maxmapped_subsh := subshrdid; \n"
		+ "           shrd(shrdid || ',' || priority).dqpartname := dqpartname; \n"
		+ "         shrd(shrdid || ',' || priority).dqunbound_idx := dqunbound_idx; \n"
		+ "         shrd(shrdid || ',' || priority).dqflag := dqflag; \n"
		+ "       end if; \n"
		+ "     end if; \n"
		+ " end if; \n"
		+ "END LOOP; \n"
		+ "itr := shrd.first; \n"
		+ "while (itr is not null) \n"
		+ "loop \n"
		+ "  shrdelem := shrd(itr); \n"
		+ "  if (shrdelem.q_nummapped_subsh > 0) then \n"
		+ "    if (shrdelem.dqlog_nummapped_subsh > 0) then \n"
		+ "     deq_count := deq_count + ((shrdelem.dqlog_nummapped_subsh -1) * subshardSz); \n"
		+ "      if shrdelem.dqUnbound_Idx = -1 then \n"
		+ "        multiplyFactor := 0; \n"
		+ "      else \n"
		+ "        multiplyFactor := shrdelem.dqUnbound_Idx; \n"
		+ "      end if; \n"
		+ "      strtDqSn := (0 + (subshardSz * (multiplyFactor))); \n"
		+ "      endDqSn := (subshardSz + (subshardSz * (multiplyFactor))); \n"
		+ "      sqlstmt := 'select count(*) from ' || qschm || '.AQ$_' || qname || '_L partition (' ||  shrdelem.dqpartname || ')' \n"
		+ "||' where flags = ' || shrdelem.dqflag || ' and seq_num >= ' || strtDqSn || ' and seq_num < ' || endDqSn; \n"
		+ "      q_cursor := dbms_sql.open_cursor ; \n"
		+ "      dbms_sql.parse(q_cursor, sqlstmt, dbms_sql.v7) ; \n"
		+ "      dbms_sql.define_column(q_cursor, 1, subshrows); \n"
		+ "      qdummy := dbms_sql.execute (q_cursor); \n"
		+ "      LOOP \n"
		+ "        if (dbms_sql.fetch_rows(q_cursor) = 0) then exit; \n"
		+ "        end if; \n"
		+ "        dbms_sql.column_value(q_cursor, 1, subshrows); \n"
		+ "        deq_count := deq_count + subshrows; \n"
		+ "      END LOOP; \n"
		+ "      dbms_sql.close_cursor(q_cursor); \n"
		+ "    end if; \n"
		+ "    enq_count := enq_count + ((shrdelem.q_nummapped_subsh -1) * subshardSz); \n"
		+ "    if shrdelem.qunbound_Idx = -1 then \n"
		+ "      sqlstmt := 'select count(*) from ' || qschm || '.' || qname || ' partition (' || shrdelem.qpartname || ')'; \n"
		+ "    else \n"
		+ "      sqlstmt := 'select count(*) from ' || qschm || '.' || qname || ' partition (' || shrdelem.qpartname || ') \n"
		+ " where subshard = ' || shrdelem.q_maxmapped_subsh; \n"
		+ "   end if; \n"
		+ "    q_cursor := dbms_sql.open_cursor ; \n"
		+ "    dbms_sql.parse(q_cursor, sqlstmt, dbms_sql.v7) ; \n"
		+ "    dbms_sql.define_column(q_cursor, 1, subshrows); \n"
		+ "    qdummy := dbms_sql.execute (q_cursor); \n"
		+ "    LOOP \n"
		+ "      if (dbms_sql.fetch_rows(q_cursor) = 0) then exit; \n"
		+ "      end if; \n"
		+ "      dbms_sql.column_value(q_cursor, 1, subshrows); \n"
		+ "      enq_count := enq_count + subshrows; \n"
		+ "    END LOOP; \n"
		+ "    dbms_sql.close_cursor(q_cursor); \n"
		+ "  end if; \n"
		+ "  itr := shrd.next(itr); \n"
		+ "end loop; \n"
		+ " ? := enq_count; \n"
		+ "  ? := deq_count; \n"
		+ "end;" ;
		
	    // Modes 2 and 4 report only enqueue and dequeue counts and use the stats constructor that
	    // takes no expired count. Both mark the result as mode 2.
	    CallableStatement qryStmt = null;
	    Connection        db_conn = null;
	    AQjmsDestinationStats qStatsNow = null;
	    int mode                      = 2;
	    try
	    {
	       db_conn = session.getDBConnection();
	       qryStmt    = db_conn.prepareCall(queryStat);
		   qryStmt.setString(1, this.owner.toUpperCase());
		   qryStmt.setString(2, this.name.toUpperCase());
		   qryStmt.registerOutParameter(3, java.sql.Types.BIGINT);
		   qryStmt.registerOutParameter(4, java.sql.Types.BIGINT);
		   // A JDBC connection is not safe for concurrent statements, so execution is serialized
		   // on the session that owns the connection.
		   synchronized(session)
    		{
		   		 qryStmt.execute();
    		}
	       long enqCnt      = qryStmt.getLong(3);
	       long deqCnt      = qryStmt.getLong(4);
	      qStatsNow = new AQjmsDestinationStats(this.name, this.owner,this.type, enqCnt, deqCnt, mode);
	    }
	    catch(SQLException e)
	    {
	      String eMessage;
	      AQjmsException aqjmsException = null;
	      int    errorCode;
	      errorCode = e.getErrorCode();
	      // ORA-00942 here means the user cannot see one of the queried dictionary tables, so the
	      // message names the grants that are needed.
	      if (errorCode == 942)
	      {
	         eMessage = "Grant select on sys.aq$_dequeue_log_partition_map and " +
	                    "sys.aq$_queue_partition_map to " + owner;
	         aqjmsException = new AQjmsException(eMessage, e);
	         AQOracleDebug.traceEx(3,
	            "AQjmsDestination.getDepth: " + eMessage, e);
	      }
	      else
	      {
	         aqjmsException = new AQjmsException(e);
	         AQOracleDebug.traceEx(3,
	            "AQjmsDestination.queryApproxProc", e);
	      }
	      throw(aqjmsException);
	    }
	    finally
	    {
	      if (qryStmt != null){try{qryStmt.close();}catch(Exception e) {}}
	    }
	return qStatsNow;
	}}
