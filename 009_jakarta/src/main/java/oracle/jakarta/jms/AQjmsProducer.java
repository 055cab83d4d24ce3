/*
 * Turns JMS send, publish, buffered and bulk calls into database enqueues on AQ queues and topics,
 * resolving the target either from the call or from the producer's default destination. Every
 * single-message variant ends in the main send or the main publish method. That method picks
 * jdbcEnqueue or jdbcEnqueueSh for the thin JDBC driver, or enqueue, which uses native OCI calls
 * or a PL/SQL statement. On error 25609 it clears the destination's migrating flag and tries
 * again. Each path fills AQ properties (delay, expiration in seconds, priority, sender,
 * recipients) and enqueues under the producer lock, then stamps id, destination, mode, expiration
 * and priority back on the message and commits unless the session is in a transaction. Arrays go
 * through bulkEnqueue's PL/SQL array statement or bulkEnqueueSh's JDBC array call, and producer
 * defaults kept in fields are read on each call.
 */
package oracle.jakarta.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.CompletionListener;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageEOFException;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueSender;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import oracle.jakarta.AQ.AQOracleAgent;
import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleOpaque;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQFactory;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSEnqueueOptions;
import oracle.jdbc.internal.JMSFactory;
import oracle.jdbc.internal.JMSMessage;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.sql.ANYDATA;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.ORAData;

/**
    A client uses a <CODE>MessageProducer</CODE> object to send messages to
    a Destination (a Queue or a Topic). The Destination can be specified at
    creation of the <CODE>MessageProducer</CODE> or with each send.
    <p>  The <CODE>MessageProducer</CODE> methods allow a Jakarta Message to be
    sent with one operation using the default delivery mode, priority and time
    to live (TTL) or with specified settings for these values. The default values
    corresponding to the <CODE>send</CODE> and <CODE>publish</CODE> methods
    are <CODE>PERSISTENT</CODE> delivery mode,
    priority level 4 (1 when the session is not compliant), and TTL of
    unlimited. Arrays of messages can be sent with the <CODE>bulkSend</CODE>
    methods.

    @see         jakarta.jms.QueueSender
    @see         jakarta.jms.TopicPublisher
*/


public class AQjmsProducer extends AQjmsObject
                           implements MessageProducer, QueueSender {

  /**
   * Owning session. It supplies the database connection, OCI handles, cached statements and
   * transaction state used by every enqueue path. localClose sets it to null, and that null is the
   * only thing isProducerClosed tests.
   */
  AQjmsSession jms_sess;
  /**
   * Destination fixed at creation, or null for an unbound producer. The default-destination send,
   * publish and bulkSend variants throw UnsupportedOperationException when it is null.
   * send(Destination, Message) throws when it is set.
   */
  AQjmsDestination prod_dest;
  /**
   * Producer kind code. Only 10 lets getQueue return the destination, and only 20 lets getTopic
   * and the default-topic publish calls proceed. The default-destination send and bulkSend calls
   * accept 10 or 30 and raise error 107 otherwise.
   */
  int type;
  /**
   * Stored by the two setDisable setters and returned unchanged by their getters; the constructor
   * starts both as true.
   */
  boolean msgid_enabled,timestamp_enabled;
  // producer defaults
  int del_mode,m_priority;
  /**
   * Default time to live in milliseconds, -1 in the constructor. Like del_mode and m_priority, it
   * is used by every send or publish call that passes no explicit values, and by bulkEnqueue for
   * arrays left null.
   */
  long m_timetolive;
  /**
   * Transformation name, or null. When set, getAdtType uses its source type instead of the
   * destination's payload type, useTempLobs returns true, and the name is given to the jdbcEnqueue
   * options, the OCI calls, the PL/SQL parameter and the array statement.
   */
  private String transfxm;
  /**
   * Copied from the session's connection once at construction. Topic enqueues stamp it on non-ADT
   * messages as the JMS_OracleConnectionID property.
   */
  private String connection_id;
  /**
   * Delivery delay in whole seconds, not milliseconds. setDeliveryDelay rounds up into this field,
   * and each enqueue path uses it whenever the message's own delay is 0.
   */
  private int deliveryDelay = 0;

  // Worker delivering asynchronous completion events
  AQjmsCompletionListenerWorker completionLsnrWorker;

  // Package-private constructor
  AQjmsProducer (AQjmsSession session, AQjmsDestination destination, int type)
           throws JMSException
  {
      // Hands the object label and the session to the base class first; the same session is also
      // kept in jms_sess for the enqueue paths.
      super("Producer", session);

      jms_sess = session;
      prod_dest = destination;
      this.type = type;
      // 2 is the PERSISTENT value that setDeliveryMode also accepts; deliveryModeFromJMSToAQ turns
      // it into AQ mode 1.
      del_mode = 2;
      // If jms session is not compliant set default JMS
      // default priority as 1 else set it to be 4
      m_priority = (jms_sess.getCompliant()) ? 4 : 1;
      // unlimited time to live by default
      m_timetolive = -1;
      timestamp_enabled = true;
      msgid_enabled = true;
      transfxm = null;

      // Captured once, so a later change of the connection's id is not seen by this producer.
      // jms_sess.jms_conn must be non-null when the producer is built.
      this.connection_id = jms_sess.jms_conn.getConnectionID();

      // Done last, after every default is in place, so whatever the session does with the attached
      // producer sees initialised fields.
      session.attach(this);
   }

  /**
   * Native enqueue that enqueue() uses over OCI for destinations that are neither sharded nor
   * migrating. It takes the message object, the numeric code from getTypeCodeOfJMSMessage, the AQ
   * delivery mode, the TTL in seconds and the session's OCI handles and context.
   */
  private native void ocienq(String q_name, Message message, int m_type, boolean gen_pload,
          int priority, int visib, int deliveryMode, long ttl_secs,
          AQjmsAgent[] recipient_list, long[] hdls, long oci_aq_cntxt, String transformation) throws Exception;

  /**
   * Native variant that enqueue() uses over OCI for sharded or migrating destinations. Besides
   * ocienq's arguments it receives the JMS headers and user properties as strings and the body as
   * a byte array, and after it returns the deferred LOB write is switched off.
   */
  private native void ocienq2(String q_name, Message message, int m_type, boolean gen_pload,
          int priority, int visib, int deliveryMode, long ttl_secs,
          AQjmsAgent[] recipient_list, long[] hdls, long oci_aq_cntxt, String transformation,
          String jmsHeaders, String userProperties, byte[] bytesPayload) throws Exception;

   //**************************************************************************
   //***********************Jakarta JMS API's*********************************
   //**************************************************************************

  // Producer methods

   /**
    * Sets if JMS message ID should be automatically generated
    * for any messages sent by the producer. The default value
    * is true.
    *
    * @exception   JMSException Jakarta Provider could not set marker.
    */

  public synchronized void setDisableMessageID(boolean value)
    throws JMSException
  {
    checkClosed("setDisableMessageID");
    // The argument is stored exactly as given; getDisableMessageID returns the same value without
    // inverting it.
    msgid_enabled = value;
  }

   /**
    * Returns true if message ID is enabled.
    *
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized boolean getDisableMessageID()
    throws JMSException
  {
    checkClosed("getDisableMessageID");
    return msgid_enabled;
  }

  /**
    * Sets if JMS time stamp should be automatically set.
    * The default value is <CODE>true</CODE>.
    *
    * @exception JMSException Jakarta Provider could not set marker.
    */

  public synchronized void setDisableMessageTimestamp(boolean value)
    throws JMSException
  {
    checkClosed("setDisableMessageTimestamp");
    // Stored as given and read back unchanged by getDisableMessageTimestamp.
    timestamp_enabled = value;
  }

   /**
    * Returns true if message time stamp is enabled.
    *
    * @exception JMSException Jakarta Provider could not get marker.
    */

  public synchronized boolean getDisableMessageTimestamp()
    throws JMSException
  {
    checkClosed("getDisableMessageTimestamp");
    return timestamp_enabled;
  }

   /**
   * Sets the delivery mode of the messages sent by the producer.
   * The values are <CODE>PERSISTENT</CODE> or <CODE>NON_PERSISTENT</CODE>.
   * They are int value, 2 or 1 respectively.
   *
   * @param deliveryMode
   * @exception   JMSException Jakarta Provider could not set marker.
   * @exception   JMSException Delivery mode not valid.
   */

  public synchronized void setDeliveryMode(int deliveryMode)
    throws JMSException
  {
    checkClosed("setDeliveryMode");

    // Only 1 and 2 pass. For example, 0 or 3 raises error 101 with the rejected value as text and
    // leaves del_mode unchanged.
    if(deliveryMode != 2 &&
       deliveryMode != 1)
         AQjmsError.throwEx(101, Integer.toString(deliveryMode));

     del_mode = deliveryMode;
  }


   /**
    * Returns the delivery mode of the messages sent by the producer.
    *
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized int getDeliveryMode()
    throws JMSException
  {
    checkClosed("getDeliveryMode");
    return del_mode;
  }

    /**
     * Converts the stored seconds back to milliseconds, so a delay set as 1500 ms reads back as
     * 2000 ms. Unlike the other accessors it is not synchronized and has no checkClosed call.
     */
    @Override
    public long getDeliveryDelay() throws JMSException {
        // the delivery delay is stored in seconds
        return (long) deliveryDelay * 1000;
    }

    /**
     * Rounds the milliseconds up to whole seconds: 1500 becomes ceil(1.5) = 2, 1000 stays 1, 1
     * becomes 1 and 0 stays 0. A result beyond the int range is clamped by the int cast to
     * Integer.MAX_VALUE.
     */
    @Override
    public void setDeliveryDelay(long deliveryDelay) throws JMSException {
        // the delivery delay is stored in seconds
        this.deliveryDelay = (int) Math.ceil(deliveryDelay / 1000.0);
    }

    /**
     * Seconds, the unit handed to the AQ delay property, the PL/SQL delay parameter and the bulk
     * property objects.
     */
    private int getDelay()
    {
        return deliveryDelay;
    }
   /**
    * Sets the priority level for the messages sent by the producer.
    * The default level is 4 (1 when the session is not compliant).
    *
    * @param priority
    *
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized void setPriority(int priority)
    throws JMSException
  {
    checkClosed("setPriority");
    // No range check is done here. At enqueue time the value may still pass through
    // AQjmsMessage.toJMSPriority for compliant sessions and JMS-body messages.
    m_priority = priority;
  }

   /**
    * Returns the priority level that the producer has assigned for all
    * the messsges it is going to send.
    *
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized int getPriority()
    throws JMSException
  {
    checkClosed("getPriority");
    return m_priority;
  }


   /**
    * Sets the TTL for the messages sent by the producer.
    * The default value is unlimited.
    *
    * @param timeToLive  - in milliseconds.
    *
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized void setTimeToLive(long timeToLive)
    throws JMSException
  {
    checkClosed("setTimeToLive");
    // Stored without validation. At enqueue time 0 and -1 mean no expiration, and any other value
    // is divided by 1000 with truncation, so 1999 becomes 1 second.
    m_timetolive = timeToLive;
  }

   /**
    * Returns the TTL of all the messages sent by the producer.
    *
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized long getTimeToLive()
    throws JMSException
  {
    checkClosed("getTimeToLive");
    return m_timetolive;
  }


   //**************************************************************************
   //****************************QueueSender methods*************************
   //**************************************************************************

   /**
    * Returns the queue assigned to the queue sender.
    *
    * @exception   JMSException the producer is not a queue sender.
    */

  public synchronized Queue getQueue()
    throws JMSException
  {
    checkClosed("getQueue");
    // Only type 10 returns the destination, cast to Queue; every other type raises error 107.
    if(type == 10)
      return (Queue)prod_dest;

    // The null return follows a call that throws and only lets the method compile.
    AQjmsError.throwEx(107, "TopicPublisher");
    return null;
  }

  /**
   * Sets the transformation that will be applied to each message
   * sent by this producer.
   *
   * The transformation name must map directly to an Oracle Database
   * transformation.
   * 
   * @param transformation     The name of the transformation to be 
   *                           applied to all enqueued messages.
   */
  public synchronized void setTransformation(String transformation)
  {
    // Neither checkClosed nor validation happens here. A non-null name changes later enqueues
    // through getAdtType, useTempLobs and the transformation options, and null restores the
    // destination's own payload type.
    this.transfxm = transformation;
  }

  /**
   * Returns the transformation used by this producer.
   *
   * @return  The message transformation.
   */
  public synchronized String getTransformation()
  {
    return this.transfxm;
  }

   /**
    * Sends a message to the producer's default destination using the default
    * send parameters.
    *
    * @param message
    * @exception   JMSException Jakarta Provider could not get marker.
    */

   public synchronized void send(Message message)
     throws JMSException
   {
      // Delegates with a null listener, so a plain send never starts the completion worker.
      send(message,(CompletionListener)null);
   }

   @Override
   public synchronized void send(Message message, CompletionListener completionListener) throws JMSException {
        AQjmsOracleDebug.trace(4, "AQjmsProducer.send-1", "entry");
        checkClosed("send");

        // Types 10 and 30 may send to the default destination; any other type, such as 20, gets
        // error 107.
        if(type != 10 &&
           type != 30)
           AQjmsError.throwEx(107, "TopicPublisher");

        // An unbound producer has no default, so it must use a variant that names the destination.
        if(prod_dest == null)
             throw new UnsupportedOperationException("send is called without a valid Queue");

        // Routing follows the destination's own kind, so a producer bound to a topic reaches the
        // main publish with the same defaults and listener and no recipient list.
        if (prod_dest.isQueue()) {
            // If the dest was a queue then send the request to the queue API.
            send(prod_dest, message, del_mode, m_priority, m_timetolive, null, null, false, completionListener);
        } else {
            // Else send the send to the topic API
            publish(prod_dest, message, del_mode, m_priority, m_timetolive, null, null, false, null, completionListener);
        }
        AQjmsOracleDebug.trace(4, "AQjmsProducer.send-1", "exit");
    }

  /**
   * Sends a message to the producer's default destination with the
   * supplied delivery parameters.
   */

   public synchronized void send(Message message, int deliveryMode,
                                 int priority, long timeToLive)
     throws JMSException
   {
      // Null listener; the explicit mode, priority and TTL replace the producer defaults for this
      // call only.
      send(message, deliveryMode, priority, timeToLive, null);
   }

   @Override
   public synchronized void send(Message message, int deliveryMode,
                                 int priority, long timeToLive, CompletionListener completionListener)
     throws JMSException
   {
    // Same checks and routing as the listener form above, but with the caller's mode, priority and
    // TTL.
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-2", "entry");
    checkClosed("send(msg,mode,prio,ttl)");
    if(type != 10 &&
       type != 30)
         AQjmsError.throwEx(107, "TopicPublisher");

    if(prod_dest == null)
         throw new UnsupportedOperationException("send is called without a valid Queue");

    if (prod_dest.isQueue()) {
        // If the dest was a queue then send the request to the queue API.
        send(prod_dest, message, deliveryMode, priority, timeToLive, null, null, false, completionListener);
    } else {
        // Else send the send to the topic API
        publish(prod_dest, message, deliveryMode, priority, timeToLive, null, null, false, null, completionListener);
    }
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-2", "exit");
   }

   /**
    * Sends a message to the specified queue using the default
    * send parameters.
    *
    * @param queue
    * @param message
    * @exception   JMSException Jakarta Provider could not get marker.
    */

   public synchronized void send(Queue queue, Message message)
     throws JMSException
   {
      // Forwards with a null listener to the queue-specific listener variant below.
      send(queue, message, (CompletionListener)null);
   }

   public synchronized void send(Queue queue, Message message, CompletionListener completionListener)
           throws JMSException {
         AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "entry");
         checkClosed("send(q,msg)");
         // Regular sends use commit-time visibility; only the buffered variants pass true.
         boolean immediate_visibility = false;

         // The queue is passed as given; a null queue makes the main send fall back to prod_dest.
         send(queue, message, del_mode, m_priority, m_timetolive, null, null,
                 immediate_visibility, completionListener);
         AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
     }

   public synchronized void send(Queue queue, Message message, int deliveryMode,
                         int priority, long timeToLive)
     throws JMSException
   {
      send(queue, message, deliveryMode, priority, timeToLive, (CompletionListener)null);
   }

   public synchronized void send(Queue queue, Message message, int deliveryMode,
                         int priority, long timeToLive, CompletionListener completionListener)
           throws JMSException {
         AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "entry");
         checkClosed("send(q,msg,mode,prio,ttl)");
         // Commit-time visibility, with the caller's mode, priority and TTL replacing the
         // defaults.
         boolean immediate_visibility = false;

         send(queue, message, deliveryMode, priority, timeToLive, null, null,
                 immediate_visibility, completionListener);
         AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "exit");
     }

   //**************************************************************************
   //******************************Buffered send*******************************
   //**************************************************************************
   /**
    * Sends the message to the queue with immediate visibility
    * option. That means the message becomes visible
    * for dequeue immediately after the call returns.
    * The message delivery mode is NON_PERSISTENT.
    * Not available for sharded queues.
    *
    * @param queue
    * @param message
    * @param priority     - minimum 0 (lowest) to maximum 9 (highest)
    * @param timeToLive   - 0 or -1 (unlimited), else specified milliseconds
    *
    * @exception JMSException Jakarta Provider could not get marker.
    */

   public synchronized void bufferSend(Queue queue, Message message,
                                       int priority, long timeToLive)
     throws JMSException
   {
      // The cast happens before any other check, so the argument must be an AQjmsDestination. A
      // sharded queue raises error 244.
      if (((AQjmsDestination) queue).isSharded()) {
          AQjmsError.throwEx(244, "bufferSend");
      }

      AQjmsOracleDebug.trace(4,
                                "AQjmsProducer.bufferSend", "entry");
      checkClosed("send(q,msg,prio,ttl)");
      // Immediate visibility makes this a buffered send: it selects visibility 1 and lets JMS mode
      // 1 map to AQ mode 2 instead of being forced back to AQ mode 1.
      boolean immediate_visibility = true;

      // With eight arguments and no listener this resolves to send(Destination, ...), which checks
      // the destination again and forwards to the main queue send with a null listener.
      send(queue, message, 1, priority, timeToLive,
                          null, null, immediate_visibility);

      AQjmsOracleDebug.trace(4,
                                "AQjmsProducer.bufferSend", "exit");
   }



   //**************************************************************************
   //**************************Main send method********************************
   //**************************************************************************

   synchronized void send(Queue queue,
                          Message message,
                          int deliveryMode,
                          int priority,
                          long timeToLive,
                          Integer seq_deviation,
                          byte[] relative_msg_id,
                          boolean immediate_visibility,
                          CompletionListener completionListener) throws JMSException {
      // Main queue send, where every single-message queue variant ends. It resolves the target,
      // chooses an enqueue path, and repeats the whole enqueue after clearing the destination's
      // migrating flag when the attempt fails with error 25609.
      AQjmsDestination dest_queue = null;
      boolean retry = false;

      AQjmsOracleDebug.trace(4,
         "AQjmsProducer.send-main", "entry");

      checkClosed("send(q,msg,mode,prio,ttl,dev..)");

      // A null message raises error 133 before any completion worker is started.
      if(message == null)
           AQjmsError.throwEx(133);

    // The worker is created and launched once per producer, on the first call with a listener and
    // before the destination is validated. A failure while doing so is only traced and does not
    // stop the send.
    try {
    // start the worker delivering completion events on first use
    if (completionListener != null && completionLsnrWorker == null) {
        completionLsnrWorker = new AQjmsCompletionListenerWorker(this);
        completionLsnrWorker.launch();
    }
    } catch (Exception e) {
       AQjmsOracleDebug.traceEx(3,
                                "AQjmsProducer.send", e);
    }

      // With no queue argument, the default is used if it has a queue name, otherwise error 143.
      // An explicit queue needs a queue name (else 143) and must be an AQjmsDestination (else
      // 125).
      if(queue == null)
          if(prod_dest != null && prod_dest.getQueueName() != null) {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.send",
            "prod_dest: " + prod_dest.getCompleteName());
            dest_queue = prod_dest;
          }
          else
            AQjmsError.throwInvalidDestEx(143);
      else
          if(queue.getQueueName() != null) {
         if (queue instanceof AQjmsDestination) {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.send",
            "queue: " + ((AQjmsDestination)queue).getCompleteName());
            dest_queue = (AQjmsDestination)queue;
         }
         else
            AQjmsError.throwInvalidDestEx(125);
          }
          else
            AQjmsError.throwInvalidDestEx(143);

      // dest_queue is set here, since every branch that leaves it null has thrown.
      AQjmsOracleDebug.trace(5, "AQjmsProducer.send",
      "dest_queue: " + dest_queue.getCompleteName());

      // enqueue the message; retried when a migration was cancelled
      do {
       // Cleared at the start of each attempt; only the 25609 handler sets it again.
       retry = false;
       try {

         // The JDBC paths need the AQ JDBC switch on, a thin driver and a non-XMLType payload;
         // everything else goes to enqueue(). For example, an XMLType ADT message on a thin driver
         // is still sent through enqueue().
         if (AQjmsConstants.useJdbcAQ() &&
            jms_sess.getDriver().equalsIgnoreCase("thin") && !isXMLType(message)) {
           
                // Sharded or migrating destinations use the JMS-native jdbcEnqueueSh, except for
                // ADT and JSON messages, which still need the object-type or JSON path.
                if ((dest_queue.isSharded() || dest_queue.isMigrating()) &&
                    !(message instanceof AQjmsAdtMessage) && !(message instanceof AQjmsJsonMessage)) {
                    // Queue sends never carry a recipient list, so null is passed on every path.
                    jdbcEnqueueSh(dest_queue, message, deliveryMode, priority, timeToLive,
                        immediate_visibility, null);
                } else {
                    jdbcEnqueue(dest_queue, message, deliveryMode, priority, timeToLive, seq_deviation,
                        relative_msg_id, immediate_visibility, null);
                }
         } else {
            // enqueue() also handles sharded and migrating queues, testing those flags itself.
            enqueue(dest_queue, message, deliveryMode, priority, timeToLive, seq_deviation,
                  relative_msg_id, immediate_visibility, null);
         }
         // The listener is handed to the worker only after a successful enqueue, when the message
         // already carries its id, destination and expiration.
         if (completionListener != null) {
             completionLsnrWorker.add(this, completionListener, message);
         }
       } catch (JMSException exNow) {

       String exM = exNow.getMessage();
       String exErrCode = exNow.getErrorCode();

       // A null or non-numeric error code leaves exErrCodeInt at 0, which is handled like any
       // error other than 25609.
       int exErrCodeInt = 0;
       try {
         exErrCodeInt = Integer.parseInt(exErrCode);
       } catch (Exception e) {
       }

       // Any code except 25609 ends the loop. The error is rethrown as an AQjmsException carrying
       // the parsed code and the caught exception as cause, and the session's connection info is
       // appended to the text when available.
       if (exErrCodeInt != 25609) {

          retry = false;
          if (this.jms_sess != null && this.jms_sess.jdbcConnInfo != null) {
            exM += ". JDBC Connection Info: " + this.jms_sess.jdbcConnInfo.toString();
          }

          AQjmsOracleDebug.trace(2,
                     "AQjmsProducer.send-main", "Exception Recieved: "+exM+" ErrorCode "+ exErrCode);
          JMSException newJmsExcp = new AQjmsException(exM,exErrCodeInt,exNow);
          throw newJmsExcp;
       }

       // Reset the migrating flag
       dest_queue.getProperty().setMigrating(false);

       // With the migrating flag cleared, the next attempt's routing test sends a non-ADT,
       // non-JSON message to a non-sharded destination through jdbcEnqueue instead of
       // jdbcEnqueueSh.
       retry = true;
       if (this.jms_sess != null && this.jms_sess.jdbcConnInfo != null) {
          AQjmsOracleDebug.trace(0, "AQjmsProducer.send-main",
              "CANCEL_MIGRATION occurred and enqueue request is routed for " +
              "JDBC Connection Info: " + this.jms_sess.jdbcConnInfo.toString());
       } else {
          AQjmsOracleDebug.trace(0, "AQjmsProducer.send-main",
            "CANCEL_MIGRATION occurred and enqueue request is routed");
       }
       // continue jumps to the while test, which sees retry as true. The loop has no attempt
       // counter, so every further 25609 failure causes another pass.
       continue;
       }
       // Reached only after a successful attempt, and leaves the loop whatever retry holds.
       break; // while (retry)
      } while (retry);
      AQjmsOracleDebug.trace(4,
         "AQjmsProducer.send-main", "exit");

   } // send main

    /**
     * True only for an ADT message whose payload's runtime class is named oracle.xdb.XMLType;
     * every other message gives false.
     */
    private boolean isXMLType(Message message) throws JMSException {
    if (!(message instanceof AQjmsAdtMessage)) {
        return false;
    }
    return (((AQjmsAdtMessage) message).getAdtPayload().getClass().getName().equals("oracle.xdb.XMLType"));
    }

    /**
     * With no transformation the destination's payload type is used. With one, AQjmsUtil looks up
     * the transformation for this destination, and its source type is returned, so type checks and
     * conversions follow the transformation's input type.
     */
    private String getAdtType(AQjmsDestination dest) throws JMSException {
    if (transfxm == null) {
        return dest.getAdtType();
    }
    return AQjmsUtil.getTransType(jms_sess.getDBConnection(), dest, transfxm).getSourceType();
    }

    /**
     * Example: a bufferSend with no transformation and no session preference still returns true,
     * because immediate visibility alone is enough.
     */
    private boolean useTempLobs(boolean immediateVisible) {
    return jms_sess.toUseTempLobs() || transfxm != null || immediateVisible;
    }

   /**
    * Single-message enqueue through the thin driver's AQ API. It converts and checks the message,
    * stamps provider properties, builds AQ properties and options, and converts the body to the
    * destination's payload type. It then enqueues, writes any deferred LOB, copies id,
    * destination, mode, expiration and priority onto the message, and commits unless a transaction
    * is open.
    */
   synchronized void jdbcEnqueue(AQjmsDestination dest,
                                 Message           message,
                                 int               deliveryMode,
                                 int               priority,
                                 long              timeToLive,
                                 Integer           sequenceDeviation,
                                 byte              relativeMsgId [],
                                 boolean           immediateVisible,
                                 AQjmsAgent        recipientList [])
         throws JMSException
   {
      AQjmsOracleDebug.trace(4, "AQjmsProducer.jdbcEnqueue", "entry");
      // Progress marker read by the finally block. It becomes MESSAGE_INSERTED after the enqueue,
      // LOB_WRITTEN after the LOB step and SEND_COMPLETED at the end, and only a failure while it
      // is MESSAGE_INSERTED triggers rollback or purge.
      String enqueueState = "START";
      if(message == null)
      {
           AQjmsError.throwEx(133);
      }
      if(dest == null)
      {
        AQjmsError.throwEx(127);
      }
      // Foreign messages are copied into a new AQ message of the same kind. AQ messages pass
      // through as the same object, so the header updates below also change the caller's message.
      AQjmsMessage ojmsMessage = (AQjmsMessage) convertForeignMessage(jms_sess, message);
      // Streamed bodies are accepted only for sharded destinations; any other destination raises
      // invalid-destination error 245 before the lock is taken.
      if (((ojmsMessage.getInputStream()) != null) && (!dest.isSharded())) {
        AQjmsError.throwInvalidDestEx(245);
      }

      byte[] msgId = null;

      try
      {
        String adtType = getAdtType(dest);
       
        // Header-only messages are rebuilt as the class matching the payload type and flagged with
        // JMS_OracleHeaderOnly. checkMessageType then checks the resulting object, with the OCI
        // allowance off.
        if (ojmsMessage.isHeaderOnly()) {
            ojmsMessage = (AQjmsMessage) convertHeaderMessage(ojmsMessage, adtType);
            ojmsMessage.setStringProperty2("JMS_OracleHeaderOnly", "yes");
        }
        checkMessageType(adtType, ojmsMessage, false);
       
        // JMS_OracleDeliveryMode records the JMS mode as text, for example "2", on every message
        // kind except ADT and JSON.
        if (!(ojmsMessage instanceof AQjmsAdtMessage) && !(ojmsMessage instanceof AQjmsJsonMessage)) {
            ojmsMessage.setStringProperty2("JMS_OracleDeliveryMode", deliveryMode + "");
        }
        
        if (dest.isTopic() && !(ojmsMessage instanceof AQjmsAdtMessage) && !(ojmsMessage instanceof AQjmsJsonMessage)) {
            ojmsMessage.setStringProperty2("JMS_OracleConnectionID",this.connection_id);
        }
        // Taken before the lock, so time spent waiting for another thread's enqueue is not
        // counted. The same value later anchors JMSExpiration.
        long msgTimestamp = System.currentTimeMillis();
        ojmsMessage.setJMSTimestamp(msgTimestamp);
        
        // Producer lock with -1 as its second argument; a false return raises error 122. The
        // finally block calls unlock in all cases.
        if (!this.lock("jdbcEnqueue", -1))
        {
          AQjmsError.throwEx(122);
        }
        
      // Cast to OracleConnection, the type whose enqueue method and payload conversions are used
      // below.
      OracleConnection dbConn = (OracleConnection) jms_sess.getDBConnection();
      if (!(ojmsMessage instanceof AQjmsAdtMessage) && !(ojmsMessage instanceof AQjmsJsonMessage)) {
        // set the reply to field here (if not already set for compatibility with AQ JMS java)
        AQjmsMessageHeaderExt headerExt = ojmsMessage.getMessageHeaderExt();
        if (headerExt.getReplyto() == null) {
          AQjmsAgent dummy_agt = new AQjmsAgent(" ", null, 0);
          headerExt.setReplyto(dummy_agt);
        }
  
        // set the user ID
        AQjmsConnection jmsConn = jms_sess.getJmsConnection();
        // A session with no JMS connection stores a null user id instead of failing.
        headerExt.setUserid(jmsConn == null ? null : jmsConn.getUserName());
        // set the properties.
        AQjmsPropertyList propList =
                AQjmsMessage.convertHashtableToPropertyList(ojmsMessage.getPropertiesHashtable());
        // Converted after the provider properties above were added to the message's hashtable, so
        // the header's property list includes them.
        headerExt.setProperties(propList);
      }
        String destName = dest.getCompleteName();
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                "destination Name: "+destName);

        // Set the following message properties (recipients is separate),
        // then enqueue with individual recipient list, if specfied.
        // sender, correlation, delay, expiration, priority.
        AQMessageProperties msgprop =
                AQFactory.createAQMessageProperties();

        // The producer delay is the default and a non-zero message delay overrides it. A message
        // delay of 0 therefore cannot cancel, say, a 5-second producer delay.
        msgprop.setDelay(getDelay());
        if (ojmsMessage.getDelay() != 0) {
            msgprop.setDelay(ojmsMessage.getDelay());
        }
        msgprop.setExceptionQueue(ojmsMessage.getExceptionQueue());

        // enable JMS priority if we're compliant and the message type is JMS
        if (ojmsMessage.isJMSBody() && jms_sess.getCompliant()) {
            // The mapped value is also what setJMSPriority stores on the message after the
            // enqueue.
            priority = AQjmsMessage.toJMSPriority(priority);
        }
        msgprop.setPriority(priority);
        msgprop.setCorrelation(ojmsMessage.getJMSCorrelationID());
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                "set correlation: "+ojmsMessage.getJMSCorrelationID());

        // dealing with sender
        AQjmsAgent sender = ojmsMessage.getSenderID();
        // The sender agent is copied field by field into a driver AQAgent; with no sender the
        // property stays unset.
        if (sender != null) {
          AQAgent aqSender =
              AQFactory.createAQAgent();
          aqSender.setName(sender.getName());
          aqSender.setAddress(sender.getAddress());
          aqSender.setProtocol(sender.getProtocol());
          msgprop.setSender(aqSender);
          
          AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                  "set sender_name: "+sender.getName()+
                  "\n"+
                  "set sender_addr: "+sender.getAddress()+
                  "\n"+
                  "set sender_protocol: "+sender.getProtocol());
        }

        // dealing with recipients
        if (recipientList != null && recipientList.length > 0) {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                                    "recipient list specified");
            
            // Each recipient becomes a new AQAgent with the same address, name and protocol. An
            // empty array is handled exactly like null.
            AQAgent[] aqRecpList = 
                    new AQAgent[recipientList.length];
            
            for(int i = 0; i < recipientList.length; i++)
            {
                aqRecpList[i] = AQFactory.createAQAgent();
                aqRecpList[i].setAddress(recipientList[i].getAddress());
                aqRecpList[i].setName(recipientList[i].getName());
                aqRecpList[i].setProtocol(recipientList[i].getProtocol());
            }     
            msgprop.setRecipientList(aqRecpList);
        }
        else
        {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                                    "recipient list not specified");
        }

        // dealing with timeToLive: 0 and -1 mean no expiration
        int ttlInSecond = 0;
        // TTL example: 0 or -1 gives -1, and 2500 ms gives 2 seconds by truncating division.
        // JMSExpiration below still uses the full 2500 ms.
        if(timeToLive == 0 || timeToLive == -1) {
          ttlInSecond = -1;
        } else {
          ttlInSecond = (int)(timeToLive / 1000);
        }

        msgprop.setExpiration(ttlInSecond);

        // Constructing the AQenqueueOption field
        AQEnqueueOptions enqopt = new AQEnqueueOptions();

        // Setting the request of the msgID
        enqopt.setRetrieveMessageId(true);

        // Visibility 1 for immediate sends and 2 otherwise, translated to the driver's enum.
        int visib=0;
        if(immediateVisible) visib = 1;
        else visib = 2;

        enqopt.setVisibility(AQjmsConstants.toEnqueueVisibilityEnum(visib));
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                "visibility: "+ visib);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                "JMS delivery mode: "+ deliveryMode);
        // Example: JMS mode 1 maps to AQ mode 2, but unless the send is immediate the next test
        // forces AQ mode 1. AQ mode 2 is therefore reached only by immediate-visibility calls such
        // as bufferSend.
        int aqDeliveryMode = deliveryModeFromJMSToAQ(deliveryMode);
        if(! immediateVisible) {
          // messages visible on commit are always enqueued persistent
          aqDeliveryMode = 1;
        }
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                "AQ delivery mode: "+aqDeliveryMode);
        enqopt.setDeliveryMode(AQjmsConstants.toEnqueueDeliveryModeEnum(aqDeliveryMode));

        // Set on the options only when present; getAdtType has already used it to choose the
        // expected payload type.
        if (transfxm != null) {
            enqopt.setTransformation(transfxm);
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                                    "set transformation: "+transfxm);
        }

        // dealing with the sequence deviation and relative_msg_id.
        if (sequenceDeviation != null)
        {
            // Converted to the driver's enum without the 2-or-3 check that enqueue() applies. A
            // relative message id is sent only together with a deviation.
            int sd = sequenceDeviation.intValue();
            
            enqopt.setSequenceDeviation(AQjmsConstants.toSequenceDeviationEnum(sd));
            
            if (relativeMsgId != null)
            {
                enqopt.setRelativeMessageId(relativeMsgId);
            }
            
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue",
                                    "set seq_deviation: "+sequenceDeviation+
                                    "\n"+
                                    "set relative_msgid: "+relativeMsgId);
        }

        // Stays null for JSON destinations with non-ADT messages, whose JSON payload is attached
        // further down.
        Object aqPayload = null;

        if (ojmsMessage instanceof AQjmsAdtMessage)
        {
            Object ojmsPayload = ((AQjmsAdtMessage)ojmsMessage).getAdtPayload();
            if (ojmsPayload == null)
            {
                AQjmsError.throwEx(104);
            }
            // ADT payloads are tried as OracleData, then CustomDatum (which needs the driver's
            // internal connection type), then ORAData. Any other payload class raises error 129.
            if (ojmsPayload instanceof OracleData)
            {
                aqPayload = ((OracleData)ojmsPayload).toJDBCObject(dbConn);
            }
            else if (ojmsPayload instanceof CustomDatum)
            {
                aqPayload = ((CustomDatum)ojmsPayload).toDatum(
                                        (oracle.jdbc.driver.OracleConnection)dbConn);
            }
            else if (ojmsPayload instanceof ORAData)
            {
                aqPayload = ((ORAData)ojmsPayload).toDatum(dbConn);
            }
            else
            {
                AQjmsError.throwEx(129);
            }


        }
        else if (adtType != null && adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
        {
            // A SYS.AQ$_JMS_MESSAGE destination gets the generic container, with the temporary-LOB
            // choice taken from useTempLobs.
            aqPayload = ojmsMessage.getGenMessageCont(jms_sess,
                                        useTempLobs(immediateVisible), false).toJDBCObject(dbConn);
        }
        else if (!dest.isJson())
        {
            // Other non-JSON destinations get the container for the message's own kind, with the
            // same temporary-LOB choice.
            aqPayload = ojmsMessage.getMessageCont(jms_sess,
                                        useTempLobs(immediateVisible), false).toJDBCObject(dbConn);
        }

        // report duplicate or invalid user properties before enqueueing
        ojmsMessage.validateUserProperties();
        // All message properties are set at this point; the payload is attached below according to
        // the destination type.
        AQMessage aqMsg = AQFactory.createAQMessage(msgprop);

        if (adtType != null) {
            // ANYDATA destinations and OracleOpaque payloads are wrapped with
            // ANYDATA.convertDatum; every other payload is cast to OracleStruct.
            if (adtType.equalsIgnoreCase("SYS.ANYDATA") || aqPayload instanceof OracleOpaque) {
                aqMsg.setPayload(ANYDATA.convertDatum((Datum)aqPayload));
            }
            else {
                aqMsg.setPayload((OracleStruct)aqPayload);
            }
        }

        // JSON destinations take the message's JSON body, so the message must be a JsonMessage
        // there.
        if (dest.isJson()) {
            aqMsg.setPayload(((JsonMessage)ojmsMessage).getJsonPayload());
        }
        // Runs on the session's connection while holding the producer lock; because
        // setRetrieveMessageId(true) was requested, aqMsg carries the new id afterwards.
        dbConn.enqueue(destName, enqopt, aqMsg);
        enqueueState = "MESSAGE_INSERTED";

        msgId = aqMsg.getMessageId();

        // Deferred LOB content is written only now, using the new message id. A failure here
        // leaves the state at MESSAGE_INSERTED, so the finally block removes the row.
        if (ojmsMessage.getWriteLobLater()) {
            ojmsMessage.writeLob(jms_sess, dest, aqMsg.getMessageId(),
            adtType.equalsIgnoreCase("SYS.ANYDATA"));
        }
        enqueueState = "LOB_WRITTEN";

        // Headers change only after a successful insert and LOB write, so apart from the timestamp
        // a failed send leaves them as they were.
        ojmsMessage.setJMSMessageID(aqMsg.getMessageId());
        ojmsMessage.setJMSDestination(dest);
        ojmsMessage.setJMSDeliveryMode(deliveryMode);
        // Expiration is the pre-lock timestamp plus the full TTL in milliseconds. For example,
        // timestamp 1000 and TTL 2500 give 3500, while 0 or -1 gives 0.
        if (timeToLive != 0 &&
            timeToLive != -1) {
           ojmsMessage.setJMSExpiration(msgTimestamp + timeToLive);
        } else {
           ojmsMessage.setJMSExpiration(0);
        }
        ojmsMessage.setJMSPriority(priority);
        
        // When a foreign message was copied, the provider headers are copied back so the caller's
        // object shows the id and settings.
        if (message != ojmsMessage) {
            copyAQjmsMessageSendHeaders(ojmsMessage, message);
        }
        enqueueState = "SEND_COMPLETED";

        // Outside a transaction each send commits by itself; inside one, committing is left to the
        // session.
        if (!jms_sess.isInTransactionRechecked()) {
          jms_sess.forceCommit();
        }

    } catch(SQLException ex) {
        AQjmsOracleDebug.traceEx(3,
                                 "AQjmsProducer.jdbcEnqueue", ex);
        // SQL error 24033 is traced and swallowed, so the call returns normally without a message
        // id. Every other SQL error is wrapped in AQjmsException.
        if (ex.getErrorCode() != 24033) {
            throw new AQjmsException(ex);
        }
    } finally {
        // Only a failure after the insert but before LOB_WRITTEN lands here. Outside a transaction
        // the session rolls back; inside one the row is purged, and if purging fails the session
        // is marked inconsistent. Errors in this cleanup are ignored so the first exception
        // propagates.
        if (enqueueState.equals("MESSAGE_INSERTED")) {
          try {
            if (!jms_sess.isInTransactionRechecked()) {
                jms_sess.forceRollback();
            } else {
                if(!purgeEmptyMessage(dest.getCompleteName(), msgId))
                  jms_sess.setConsistency(false);
            }
          } catch (Throwable e) {
          }
        }
        try
        {
          // Runs with false for single sends on every exit. If it reports a truncation failure of
          // a temporary LOB, the matching cached BLOB or CLOB on the session is dropped.
          ojmsMessage.messageSendCallback(false);
        }
        catch(AQjmsTempLobTruncateException te)
        {
          if (te.isBlob())
            jms_sess.cachedTempBlob = null;
          else
            jms_sess.cachedTempClob = null;
        } catch (Throwable e) {
        }
        
        try
        {
          // Released after cleanup; any unlock error is suppressed.
          unlock("jdbcEnqueue");
        }
        catch (Throwable e)
        {
        }
        
        AQjmsOracleDebug.trace(3, "AQjmsProducer.jdbcEnqueue", "exit");
      }
    }

    /**
     * Single-message enqueue for sharded or migrating destinations through the internal driver's
     * jmsEnqueue. Headers and user properties are sent as strings, and the body as bytes or as a
     * stream. It does no header-only conversion, priority mapping or payload-type check, and it
     * keeps the AQ mode mapped from the JMS mode without forcing it.
     */
    private synchronized void jdbcEnqueueSh(
            AQjmsDestination dest, Message                    message,
            int              deliveryMode, int                priority,
            long             timeToLive,   boolean            immediateVisible,
            AQjmsAgent       recipientList[])                  throws JMSException 
    {
        AQjmsOracleDebug.trace(4, "AQjmsProducer.jdbcEnqueueSh", "entry");

        if (message == null) {
            AQjmsError.throwEx(133);
        }

        if (dest == null) {
            AQjmsError.throwEx(127);
        }

        // Foreign messages are copied as in jdbcEnqueue; AQ messages are used and updated
        // directly.
        AQjmsMessage ojmsMessage = (AQjmsMessage)convertForeignMessage(jms_sess, message);

        byte[] msgId = null;
        InputStream inputStream = null;
        PushbackInputStream pushbackInputStream = null;

        try {
            if (dest.isTopic() && !(ojmsMessage instanceof AQjmsAdtMessage) && !(ojmsMessage instanceof AQjmsJsonMessage)) {
                ojmsMessage.setStringProperty2("JMS_OracleConnectionID", this.connection_id);
            }
            // As in jdbcEnqueue, the timestamp is taken before waiting for the lock and also
            // anchors JMSExpiration.
            long msgTimestamp = System.currentTimeMillis();
            ojmsMessage.setJMSTimestamp(msgTimestamp);
            if (!this.lock("jdbcEnqueueSh", -1)) {
                AQjmsError.throwEx(122);
            }

            // The internal OracleConnection type is needed for jmsEnqueue.
            oracle.jdbc.internal.OracleConnection dbConn = (oracle.jdbc.internal.OracleConnection)jms_sess.getDBConnection();

            // Only reply-to and user id are filled here; the hashtable-to-property-list conversion
            // that jdbcEnqueue does is skipped.
            if (!(ojmsMessage instanceof AQjmsAdtMessage) && !(ojmsMessage instanceof AQjmsJsonMessage)) {

                // set the reply to field here (if not already set for compatibility with AQ JMS java)
                AQjmsMessageHeaderExt headerExt = ojmsMessage.getMessageHeaderExt();
                if (headerExt.getReplyto() == null) {
                    AQjmsAgent dummy_agt = new AQjmsAgent(" ", null, 0);
                    headerExt.setReplyto(dummy_agt);
                }

                // set the user ID
                AQjmsConnection jmsConn = jms_sess.getJmsConnection();
                headerExt.setUserid((jmsConn == null) ? null : jmsConn.getUserName());

                // user properties are passed separately below
            }
            String destName = dest.getCompleteName();
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "destination Name: "+destName);

            // Set the following message properties (recipients is separate),
            // then enqueue with individual recipient list, if specfied.
            // sender, correlation, delay, expiration, priority.
            AQMessageProperties msgprop = AQFactory.createAQMessageProperties();

            // Same rule as jdbcEnqueue: the producer delay applies unless the message's own delay
            // is non-zero.
            msgprop.setDelay(getDelay());
            if (ojmsMessage.getDelay() != 0) {
                msgprop.setDelay(ojmsMessage.getDelay());
            }
            msgprop.setExceptionQueue(ojmsMessage.getExceptionQueue());

            // Used as passed; this path applies no JMS priority mapping.
            msgprop.setPriority(priority);
            msgprop.setCorrelation(ojmsMessage.getJMSCorrelationID());
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "set correlation: "+ojmsMessage.getJMSCorrelationID());

            // dealing with sender
            AQjmsAgent sender = ojmsMessage.getSenderID();
            if (sender != null) {
                AQAgent aqSender = AQFactory.createAQAgent();
                aqSender.setName(sender.getName());
                aqSender.setAddress(sender.getAddress());
                aqSender.setProtocol(sender.getProtocol());
                msgprop.setSender(aqSender);
                AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                       "set sender_name: "+sender.getName()+"\n"+
                                       "set sender_addr: "+sender.getAddress()+"\n"+
                                       "set sender_protocol: "+sender.getProtocol());
            }

            // dealing with recipients
            if (recipientList != null && recipientList.length > 0) {
                AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                       "recipient list specified");
                AQAgent[] aqRecpList = new AQAgent[recipientList.length];
                for(int i = 0; i < recipientList.length; i++) {
                    aqRecpList[i] = AQFactory.createAQAgent();
                    aqRecpList[i].setAddress(recipientList[i].getAddress());
                    aqRecpList[i].setName(recipientList[i].getName());
                    aqRecpList[i].setProtocol(recipientList[i].getProtocol());
                }     
                msgprop.setRecipientList(aqRecpList);
            } else {
                AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                       "recipient list not specified");
            }

            // dealing with timeToLive: 0 and -1 mean no expiration
            int ttlInSecond = 0;
            // Same TTL rule as jdbcEnqueue: 0 or -1 becomes -1, otherwise truncated seconds, so
            // 61999 ms gives 61.
            if(timeToLive == 0 || timeToLive == -1) {
                ttlInSecond = -1;
            } else {
                ttlInSecond = (int)(timeToLive / 1000);
            }
            msgprop.setExpiration(ttlInSecond);

            // Constructing the enqueue options
            JMSEnqueueOptions  jmsEnqOpt = new JMSEnqueueOptions();
            
            // Setting the request of the msgID
            jmsEnqOpt.setRetrieveMessageId(true);
            
            // Visibility 1 for immediate sends and 2 otherwise, in the JMS-specific enum of the
            // driver.
            int visib = 0;
            if(immediateVisible) {
                visib = 1;
            }
            else {
                visib = 2;
            }
            jmsEnqOpt.setVisibility(AQjmsConstants.toJmsEnqueueVisibilityEnum(visib));
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                   "visibility: "+visib);
            
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                   "JMS delivery mode: "+ deliveryMode);

            // There is no forcing to AQ mode 1 on this path, so a JMS mode 1 send becomes AQ mode
            // 2 even when it is not immediate.
            int aqDeliveryMode = deliveryModeFromJMSToAQ(deliveryMode);
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                   "AQ delivery mode: "+aqDeliveryMode);
            jmsEnqOpt.setDeliveryMode(AQjmsConstants.toJmsEnqueueDeliveryModeEnum(aqDeliveryMode));
            
            // set the JMS MessageProperties.
            JMSMessageProperties jmsProps = JMSFactory.createJMSMessageProperties();

            // The message serialises its own user properties, and getJmsHeaders builds the header
            // string using this call's delivery mode.
            String userProps = ojmsMessage.getUserProperties();
            jmsProps.setUserProperties(userProps);

            String headerProps = ojmsMessage.getJmsHeaders(deliveryMode);
            jmsProps.setHeaderProperties(headerProps);
            
            // getTypeEnumOfJMSMessage gives the body kind and raises error 122 for a class that is
            // not an AQ message.
            JMSMessageProperties.JMSMessageType msgType = getTypeEnumOfJMSMessage(ojmsMessage);
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                   "JMSMessageType: "+msgType);
            jmsProps.setJMSMessageType(msgType);

            
            JMSMessage  jmsMsg = null;
            jmsMsg = JMSFactory.createJMSMessage(jmsProps);
            
            // A message with an input stream is enqueued as a streamed body; otherwise its byte
            // content is the payload.
            if (ojmsMessage != null && (ojmsMessage.getInputStream()) != null) {
                
                // Streaming needs delivery mode 2; a mode 1 send raises error 247.
                if (deliveryMode == 1) {
                    AQjmsError.throwEx(247);
                }
                
                // A stream may not be combined with body bytes. Any bytes in a BytesMessage, or
                // more than 4 in a StreamMessage, raise error 251; up to 4 bytes in a
                // StreamMessage are tolerated.
                if (ojmsMessage.getBytesCont() != null) {
                    if (ojmsMessage instanceof BytesMessage && ojmsMessage.getBytesCont().length > 0) {
                        AQjmsError.throwEx(251);
                    }
                    if (ojmsMessage instanceof StreamMessage && ojmsMessage.getBytesCont().length > 4) {
                        AQjmsError.throwEx(251);
                    }
                }
                
                inputStream = ojmsMessage.getInputStream();
                
                try {
                    // A one-byte pushback buffer allows testing for an empty stream: the first
                    // byte is read and, if present, pushed back before the stream goes to the
                    // driver.
                    pushbackInputStream = new PushbackInputStream(inputStream, 1);
                    int firstByte = pushbackInputStream.read();
                    // For an empty stream only a StreamMessage with exactly 4 content bytes gets
                    // those bytes as payload; a BytesMessage leaves the payload unset.
                    if (firstByte == -1) {
                        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh",
                                               "Streaming Enqueue with empty inputstream");
                        // a stream message with an empty input stream only carries its 4-byte length field
                        if (ojmsMessage instanceof StreamMessage && ojmsMessage.getBytesCont().length == 4) {
                            jmsMsg.setPayload(ojmsMessage.getBytesCont());
                        }
                    } else {
                        pushbackInputStream.unread(firstByte);
                        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "Streaming Enqueue");
                        jmsMsg.setPayload(pushbackInputStream);
                    }
                } catch (IOException ioException) {
                    AQjmsError.throwEx(157, ioException);
                }
            } else {
                // Non-streamed bodies use getBytesCont as the whole payload.
                jmsMsg.setPayload(ojmsMessage.getBytesCont());
            }
            
            // Enqueues the single message; because the id was requested in the options, it is read
            // from jmsMsg next.
            dbConn.jmsEnqueue(destName, jmsEnqOpt, jmsMsg, msgprop);
            
            msgId = jmsMsg.getMessageId();
            
            // Headers are set only after the enqueue succeeded, with the same expiration rule as
            // jdbcEnqueue: timestamp plus full TTL, or 0.
            ojmsMessage.setJMSMessageID(msgId);
            ojmsMessage.setJMSDestination(dest);
            ojmsMessage.setJMSDeliveryMode(deliveryMode);
            if (timeToLive != 0 &&
                timeToLive != -1) {
                ojmsMessage.setJMSExpiration(msgTimestamp + timeToLive);
            } else {
                ojmsMessage.setJMSExpiration(0);
            }
            ojmsMessage.setJMSPriority(priority);
            
            if (message != ojmsMessage) {
                copyAQjmsMessageSendHeaders(ojmsMessage, message);
            }
            
            // Commits only outside a transaction, as on the other paths.
            if (!jms_sess.isInTransactionRechecked()) {
                jms_sess.forceCommit();
            }
            
        } catch(SQLException ex) {
            AQjmsOracleDebug.traceEx(3, "AQjmsProducer.jdbcEnqueueSh", ex);
            // 24033 is traced and swallowed here too; any other SQL error is wrapped.
            if (ex.getErrorCode() != 24033) {
                throw new AQjmsException(ex);
            }
        } finally {
            // This path keeps no progress marker; its finally only releases the lock and closes
            // the streams.
            try {
                this.unlock("jdbcEnqueueSh");
            }
            catch (Throwable e) {
            }
            try {
              // Both the caller's stream and its pushback wrapper are closed, so the caller must
              // not reuse that input stream after sending.
              if (inputStream != null) inputStream.close();
              if (pushbackInputStream != null) pushbackInputStream.close();
            }
            catch (IOException e) {}

            AQjmsOracleDebug.trace(3, "AQjmsProducer.jdbcEnqueueSh", "exit");
        }
    }

    // Main enqueue method used when the thin JDBC AQ path is not taken;
    // uses OCI when available and a PL/SQL enqueue statement otherwise
    synchronized void enqueue(AQjmsDestination msg_dest, Message message,
            int deliveryMode,
            int priority, long timeToLive,
            Integer seq_deviation,
            byte[] relative_msg_id, boolean immediate_visibility,
            AQjmsAgent[] recipient_list) throws JMSException {
        // Under the producer lock this converts the message, computes delay, TTL in seconds,
        // visibility and AQ mode, then calls ocienq or ocienq2, or binds a session-cached PL/SQL
        // statement whose parameter positions are found by name. It ends like jdbcEnqueue with the
        // LOB write, header stamping and commit.
        Connection db_conn = null;
        AQjmsConnection jms_conn = null;
        AQjmsMessageHeaderExt header_ext = null;
        AQjmsPropertyList prop_list = null;
        String q_name = "";
        OracleCallableStatement enq_stmt = null;
        AQjmsAgent sender = null;
        byte[] msg_id = null;
        long expire = 0;
        long ttl_secs = 0;
        Map map = null;
        OracleArray recp_array = null;
        Object co_payload = null;
        String userid = null;
        String exceptionQ = null;
        int msg_delay = 0;
        AQjmsAgent dummy_agt = null;
        AQjmsSignature signature = null;
        int index = 0;
        boolean gen_pload = false;
        boolean is_anydata_dest = false;
        Message orig_msg = null;
        boolean use_templobs = false;
        String adt_type = null;
        boolean writeLobLater = true;
        // Same progress markers as jdbcEnqueue, read by the finally block.
        String enqueueState = "START";

        // One Date supplies both the JMSTimestamp and the base for the expiration.
        Date curr_date = new Date();
        AQjmsOracleDebug.trace(4, "AQjmsProducer.enqueue", "entry");

        if (message == null)
            AQjmsError.throwEx(133);

        // The lock is taken before the try, so a failed lock raises error 122 without reaching the
        // finally block's unlock.
        if (!this.lock("enqueue", -1))
        {
          AQjmsError.throwEx(122);
        }
        try {
        // The caller's reference is kept so headers can be copied back to it if conversion
        // replaced the message.
        orig_msg = message;
        message = convertForeignMessage(jms_sess, message);
        adt_type = getAdtType(msg_dest); 
        // For sharded or migrating destinations this path skips the stream rejection, header-only
        // conversion, priority mapping, header-only and delivery-mode properties, payload-type
        // check, property-list conversion, mode forcing and user-property validation.
        boolean isSharded = msg_dest.isSharded();
        boolean isMigrating = msg_dest.isMigrating();
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "isSharded: " + isSharded);
        if (!isSharded && !isMigrating) {
            // Streamed bodies are rejected for ordinary destinations with invalid-destination
            // error 245.
            if (message instanceof AQjmsMessage && (((AQjmsMessage)message).getInputStream()) != null) {
                AQjmsError.throwInvalidDestEx(245);
            }

            // Header-only messages become the class matching the payload type; other messages are
            // returned unchanged.
            message = convertHeaderMessage(message, adt_type);
            // enable JMS priority if we're compliant and the message type is JMS
            if (((AQjmsMessage) message).isJMSBody() && jms_sess.getCompliant()) {
                priority = AQjmsMessage.toJMSPriority(priority);
            }
            if (((AQjmsMessage) message).isHeaderOnly()) {
                ((AQjmsMessage) message).setStringProperty2("JMS_OracleHeaderOnly", "yes");
            }
            if (!(message instanceof AQjmsAdtMessage))
            {
                ((AQjmsMessage) message).setStringProperty2("JMS_OracleDeliveryMode",deliveryMode+"");
            }
        }

        // The connection id property is set for every non-ADT topic message, including on sharded
        // and migrating topics.
        if (msg_dest.isTopic() && !(message instanceof AQjmsAdtMessage)) {
            ((AQjmsMessage) message).setStringProperty2("JMS_OracleConnectionID",connection_id);
        }
        // The timestamp is set after conversion, on the object that will actually be enqueued.
        message.setJMSTimestamp(curr_date.getTime());

        if(msg_dest == null)
          AQjmsError.throwEx(127);

        jms_conn = jms_sess.getJmsConnection();

      // is_anydata_dest and use_templobs stay false for sharded or migrating destinations. For the
      // others adt_type must be non-null.
      if (!isSharded && !isMigrating) {
        is_anydata_dest = adt_type.equalsIgnoreCase("SYS.ANYDATA");
        use_templobs = useTempLobs(immediate_visibility);
      }

        // OCI is used only for non-ADT messages to non-ANYDATA destinations
        boolean usingOCI = ((jms_sess.hasOciAQContext()) &&
                            !(message instanceof AQjmsAdtMessage) && !is_anydata_dest);
        
        // usingOCI needs the session's OCI AQ context, a non-ADT message and a non-ANYDATA
        // destination. It is passed on so the generic-payload allowance in checkMessageType also
        // applies over OCI.
        if (!isSharded && !isMigrating)
        {
          checkMessageType(adt_type, message, usingOCI);
        }
        // Fully qualified name, used both for the native call and the queue_name parameter.
        q_name = msg_dest.getCompleteName();
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                "q_name: " + q_name);

        // TTL in seconds for the native and PL/SQL calls: 0 or -1 gives -1, and 2500 ms gives 2.
        if(timeToLive == 0 || timeToLive == -1)
            ttl_secs = -1;
        else
            // convert the time to live from milliseconds to seconds
            ttl_secs = (timeToLive)/1000;

        db_conn = jms_sess.getDBConnection();
        // Type map of the session's connection, used by the PL/SQL branch to register the agent
        // class before binding.
        map = db_conn.getTypeMap();


        if (! (message instanceof AQjmsAdtMessage)) {
            // set the reply to field here (if not already set for compatibility with AQ JMS java)
            header_ext = ((AQjmsMessage)message).getMessageHeaderExt();
      // A blank agent is put as reply-to when the message has none, as on the other paths.
      if (header_ext.getReplyto() == null) {
        dummy_agt = new AQjmsAgent(" ", null, 0);
        header_ext.setReplyto(dummy_agt);
      }
            // set the user ID
            userid = jms_conn.getUserName();
            header_ext.setUserid(userid);
            // set the properties.
          if (!isSharded && !isMigrating) {
            // Property list conversion only for ordinary destinations; sharded and migrating sends
            // over OCI pass user properties as a string to ocienq2 instead.
            prop_list = AQjmsMessage.convertHashtableToPropertyList(((AQjmsMessage) message).getPropertiesHashtable());
            header_ext.setProperties(prop_list);
          }
        }

        // Effective delay in seconds: the message's own delay when non-zero, else the producer's.
        // It is bound as the delay parameter and written back to the message after the enqueue.
        msg_delay = (((AQjmsMessage)message).getDelay() == 0) ? getDelay() :
                                        ((AQjmsMessage)message).getDelay();
        exceptionQ = ((AQjmsMessage)message).getExceptionQueue();
        // The signature is bound only when the statement has a signature parameter, and is a typed
        // NULL when absent.
        signature = ((AQjmsMessage)message).getSignature();
        // True only for a SYS.AQ$_JMS_MESSAGE payload type; over OCI a plain message to a sharded
        // or migrating destination also turns it on.
        gen_pload = ("SYS.AQ$_JMS_MESSAGE".equalsIgnoreCase(adt_type)) ? true : false;

        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                "JMS delivery mode: "+ deliveryMode);
        int aqDeliveryMode = deliveryModeFromJMSToAQ(deliveryMode);


        // buffered sends request immediate visibility
        int visib;
        if (immediate_visibility) {
            visib = 1;
        } else {
            visib = 2;
        }

        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                "AQ delivery mode: "+aqDeliveryMode);
        // For ordinary destinations a non-immediate send is forced to AQ mode 1, as in
        // jdbcEnqueue; sharded and migrating destinations keep the mapped mode.
        if (!isSharded && !isMigrating) {
          if(visib != 1)
          {
            // messages visible on commit are always enqueued persistent
            aqDeliveryMode=1;
          }
          ((AQjmsMessage) message).validateUserProperties();
        }
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                "visibility: " + visib);

        // Now, The actual work of enqueue

        if (usingOCI) {
            // Native handles and the numeric type code are fetched only on the OCI branch.
            long [] hdls = jms_sess.getOCIHandles();
            int m_type = getTypeCodeOfJMSMessage(message);

            if (isSharded || isMigrating) {
                if (m_type == 100) {
                    gen_pload = true;
                }
            }
            AQjmsOracleDebug.println("Context: " + jms_sess.oci_aq_cntxt);
            // ocienq serves ordinary destinations. ocienq2 takes the serialised headers,
            // properties and bytes, after which the deferred LOB write is turned off.
            if (!msg_dest.isSharded() && !msg_dest.isMigrating()) {
            ocienq(q_name, message, m_type, gen_pload,
                        priority, visib, aqDeliveryMode, ttl_secs,
                        recipient_list, hdls, jms_sess.oci_aq_cntxt, transfxm);
            } else {
                // get the user properties.
                String userProperties = ((AQjmsMessage) message).getUserProperties();
                String jmsHeaders = ((AQjmsMessage)message).getJmsHeaders(deliveryMode);
                // get the byte array payload.
                byte[] bytesPayload = ((AQjmsMessage) message).getBytesCont();
                ocienq2(q_name, message, m_type, gen_pload,
                        priority, visib, aqDeliveryMode, ttl_secs,
                        recipient_list, hdls,
                        jms_sess.oci_aq_cntxt, transfxm,
                        jmsHeaders,
                        userProperties,
                        bytesPayload);
                //don't write LOB later for sharded or migrating destination
                ((AQjmsMessage) message).setWriteLobLater(false);
            }

            // Once the native call returns the message counts as inserted, and its id is read from
            // the message's JMSMessageID.
            enqueueState = "MESSAGE_INSERTED";
            msg_id = ((AQjmsMessage) message).getJMSMessageIDAsBytes();
            AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                    "message id: " + message.getJMSMessageID());
        } else {
            // enqueue through the PL/SQL enqueue statement

            try {
                // Maps the SYS.AQ$_AGENT SQL type to AQOracleAgent before binding; a missing class
                // is reported through throwEx with the ClassNotFoundException.
                map.put("SYS.AQ$_AGENT",
                    Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
            } catch (ClassNotFoundException ce) {
                AQjmsError.throwEx("Unable to put the "+
                    "oracle.jakarta.AQ.AQOracleAgent class into sql map",ce);
            }
            AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                    "message type: " + message.getClass().getName());
            // Statement kind for getIndex: 1 for JMS messages, 2 for ADT messages with recipients,
            // 3 for ADT messages without. Each kind is fetched from the session.
            int enquStmtType = 0;
            if(message instanceof AQjmsAdtMessage) {
                co_payload = ((AQjmsAdtMessage)message).getAdtPayload();
                if (co_payload == null)
                    AQjmsError.throwEx(104);

                AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                        "co_payload: " + co_payload.getClass().getName());
                    if(recipient_list != null && recipient_list.length > 0) {
                        AQjmsOracleDebug.trace(
                                5, "AQjmsProducer.enqueue",
                                "recipient list specified");
                        enq_stmt = jms_sess.getAdtStmt();
                        enquStmtType = 2;
                    }
                else
                    {
                    AQjmsOracleDebug.trace(
                            5, "AQjmsProducer.enqueue",
                            "recipient list not specified");
                    enq_stmt = jms_sess.getAdtNoRecplStmt();
                    enquStmtType = 3;
                }
            }
            else if (message instanceof AQjmsMessage)
            {
                // The session picks the statement for this message; a message that is not an AQ
                // message raises error 129 instead.
                enq_stmt = jms_sess.getEnqueueStmt(message);
                enquStmtType = 1;
            }
            else
          {
                AQjmsError.throwEx(129);
          }

            // Parameters such as queue_name are bound at the position getIndex returns for this
            // statement kind and database version.
            enq_stmt.setString(getIndex(enquStmtType, "queue_name"), q_name);
            AQjmsOracleDebug.trace(5,
                                   "AQjmsProducer.enqueue",
                                   "set queue_name: " + q_name);

            sender = ((AQjmsMessage)message).getSenderID();

            // Without a sender, name and address are bound as null and protocol as 0.
            if (sender != null) {
                enq_stmt.setString(getIndex(enquStmtType, "sender_name"),
                                   sender.getName());
                enq_stmt.setString(getIndex(enquStmtType, "sender_addr"),
                                   sender.getAddress());
                enq_stmt.setInt(getIndex(enquStmtType, "sender_protocol"),
                                sender.getProtocol());

                AQjmsOracleDebug.trace(
                    5,
                    "AQjmsProducer.enqueue",
                    "set sender_name: "+sender.getName()+"\n"+
                    "set sender_addr: "+sender.getAddress()+"\n"+
                    "set sender_protocol: "+sender.getProtocol());
            } else {
                enq_stmt.setString(getIndex(enquStmtType, "sender_name"),
                                   null);
                enq_stmt.setString(getIndex(enquStmtType, "sender_addr"),
                                   null);
                enq_stmt.setInt(getIndex(enquStmtType, "sender_protocol"),
                                0);

                AQjmsOracleDebug.trace(
                    5,
                    "AQjmsProducer.enqueue",
                    "set sender_name: null\n"+
                    "set sender_addr: null\n"+
                    "set sender_protocol: null");
            }

            // Always null. -2 is java.sql.Types.BINARY, the type used for every RAW id parameter
            // in this method.
            enq_stmt.setNull(getIndex(enquStmtType, "original_msgid"),
                             -2);

            AQjmsOracleDebug.trace(5,
                "AQjmsProducer.enqueue", "set original_msgid: null");

            // The correlation id is bound as a string and may be null.
            enq_stmt.setString(
                        getIndex(enquStmtType, "correlation"),
                        message.getJMSCorrelationID());

            AQjmsOracleDebug.trace(
                5,
                "AQjmsProducer.enqueue",
                "set correlation: "+message.getJMSCorrelationID());

            // Visibility is bound as an INTEGER object, like priority and delay below.
            enq_stmt.setObject(getIndex(enquStmtType, "visibility"),
                Integer.valueOf(visib), java.sql.Types.INTEGER);

            AQjmsOracleDebug.trace(5,
                "AQjmsProducer.enqueue", "set visibility: " + visib);

            enq_stmt.setObject(getIndex(enquStmtType, "priority"),
                               Integer.valueOf(priority), java.sql.Types.INTEGER);

            AQjmsOracleDebug.trace(5,
                        "AQjmsProducer.enqueue", "set priority: " + priority);

            // Seconds, the unit of the deliveryDelay field.
            enq_stmt.setObject(getIndex(enquStmtType, "delay"),
                               Integer.valueOf(msg_delay), java.sql.Types.INTEGER);

            AQjmsOracleDebug.trace(5,
                        "AQjmsProducer.enqueue", "set delay: " + msg_delay);

            // Seconds, with -1 meaning no expiration.
            enq_stmt.setLong(getIndex(enquStmtType, "expiration"), ttl_secs);

            AQjmsOracleDebug.trace(
                5,
                "AQjmsProducer.enqueue",
                "set expiration: "+ttl_secs);

            if (seq_deviation != null) {
                // Only deviations 2 and 3 are accepted; any other value raises error 154.
                // relative_msgid is bound as null when not given.
                if(seq_deviation.intValue() != 2 &&
                   seq_deviation.intValue() != 3)
                    AQjmsError.throwEx(154);
                else {
                    enq_stmt.setObject(getIndex(enquStmtType, "sequence_deviation"), seq_deviation, java.sql.Types.INTEGER);
                    if (relative_msg_id != null)
                        enq_stmt.setObject(getIndex(enquStmtType, "relative_msgid"), relative_msg_id, -2);
                    else
                        enq_stmt.setNull(getIndex(enquStmtType, "relative_msgid"), -2);

                    AQjmsOracleDebug.trace(5,
                        "AQjmsProducer.enqueue",
                        "set seq_deviation: "+seq_deviation+"\n"+
                        "set relative_msgid: "+relative_msg_id);
                }
            } else {
              // Without a deviation both parameters are bound as SQL NULL.
              enq_stmt.setNull(getIndex(enquStmtType, "sequence_deviation"), java.sql.Types.NUMERIC);
              enq_stmt.setNull(getIndex(enquStmtType, "relative_msgid"), -2);

                AQjmsOracleDebug.trace(
                    5,
                    "AQjmsProducer.enqueue",
                    "set seq_deviation: null\n"+ "set relative_msgid: null");
            }

            enq_stmt.setString(getIndex(enquStmtType, "exception_queue"),
                                   exceptionQ);
            AQjmsOracleDebug.trace(5,
                                   "AQjmsProducer.enqueue",
                                   "set exception_queue: " + exceptionQ);

            // Bound as 1 for every message on this path.
            enq_stmt.setObject(getIndex(enquStmtType, "payload_type"), Integer.valueOf(1), java.sql.Types.INTEGER);
            AQjmsOracleDebug.trace(5,
                                   "AQjmsProducer.enqueue",
                                   "set payload_type: 1");
            // The new message id comes back through this BINARY out parameter.
            enq_stmt.registerOutParameter(getIndex(enquStmtType, "msgid"), -2);

            AQjmsOracleDebug.trace(5,
                                   "AQjmsProducer.enqueue",
                                   "register out parameter msgid.");
            // recipients
            if((index = getIndex(enquStmtType, "recipients")) != -1)
            {
                // Only statements with a recipients parameter bind it; a null or empty list is
                // bound as a typed NULL of SYS.AQ$_RECIPIENTS.
                if(recipient_list != null && recipient_list.length > 0)
                    {
                        // A null element in the list raises error 201 inside
                        // createRecpArrayfromAgentList.
                        recp_array = createRecpArrayfromAgentList(recipient_list);
                        enq_stmt.setObject(index, recp_array, oracle.jdbc.OracleTypes.ARRAY);
                    }
                else
                {
                        enq_stmt.setNull(index, oracle.jdbc.OracleTypes.ARRAY, "SYS.AQ$_RECIPIENTS");
                }
                AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                                       "set recipients: "+recipient_list);
            }

            // object_user_data
            if((index = getIndex(enquStmtType, "object_user_data")) != -1)
            {
              // Only ADT statements have object_user_data. The payload is bound by interface,
              // CustomDatum first, and any other class raises error 129.
              if(co_payload instanceof CustomDatum)
              {
                enq_stmt.setCustomDatum(index, ((CustomDatum)co_payload));
              }
              else if(co_payload instanceof OracleData)
              {
                enq_stmt.setObject(index, (OracleData)co_payload);
              }
              else if(co_payload instanceof ORAData)
              {
                enq_stmt.setObject(index, (ORAData)co_payload);
              }
              else
                AQjmsError.throwEx(129);
              AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                                     "set object_user_data: "+co_payload);
            }
            
            // jms_message
            if((index = getIndex(enquStmtType, "jms_message")) != -1)
            {
            	// The container is built with use_templobs. Afterwards the message reports whether
            	// its LOB still has to be written, which feeds create_new_lob below.
            	enq_stmt.setObject(index,((AQjmsMessage)message).getMessageCont(jms_sess, use_templobs, false));
        writeLobLater = ((AQjmsMessage)message).getWriteLobLater();
                AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                                       "set jms_message: "+message);
            }
            
            // signature
            if((index = getIndex(enquStmtType, "signature")) != -1)
            {
                // A missing signature is bound as a typed NULL of SYS.AQ$_SIG_PROP.
                if(signature != null)
                  enq_stmt.setObject(index, signature);
                else
                  enq_stmt.setNull(index, oracle.jdbc.OracleTypes.STRUCT, "SYS.AQ$_SIG_PROP");
                  
                AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                                       "set signature: "+signature);
            }

                // transformation
                if ((index = getIndex(enquStmtType, "transformation")) != -1) {
                  // Bound as given, null included, when the statement has the parameter.
                  enq_stmt.setString(index, transfxm);
                  AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                        "set transformation: "+transfxm);
                }

                // The boolean is passed as the integer 1 or 0.
                if((index = getIndex(enquStmtType, "gen_payload")) != -1)
                {   if(gen_pload)
                    {
                        enq_stmt.setInt(index, 1); // true in PLSQL
                    }
                    else
                    {
                        enq_stmt.setInt(index, 0); // false in PLSQL
                    }
                    AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                                           "set gen_payload: "+gen_pload);
                }
                // 1 exactly when writeLobLater is true; writeLobLater stays true when the
                // statement has no jms_message parameter.
                if((index = getIndex(enquStmtType, "create_new_lob")) != -1){
                	int create_empty_lob = writeLobLater?1:0;
                	
                	enq_stmt.setObject(index, Integer.valueOf(create_empty_lob), java.sql.Types.INTEGER);
                    AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                                           "set create_new_lob: "+create_empty_lob);
                }

		// Bound only where this statement version defines the parameter.
		if((index = getIndex(enquStmtType, "delivery_mode")) != -1)
	        {
			enq_stmt.setInt(index, aqDeliveryMode);
	                AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
	                		            "set AQ delivery_mode: "+aqDeliveryMode);
	        }

            // Execution time in milliseconds is traced at level 1 around the call.
            long starttime = System.currentTimeMillis();
            enq_stmt.execute();
            long endtime = System.currentTimeMillis();
            // From here a failure before LOB_WRITTEN makes the finally block roll back or purge
            // the new row.
            enqueueState = "MESSAGE_INSERTED";

            AQjmsOracleDebug.trace(1, "AQjmsProducer.enqueue",
                        "execute Query "+(endtime-starttime)+" msecs");

                // Get out the message id
            msg_id = enq_stmt.getBytes(getIndex(enquStmtType, "msgid"));

            ((AQjmsMessage) message).setJMSMessageID(msg_id);
        }
        // write the LOB payload after the message row exists
        if(((AQjmsMessage)message).getWriteLobLater()){
        	((AQjmsMessage) message).writeLob(jms_sess, msg_dest, msg_id, is_anydata_dest);	
        }
        // Reached after the optional LOB write; the id is read from the message again, since both
        // branches have set it.
        enqueueState = "LOB_WRITTEN";
        msg_id = ((AQjmsMessage) message).getJMSMessageIDAsBytes();

            // Headers change only after insert and LOB write succeeded.
            message.setJMSDestination(msg_dest);
            message.setJMSDeliveryMode(deliveryMode);
            // the expiration field = gmt time plus the time to
            // live value.
            if(timeToLive != 0 &&
               timeToLive != -1) {
                // Rebuilt from truncated seconds: TTL 2500 ms gives ttl_secs 2, so JMSExpiration
                // is the timestamp plus 2000, not plus 2500 as on the jdbcEnqueue path.
                expire = curr_date.getTime() + ttl_secs * 1000;
                message.setJMSExpiration(expire);
            }
            else
                message.setJMSExpiration(0);

            // Priority (possibly mapped), effective delay and exception queue are written back
            // onto the message.
            message.setJMSPriority(priority);
            ((AQjmsMessage)message).setDelay(msg_delay);
            ((AQjmsMessage)message).setExceptionQueue(exceptionQ);
            // Headers are copied back to the caller's message when a foreign one was converted.
            if (orig_msg != message) {
                copyAQjmsMessageSendHeaders(message, orig_msg);
            }
            
            enqueueState = "SEND_COMPLETED";

          // Commits only outside a transaction, as on the other paths.
          if (!jms_sess.isInTransactionRechecked())
          {
            jms_sess.forceCommit();
          }
      }

        catch (SQLException ex) {
            
          // On an SQL error the statement is passed to the session's destroyStmt; errors there are
          // only traced.
          try
          {
            if(enq_stmt != null)
            {
                jms_sess.destroyStmt(enq_stmt);
            }
          }
          catch (Exception ex2)
          {
            AQjmsOracleDebug.traceEx(5, "AQjmsProducer.enqueue-ex2", ex2);
          }
    AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", ex);
          // a disabled queue is not reported to the caller
          if (ex.getErrorCode() != 24033)
            throw new AQjmsException(ex);
        } catch (JMSException jmse) {
          // JMS errors keep their own type and code.
          AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", jmse);
          throw jmse;
        } catch (Exception e)
        {
          AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", e);
          // Any other exception, runtime ones included, becomes error 122 with the cause attached.
          AQjmsError.throwEx(122, e);
        } finally {
          // Same cleanup rule as jdbcEnqueue: only a failure between the insert and the LOB write
          // rolls back or purges the message.
          if (enqueueState.equals("MESSAGE_INSERTED"))
          {
            try {
                if (!jms_sess.isInTransactionRechecked()) {
                        jms_sess.forceRollback();
                } else {
                        if(!purgeEmptyMessage(msg_dest.getCompleteName(), msg_id))
                                jms_sess.setConsistency(false);
                }
            } catch (Throwable e) {
            }
          }
          // Runs with false for a single send; a temporary-LOB truncation failure drops the
          // session's cached LOB of that kind.
          try
          {
             ((AQjmsMessage) message).messageSendCallback(false);
          }
          catch(AQjmsTempLobTruncateException te)
          {
            if (te.isBlob())
              jms_sess.cachedTempBlob = null;
            else
              jms_sess.cachedTempClob = null;
          } catch (Throwable e) {
          }
          
          try
          {
            // Released last, and any unlock error is suppressed.
            unlock("enqueue");
          }
          catch (Throwable e)
          {
          }
          
          AQjmsOracleDebug.trace(4, "AQjmsProducer.enqueue", "exit");
        }
    } // end enqueue

  // if enqueued, then new lob is created and we tried filling up the
  // lob, but got an error and we have to delete the message
  private boolean purgeEmptyMessage(String queueName, byte[] msgId)
  {
    AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage", "enter");

    CallableStatement stmt;
    boolean success = true;

    try
    {
        Connection db_conn = jms_sess.getDBConnection();
        // Removes one message by queue name and id through dbms_aqjms.aq$_purge_message. It is
        // called only from the cleanup in jdbcEnqueue and enqueue when a transaction is open.
        String purgeStmtString = "begin dbms_aqjms.aq$_purge_message(queue_name => ?, msgid => ?); end; ";
        AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage",
                                             "the purge statement:\n"+purgeStmtString);
        // Prepared on the session's connection for every call.
        stmt = db_conn.prepareCall(purgeStmtString);
        stmt.setString(1, queueName);
        stmt.setBytes(2, msgId);
        stmt.execute();
        AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage",
                                             "purging the empty message is successful");
    } catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(1, "AQjmsProducer.purgeEmptyMessage encountered exception", e);
      // Any exception is traced and turned into false, and the caller then marks the session
      // inconsistent.
      success = false;
    }
    AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage", "exit: success=" + success);

    return success;
  }

    // JMS PERSISTENT (2) maps to AQ persistent (1), anything else to buffered (2)
    private int deliveryModeFromJMSToAQ(int jmsMode) {
      // Example: 2 gives 1, while 1 or any other value, such as 0 or 5, gives 2; no validation is
      // done here.
      if (jmsMode == 2) return 1;
      else return 2;
    }

  /**
   * Position of a named parameter in the enqueue statement of the given kind for the session's
   * database version. -1 means that statement has no such parameter, and callers use it to skip
   * optional bindings.
   */
  private int getIndex(int enquStmtType, String paraName) throws JMSException {

    int index = AQjmsInterOp.getEnqueueStmtIndex(jms_sess.getDBVersion(), enquStmtType, paraName);

    if(index != -1)
        AQjmsOracleDebug.trace(5, "AQjmsProducer.getIndex",
                "parameter: " + paraName+", index: "+index);

    return index;
  }

    //**************************************************************************
    //******************************TopicPublisher methods**********************
    //**************************************************************************

   /**
    * Returns the topic assigned to the TopicPublisher.
    *
    * @exception  JMSException the producer is not a topic publisher.
    */
  public synchronized Topic getTopic()
    throws JMSException
  {
     checkClosed("getTopic");
     // Only type 20 returns the destination as a Topic; every other type raises error 107.
     if(type == 20)
        return (Topic)prod_dest;

    AQjmsError.throwEx(107, "QueueReceiver");
    return null;
  }

    /**
    * Publishes a message to the default topic.
    *
    * @param message
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized void publish(Message message)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-1", "entry");
    checkClosed("publish");
    // Default-topic publishing is limited to type 20. Types 10 and 30 reach a default topic
    // through send instead.
    if(type != 20)
         AQjmsError.throwEx(107, "QueueSender");

    // An unbound producer must pass a topic explicitly.
    if(prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    // Just forward to the publish() implementation
    publish(prod_dest, message, del_mode, m_priority, m_timetolive, null, null, false, null, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-1", "exit");
  }

  public synchronized void publish(Message message, int deliveryMode,
            int priority, long timeToLive)
    throws JMSException
  {
    // Like publish(Message) but with the caller's mode, priority and TTL.
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-2", "entry");
    checkClosed("publish(msg,mode,prio,ttl)");
    if(type != 20)
         AQjmsError.throwEx(107, "QueueSender");

    if(prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    publish(prod_dest, message, deliveryMode, priority, timeToLive, null, null, false, null, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-2", "exit");
  }

    /**
    * Publishes a message to the supplied topic.
    *
    * @param topic
    * @param message
    * @exception   JMSException Jakarta Provider could not get marker.
    */

  public synchronized void publish(Topic topic, Message message)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-3", "entry");
    // No checkClosed or type check here; the main publish does the closed check.
    publish(topic, message, del_mode, m_priority, m_timetolive, null, null, false, null, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-3", "exit");
  }

  public synchronized void publish(Topic topic, Message message, int deliveryMode,
            int priority, long timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-4", "entry");
    // Explicit values, commit-time visibility, no recipients and no listener.
    publish(topic, message, deliveryMode, priority, timeToLive, null, null, false, null, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-4", "exit");
  }

    //**************************************************************************
    //******************************Buffered publish****************************
    //**************************************************************************
  /**
   * Publishes the message to the topic with immediate visibility
   * option. That means the message becomes visible
   * for dequeue immediately after the call returns.
   * The message delivery mode is NON_PERSISTENT.
   * Not available for sharded topics.
   *
   * @param topic
   * @param message
   * @param priority     - minimum 0 (lowest) to maximum 9 (highest)
   * @param timeToLive   - 0 or -1 (unlimited), else specified milliseconds
   *
   * @exception JMSException the message could not be published.
   */

    public synchronized void bufferPublish(Topic topic, Message message,
                                           int priority, long timeToLive)
        throws JMSException
    {

        // As in bufferSend, the cast happens first, so the topic must be an AQjmsDestination;
        // sharded topics raise error 244.
        if (((AQjmsDestination)topic).isSharded()) {
            AQjmsError.throwEx(244, "bufferPublish");
        }

        AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferPublish",
                                             "entry");

        // JMS mode 1 with immediate visibility gives AQ mode 2 and visibility 1 in every enqueue
        // path.
        publish(topic, message, 1, priority, timeToLive,
                          null, null, true, null, null);
        AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferPublish",
                                             "exit");
    }



    //**************************************************************************
    //**************************Main publish method*****************************
    //**************************************************************************

    // Main internal publish method used by all publish variants (including
    // bufferPublish and the recipient list variants.).
    synchronized void publish(Topic topic, Message message, int deliveryMode,
            int priority, long timeToLive,Integer seq_deviation,
            byte[] relative_msg_id, boolean immediate_visibility,
            AQjmsAgent[] recipientList, CompletionListener completionListener)
            throws JMSException {
        // Main publish, where every single-message topic variant ends. It mirrors the main send
        // but resolves a topic and passes the recipient list to whichever enqueue path is chosen.
        AQjmsDestination dest_topic = null;
        boolean retry = false;

        AQjmsOracleDebug.trace(4,
         "AQjmsProducer.publish-5", "entry");

        checkClosed("publish(t,msg,mode,prio,ttl,seq..)");

        if(message == null)
        {
            AQjmsError.throwEx(133);
        }

        // As in the main send, the completion worker is started once on the first call with a
        // listener; a launch failure is only traced.
        try {
            // start the worker delivering completion events on first use
            if (completionListener != null && completionLsnrWorker == null) {
                completionLsnrWorker = new AQjmsCompletionListenerWorker(this);
                completionLsnrWorker.launch();
            }
        } catch (Exception e) {
            AQjmsOracleDebug.traceEx(3,
                                     "AQjmsProducer.publish", e);
        }

        // With no topic the default must have a topic name; an explicit topic only needs to be an
        // AQjmsDestination. Both failures raise invalid-destination error 166.
        if(topic == null)
        {
            if(prod_dest != null && prod_dest.getTopicName() != null)
            {
                dest_topic = prod_dest;
            }
            else
            {
                AQjmsError.throwInvalidDestEx(166);
            }
        }
        else if (topic instanceof AQjmsDestination)
        {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.publish",
                            "topic: "+((AQjmsDestination)topic).getCompleteName());
            dest_topic = (AQjmsDestination)topic;
        }
        else
        {
            AQjmsError.throwInvalidDestEx(166);
        }
        
        // enqueue the message; retried when a migration was cancelled
        do {
            retry = false;
            try {
                // Same path choice as the main send; here the recipient list reaches all three
                // enqueue methods.
                if (AQjmsConstants.useJdbcAQ() &&
                    jms_sess.getDriver().equalsIgnoreCase("thin") && !isXMLType(message)) {
                    // As in send, JSON messages stay on jdbcEnqueue for sharded or migrating
                    // topics.
                    if ((dest_topic.isSharded() || dest_topic.isMigrating())
                        && !(message instanceof AQjmsAdtMessage) && !(message instanceof AQjmsJsonMessage)) {
                        jdbcEnqueueSh(dest_topic, message, deliveryMode, priority,
                                      timeToLive, immediate_visibility, recipientList);
                    } else {
                        jdbcEnqueue(dest_topic, message, deliveryMode, priority, timeToLive, seq_deviation,
                                    relative_msg_id, immediate_visibility, recipientList);
                    }
                } else {
                    enqueue(dest_topic, message, deliveryMode, priority, timeToLive, seq_deviation,
                            relative_msg_id, immediate_visibility, recipientList);
                }
                // The listener is queued only after a successful enqueue.
                if (completionListener != null) {
                    completionLsnrWorker.add(this, completionListener, message);
                }
            } catch (JMSException ex) {
                String exM = ex.getMessage();
                String exErrCode = ex.getErrorCode();
                
                int exErrCodeInt = 0;
                try {
                    exErrCodeInt = Integer.parseInt(exErrCode);
                } catch (Exception e) {
                }

                // As in the main send, any code except 25609 is rethrown with the parsed code and
                // connection info.
                if (exErrCodeInt != 25609) {
                    
                    retry = false;
                    if (this.jms_sess != null && this.jms_sess.jdbcConnInfo != null) {
                        exM += ". JDBC Connection Info: " + this.jms_sess.jdbcConnInfo.toString();
                    }
                    
                    AQjmsOracleDebug.trace(2,
                                           "AQjmsProducer.publish-5", "Exception Recieved: "+exM+" ErrorCode "+ exErrCode);
                    JMSException newJmsExcp = new AQjmsException(exM,exErrCodeInt,ex);
                    throw newJmsExcp;
                }
                
                // Reset the migrating flag
                dest_topic.getProperty().setMigrating(false);
                // The migrating flag was cleared just above, so the next pass can route the
                // message through jdbcEnqueue when the topic is not sharded.
                retry = true;
                if (this.jms_sess != null && this.jms_sess.jdbcConnInfo != null) {
                    AQjmsOracleDebug.trace(0, "AQjmsProducer.publish-5",
                                           "CANCEL_MIGRATION occurred and enqueue request is routed for " +
                                           "JDBC Connection Info: " + this.jms_sess.jdbcConnInfo.toString());
                } else {
                    AQjmsOracleDebug.trace(0, "AQjmsProducer.publish-5",
                                           "CANCEL_MIGRATION occurred and enqueue request is routed");
                }
                // Jumps to the while test with retry true; every 25609 failure causes another
                // pass.
                continue;
            }
            break; // while (retry)
        } while (retry);

        AQjmsOracleDebug.trace(4,
                               "AQjmsProducer.publish-5", "exit");
        

   } // publish main

   /**
    * Publishes a message to the pre-assigned default topic
    * with the supplied recipient list.
    *
    * @param message
    * @param recipientList
    * @exception   JMSException JMS session could not get marker.
    */

   public synchronized void publish(Message message,
                                    AQjmsAgent[] recipientList)
     throws JMSException
   {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-6", "entry");
    checkClosed("publish(msg,rcplist)");
    // Recipient publishing to the default topic is limited to type 20.
    if(type != 20)
         AQjmsError.throwEx(107, "QueueSender");

    if(prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    // The recipients apply to this message only; mode, priority and TTL come from the producer
    // defaults.
    publish((Topic)prod_dest, message, del_mode, m_priority,
                m_timetolive, null, null, false, recipientList, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-6", "exit");
   }

   /**
    * Publishes a message to the supplied topic with the supplied recipient list.
    *
    * @param topic
    * @param message
    * @param recipientList
    * @exception   JMSException JMS session could not get marker.
    */

   public synchronized void publish(Topic topic, Message message,
                                    AQjmsAgent[] recipientList)
     throws JMSException
   {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-7", "entry");
    // No closed or type check here; the main publish does the closed check.
    publish(topic, message, del_mode, m_priority,
                m_timetolive, null, null, false, recipientList, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-7", "exit");
   }

   /**
    * Publishes a message to the pre-assigned topic with the supplied
    * recipient list and other delivery parameters.
    *
    * @param message
    * @param recipientList
    * @param deliveryMode
    * @param priority
    * @param timeToLive
    *
    * @exception   JMSException JMS session marker.
    */

   public synchronized void publish(Message message,
                                    AQjmsAgent[] recipientList, int deliveryMode,
                                    int priority, long timeToLive)
     throws JMSException
   {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-8", "entry");
    // No checkClosed before the type check; the main publish does it.
    if(type != 20)
         AQjmsError.throwEx(107, "QueueSender");

    if(prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    publish(prod_dest, message, deliveryMode, priority, timeToLive,
            null, null, false, recipientList, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-8", "exit");
   }

   public synchronized void publish(Topic topic, Message message,
                                    AQjmsAgent[] recipientList, int deliveryMode,
                                    int priority, long timeToLive)
     throws JMSException
   {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-9", "entry");
    // Explicit values plus recipients, commit-time visibility and no listener.
    publish(topic, message, deliveryMode, priority, timeToLive,
                null, null, false, recipientList, null);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-9", "exit");
   }


    /**
     * Converts the array of agents to an SYS.AQ$_RECIPIENTS array.
     *
     * @param recp_list    the array of agents
     *
     * @exception JMSException the conversion failed.
     */
    private OracleArray createRecpArrayfromAgentList(
                AQjmsAgent recp_list[]) throws JMSException
    {
        // Builds the SYS.AQ$_RECIPIENTS array for the PL/SQL statement; each AQjmsAgent becomes an
        // AQOracleAgent with the same name, address and protocol, in list order.
        Connection db_conn = null;
        Object[] obj_array = null;
        OracleArray recp_array = null;
        int num_recps = 0;
        AQOracleAgent ora_agt = null;
        AQjmsAgent agt = null;
        int i = 0, j = 0;

        AQjmsOracleDebug.trace(5,
                                "AQjmsProducer.createRecpArrayfromAgentList",
                                "entry");
        // A null or empty list raises error 145; enqueue calls this only for non-empty lists.
        if(recp_list == null || recp_list.length == 0) {
            AQjmsError.throwEx(145);
        }

        num_recps = recp_list.length;

        obj_array = new Object[num_recps];

        try
        {
          for(i = 0; i < num_recps; i++) {
            agt = recp_list[i];

            // A null agent anywhere in the list raises error 201.
            if(agt == null) {
                j = i + 1;
                AQjmsError.throwEx(201);
            }
            // Building an AQOracleAgent may throw SQLException, which is wrapped in
            // AQjmsException.
            ora_agt = new AQOracleAgent(agt.getName(),
                                        agt.getAddress(),
                                        agt.getProtocol());
            AQjmsOracleDebug.trace(5,
                                   "AQjmsProducer",
                                   "recp["+i+"]: "+agt.getName()+"::"+agt.getAddress()+"::"+agt.getProtocol());

            obj_array[i] = ora_agt;
          }
        } catch(SQLException ex) {
          throw new AQjmsException(ex);
        }

        try {
          // A failure to get the connection becomes error 112.
          db_conn = jms_sess.getDBConnection();
        } catch (Exception ex) {
          AQjmsError.throwEx(112, ex);
        }

        try {
          // The driver creates the collection from the agent objects; SQL errors are traced and
          // wrapped.
          recp_array = (OracleArray)((OracleConnection)db_conn)
                                    .createOracleArray("SYS.AQ$_RECIPIENTS",
                                                        obj_array);
        } catch(SQLException sqlex) {
          AQjmsOracleDebug.traceEx(3,
                                  "AQjmsProducer.createRecpArrayfromAgentList",
                                  sqlex);
          throw new AQjmsException(sqlex);
        }

        AQjmsOracleDebug.trace(5, "AQjmsProducer.createRecpArrayfromAgentList", "exit");
        return recp_array;
    }


  //**************************************************************************
  //**************************Other methods***********************************
  //**************************************************************************

    /**
    * Closes the message producer.
    * 
    * @exception JMSException   the producer could not be closed
    */


    public void close() throws JMSException
    {
        // Closing is handled by the base class; localClose below holds this producer's own
        // teardown.
        super.close();
    }

    /**
     * Clears the session reference and closes the completion worker if one was started. Afterwards
     * isProducerClosed returns true.
     */
    protected synchronized void localClose() throws JMSException 
    {
      AQjmsOracleDebug.trace(4, "AQjmsProducer.localClose", "ENTRY");
      jms_sess = null;  // marks this producer as closed
      // The worker exists only if a send or publish with a listener ran.
      if (completionLsnrWorker != null) {
          completionLsnrWorker.close();
      }
      AQjmsOracleDebug.trace(4, "AQjmsProducer.localClose", "EXIT");
    }

    /**
     * Closed means only that jms_sess is null.
     */
    boolean isProducerClosed()
    {
        if(jms_sess == null)
        {
          AQjmsOracleDebug.trace(5, "AQjmsProducer.isProducerClosed",
                "Producer closed");
            return true;
        }
        return false;
    }

    // check that the message type matches the payload type of the
    // destination
  void checkMessageType(String adtType, Message message,
        boolean usingOCI) throws JMSException {
        // Raises error 108, with a class label and adtType, when the message class does not fit
        // the destination's payload type. Each JMS body kind accepts its own SYS.AQ$_JMS_*_MESSAGE
        // type or SYS.ANYDATA, and also SYS.AQ$_JMS_MESSAGE when generic payloads are usable.
        AQjmsOracleDebug.trace(5, "AQjmsProducer.checkMessageType", "adt type: "+adtType);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.checkMessageType", "message_class: "+message.getClass().getName());
        
        boolean gen_pload = false;
        boolean use_gen_pload = false;

        // a SYS.AQ$_JMS_MESSAGE destination accepts every JMS body type
        // when generic message support is available
        if (adtType != null)
        {
            gen_pload = adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE");
            // Usable over OCI or when the session reports generic message support. Example: a
            // MapMessage to SYS.AQ$_JMS_MESSAGE with usingOCI false and no such support fails with
            // 108.
            use_gen_pload = gen_pload && (usingOCI || jms_sess.hasGenMsgSupport());
        }

        // Type names are compared ignoring case, so sys.aq$_jms_text_message also matches.
        if (message instanceof AQjmsTextMessage) {
            if (!(adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) &&
                !(adtType.equalsIgnoreCase("SYS.ANYDATA")) &&
                !use_gen_pload) {
                AQjmsError.throwEx(108, "TextMessage", adtType);
            }
        } else if (message instanceof AQjmsBytesMessage) {
            if (!(adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")) &&
                !(adtType.equalsIgnoreCase("SYS.ANYDATA")) &&
                !use_gen_pload) {
                AQjmsError.throwEx(108, "BytesMessage",
                        adtType);
            }
        } else if (message instanceof AQjmsStreamMessage) {
            if (!(adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) &&
                !(adtType.equalsIgnoreCase("SYS.ANYDATA")) &&
                !use_gen_pload) {
                AQjmsError.throwEx(108, "StreamMessage",
                        adtType);
            }
        } else if (message instanceof AQjmsMapMessage) {
            if (!(adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) &&
                !(adtType.equalsIgnoreCase("SYS.ANYDATA")) &&
                !use_gen_pload) {
                AQjmsError.throwEx(108, "MapMessage",
                        adtType);
            }
        } else if (message instanceof AQjmsObjectMessage) {
            if (!(adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) &&
                !(adtType.equalsIgnoreCase("SYS.ANYDATA")) &&
                !use_gen_pload) {
                AQjmsError.throwEx(108, "ObjectMessage",
                        adtType);
            }
        } else if (message instanceof AQjmsAdtMessage) {
            // ADT messages are refused by the six JMS message types and accepted by every other
            // payload type, SYS.ANYDATA included.
            if ((adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) ||
                (adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) ||
                (adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")) ||
                (adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) ||
                (adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) ||
                (adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))) {
                AQjmsError.throwEx(108, "AdtMessage", adtType);
            }
        } else if (message instanceof AQjmsJsonMessage) {
            // JSON messages are accepted only when the destination reports no ADT type.
            if (adtType != null) {
                AQjmsError.throwEx(108, "JsonMessage", adtType);
            }
        } else {
            // Any other class, such as a plain AQjmsMessage that was not header-only converted, is
            // refused with its class name.
            AQjmsError.throwEx(108, message.getClass().getName(), adtType);
        }
    }

    /**
     * Converts a header-only message into the message type matching the
     * payload type of the destination.
     * 
     * @param msg The message to convert
     * @param adt_type The payload type of the destination
     * @return The converted message, or the message itself if no conversion applies.
     * @throws JMSException An error occurred during the conversion.
     */
    private static Message convertHeaderMessage(Message msg, String adt_type) throws JMSException {       
        // Only header-only AQ messages are rebuilt, as a new object of the matching class made
        // from the message; ANYDATA and the generic type get a BytesMessage. Example: a
        // header-only message for SYS.AQ$_JMS_MAP_MESSAGE becomes an AQjmsMapMessage.
        if ((msg instanceof AQjmsMessage) && ((AQjmsMessage)msg).isHeaderOnly()) {
            if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) {
                return new AQjmsTextMessage((AQjmsMessage)msg);
            } else if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")
                    || adt_type.equalsIgnoreCase("SYS.ANYDATA")
                    || adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) {
                return new AQjmsBytesMessage((AQjmsMessage)msg);
            } else if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) {
                return new AQjmsStreamMessage((AQjmsMessage)msg);
            } else if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) {
                return new AQjmsMapMessage((AQjmsMessage)msg);
            } else if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) {
                return new AQjmsObjectMessage((AQjmsMessage)msg);
            }
        }
        // Other payload types and messages with a body are returned unchanged. adt_type must be
        // non-null when the message is header-only.
        return msg;
    }

    // copies a message from another JMS provider into an AQ message
    private static Message convertForeignMessage(AQjmsSession s, Message msg) throws JMSException {
        // AQ messages and null are returned as they are. Anything else is copied into a new
        // session-created message of the matching kind, tested in the order bytes, map, object,
        // stream, text, with a plain message as fallback.
        if (msg == null || msg instanceof AQjmsMessage) {
            return msg;
        }
        Message ret = null;
        if (msg instanceof BytesMessage) {
            ret = (Message)s.createBytesMessage();
        } else if (msg instanceof MapMessage) {
            ret = (Message)s.createMapMessage();
        } else if (msg instanceof ObjectMessage) {
            ret = (Message)s.createObjectMessage();
        } else if (msg instanceof StreamMessage) {
            ret = (Message)s.createStreamMessage();
        } else if (msg instanceof TextMessage) {
            ret = (Message)s.createTextMessage();
        } else {
            ret = (Message)s.createMessage();
        }
           
        // Correlation id, reply-to and type are copied before the properties and body.
        copyForeignClientHeaders(msg, ret);
        
        Enumeration pe = msg.getPropertyNames();
        while (pe != null && pe.hasMoreElements()) {
            String k = (String)pe.nextElement();
            if (k != null) {
                Object myprop = msg.getObjectProperty(k);
                if (myprop != null) {
                    // Non-system properties are always copied, system properties only when
                    // AQjmsMessage lists them as settable. Null names and null values are skipped.
                    if (!AQjmsMessage.isSystemProperty(k)) {
                        ret.setObjectProperty(k, myprop);
                    } else if (AQjmsMessage.isSettableSystemProperty(k)) {
                        ret.setObjectProperty(k, myprop);
                    }
                }
            }
        }
        
        // The foreign body is reset and read in 1024-byte chunks until readBytes returns -1, so a
        // 2500-byte body is copied as 1024, 1024 and 452 bytes.
        if (msg instanceof BytesMessage) {
            ((BytesMessage)msg).reset();
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = ((BytesMessage)msg).readBytes(buf)) != -1) {
                ((BytesMessage)ret).writeBytes(buf, 0, len);
            }
        } else if (msg instanceof MapMessage) {
            // Map entries are copied one by one with their object values.
            Enumeration e = ((MapMessage)msg).getMapNames();
            while (e != null && e.hasMoreElements()) {
                String k = (String)e.nextElement();
                ((MapMessage)ret).setObject(k, ((MapMessage)msg).getObject(k));
            }
        } else if (msg instanceof ObjectMessage) {
            // A null object body leaves the copy without a body.
            Serializable body = ((ObjectMessage)msg).getObject();
            if (body != null) {
                ((ObjectMessage)ret).setObject(body);
            }
        } else if (msg instanceof StreamMessage) {
            ((StreamMessage)msg).reset();
            Object item = null;
            // Items are copied until readObject returns null or throws MessageEOFException; that
            // exception marks the end and is swallowed.
            try {
                while ((item = ((StreamMessage)msg).readObject()) != null) {
                    ((StreamMessage)ret).writeObject(item);
                }
            } catch (MessageEOFException e) {
            }
        } else if (msg instanceof TextMessage) {
            String body = ((TextMessage)msg).getText();
            if (body != null) {
                ((TextMessage)ret).setText(body);
            }
        }
        // The caller keeps its own message; the enqueue paths later copy the provider headers back
        // to it.
        return ret;
    }

    /**
     * Copies the provider-set headers from the sent AQ copy to the caller's foreign message:
     * destination, delivery mode, expiration, priority, id and timestamp.
     */
    private static void copyAQjmsMessageSendHeaders(Message aqJmsSourceMessage, Message foreignDestinationMessage) throws JMSException {
        try {
            // A foreign implementation that rejects an AQ destination only leads to a trace; the
            // other headers are still copied.
            foreignDestinationMessage.setJMSDestination(aqJmsSourceMessage.getJMSDestination());
        } catch (JMSException e) {
            AQjmsOracleDebug.traceEx(5,
                    "Foreign message does not accept an AQ destination as the JMSDestination header -> ignored", e);
        }
        foreignDestinationMessage.setJMSDeliveryMode(aqJmsSourceMessage.getJMSDeliveryMode());
        foreignDestinationMessage.setJMSExpiration(aqJmsSourceMessage.getJMSExpiration());
        foreignDestinationMessage.setJMSPriority(aqJmsSourceMessage.getJMSPriority());
        foreignDestinationMessage.setJMSMessageID(aqJmsSourceMessage.getJMSMessageID());
        foreignDestinationMessage.setJMSTimestamp(aqJmsSourceMessage.getJMSTimestamp());
    }
    /**
     * Copies correlation id and type. A reply-to is kept only if it is an AQjmsDestination or
     * AQjmsAgent; other reply-to values are traced and skipped, and errors reading it are ignored.
     */
    private static void copyForeignClientHeaders(Message foreignSourceMessage, Message aqDestinationMessage) throws JMSException {
        aqDestinationMessage.setJMSCorrelationID(foreignSourceMessage.getJMSCorrelationID());
        try {
            Destination replyDestination = foreignSourceMessage.getJMSReplyTo();
            if (replyDestination instanceof AQjmsDestination || replyDestination instanceof AQjmsAgent) {
                aqDestinationMessage.setJMSReplyTo(replyDestination);
            } else if (replyDestination != null) {
                AQjmsOracleDebug.trace(5, "AQjmsProducer.copyForeignClientHeaders",
                        "Skip copying foreign JMSReplyTo header " + replyDestination);
            }
        } catch (JMSException e) {
            AQjmsOracleDebug.traceEx(5,
                    "Error copying foreign JMSReplyTo header -> ignored", e);
        }
        aqDestinationMessage.setJMSType(foreignSourceMessage.getJMSType());
    }
 
    /**
     * Returns the creation-time destination, which is null for an unbound producer; this method is
     * not synchronized.
     */
    public Destination getDestination() throws JMSException {
        checkClosed("getDestination");
        return (Destination)prod_dest;
    }

    @Override
    public void send(Destination destination, Message message) throws JMSException {
        send(destination, message, (CompletionListener)null);
    }

    /**
     * Only unbound producers may use this variant: a non-AQ destination raises 127, and a bound
     * producer gets UnsupportedOperationException. The destination's own kind chooses the main
     * send or the main publish.
     */
    @Override
    public void send(Destination destination, Message message, CompletionListener completionListener)
            throws JMSException {
        AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "entry");
        checkClosed("send(dest,msg)");
        
        if (!(destination instanceof AQjmsDestination)) {
            AQjmsError.throwInvalidDestEx(127);
        }
        if (prod_dest != null) {
            throw new UnsupportedOperationException("MessageProducer was assigned a destination at creation time");
        }
        
        if (((AQjmsDestination)destination).isQueue()) {
            // If the dest was a queue then send the request to the queue API.
            send((Queue)destination, message, del_mode, m_priority, m_timetolive, null, null, false, completionListener);
        } else {
            // Else send the send to the topic API
            publish((Topic)destination, message, del_mode, m_priority, m_timetolive, null, null, false, null, completionListener);
        }
        AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
    }

    @Override
    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        send(destination, message, deliveryMode, priority, timeToLive, (CompletionListener)null);
    }

    /**
     * Unlike the two-argument form, this variant does not reject bound producers, so explicit
     * mode, priority and TTL can go to any AQ destination.
     */
    @Override
    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive,
            CompletionListener completionListener) throws JMSException {
        AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "entry");
        checkClosed("send(dest,msg,mode,prio,ttl)");
        
        if (!(destination instanceof AQjmsDestination)) {
            AQjmsError.throwInvalidDestEx(127);
        }
        
        if (((AQjmsDestination)destination).isQueue()) {
            // If the dest was a queue then send the request to the queue API.
            send((Queue)destination, message, deliveryMode, priority, timeToLive, null, null, false, completionListener);
        } else {
            // Else send the send to the topic API
            publish((Topic)destination, message, deliveryMode, priority, timeToLive, null, null, false, null, completionListener);
        }
        AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "exit");
    }

    /**
     * Buffered send for either kind, using JMS mode 1 and immediate visibility. A sharded
     * destination raises error 244, and the cast to AQjmsDestination happens before the instanceof
     * check.
     */
    public synchronized void bufferSend(Destination destination, Message message,
        int priority, long timeToLive)
        throws JMSException {

        if (((AQjmsDestination)destination).isSharded()) {
            AQjmsError.throwEx(244, "bufferSend");
        }

        AQjmsOracleDebug.trace(4,
                               "AQjmsProducer.bufferSend", "entry");
        checkClosed("bufferSend(dest,msg,prio,ttl)");
        
        if (!(destination instanceof AQjmsDestination)) {
            AQjmsError.throwInvalidDestEx(127);
        }
        
        if (((AQjmsDestination)destination).isQueue()) {
            // Resolves to the eight-argument send(Destination, ...) below, which routes back to
            // the main queue send.
            send((Queue)destination, message, 1, priority, timeToLive,
                 null, null, true);
        } else {
            // Topics go to the main publish with immediate visibility, no recipients and no
            // listener.
            publish((Topic)destination, message, 1, priority, timeToLive,
                 null, null, true, null, null);
        }
        AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferSend", "exit");
    }

  /**
   * Internal router used by the buffered sends. Queues go to the main send with no listener;
   * topics go to the main publish with no recipient list and no listener.
   */
  synchronized void send(Destination destination,
                         Message message, int deliveryMode,
        int priority, long timeToLive,
        Integer seq_deviation,
        byte[] relative_msg_id, boolean immediate_visibility) throws JMSException {
      AQjmsOracleDebug.trace(4,
        "AQjmsProducer.send-5", "entry");
      checkClosed("send(dest,msg,mode,prio,ttl, seq_deviation, relative_msg_id, visib)");
        
      if (!(destination instanceof AQjmsDestination)) {
          AQjmsError.throwInvalidDestEx(127);
      }
      
      if (((AQjmsDestination)destination).isQueue()) {
      // If the dest was a queue then send the request to the queue API.
    	  send((Queue)destination, message, deliveryMode, priority,  timeToLive, seq_deviation,
    			  relative_msg_id, immediate_visibility, null);
      } else {
          // Else send the send to the topic API
          publish((Topic)destination, message, deliveryMode, priority, timeToLive, seq_deviation, 
        		  relative_msg_id, immediate_visibility, null, null);
      }
      AQjmsOracleDebug.trace(4,
        "AQjmsProducer.send-5", "exit");

   }

    //**************************************************************************
    //**************************Bulk send methods*******************************
    //**************************************************************************

    //------------------------------------------------------------------
    // bulkSend - no specific destination, uses producer default
    //------------------------------------------------------------------
    public void bulkSend(Message[] messages) throws JMSException
    {
    
      // Bulk send to the default destination with all per-message values left to defaults.
      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-1", "entry");

      checkClosed("bulkSend");
    
      // Same type rule as send: only 10 or 30.
      if(type != 10 &&
         type != 30)
          AQjmsError.throwEx(107, "TopicPublisher");

      if(prod_dest == null)
          throw new UnsupportedOperationException("bulkSend is called without a valid Destination");

        // The nulls mean default mode, priority and TTL for every message, no sequence deviation,
        // no relative id and, for topics, no recipient lists.
        if (prod_dest.isQueue())
        {
            // If the dest was a queue then send the request to the queue API.
            bulkSend(prod_dest, messages, null, null, null, null, null);
        }
        else
        {
            // Else send the send to the topic API
            bulkPublish(prod_dest, messages, null, null, null, null, null, null);
        }

      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-1", "exit");

    }


    //------------------------------------------------------------------
    // bulkSend - use producer default for destination
    //------------------------------------------------------------------
    public void bulkSend(
      Message [] messages,
      int        deliveryModes [],
      int        priorities [],
      long       timesToLive [])      throws JMSException
    {

      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-2", "entry");
      checkClosed("bulkSend(msg,mode,prio,ttl)");

      if(type != 10 &&
         type != 30)
      AQjmsError.throwEx(107, "TopicPublisher");
      if(prod_dest == null)
      throw new UnsupportedOperationException("bulkSend is called without a valid Destination");

        // Explicit arrays are passed through; the bulk enqueue methods substitute defaults for
        // arrays that are null.
        if (prod_dest.isQueue())
        {
            // If the dest was a queue then send the request to the queue API.
            bulkSend(prod_dest, messages, deliveryModes, priorities, timesToLive, null, null);
        }
        else
        {
            // Else send the send to the topic API
            bulkPublish(prod_dest, messages, deliveryModes, priorities, timesToLive,
                        null, null, null);
        }
      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-2", "exit");
    

    }

    //------------------------------------------------------------------
    // bulkSend(Destination dest, Message [] messages)
    //------------------------------------------------------------------
    public void bulkSend( Destination destination,
                          Message []  messages) throws JMSException{
      // Unlike send(Destination, Message), this variant does not reject bound producers.
      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-3", "entry");
      checkClosed("bulkSend(dest,msg)");

      // A non-AQ destination raises error 127 before routing.
      if (!(destination instanceof AQjmsDestination)) {
          AQjmsError.throwInvalidDestEx(127);
      }
    
      if (((AQjmsDestination)destination).isQueue())
      {
        // If the dest was a queue then bulkSend the request to the queue API.
        bulkSend( (Queue)destination, messages, null, 
                  null, null, null, null); 
      }
      else
      {
        // Else bulkSend the bulkSend to the topic API
        bulkPublish( (Topic)destination, messages, null, null, 
                      null, null, null, null);
      }
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
    }

   //------------------------------------------------------------------
   // bulkSend(Destination, Message[], delivery_modes[], priorities[], 
   //           timestolive[])
   //------------------------------------------------------------------
   public void bulkSend( Destination destination,
                         Message []  messages,
                         int         deliveryModes[],
                         int         priorities[],
                         long        timesToLive[])    throws JMSException{
   AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-4", "entry");
   checkClosed("bulkSend(dest,msg,mode,prio,ttl)");

   if (!(destination instanceof AQjmsDestination)) {
       AQjmsError.throwInvalidDestEx(127);
   }

   // Routes by the destination's kind, as in the other Destination variants.
   if (((AQjmsDestination)destination).isQueue())
   {
     bulkSend( (Queue)destination, messages, deliveryModes, priorities, 
               timesToLive, null, null);
   }
   else
   {
     bulkPublish( (Topic)destination, messages, deliveryModes, priorities, 
                 timesToLive, null, null, null);
   }
   
   AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-4", "exit");
}

  //------------------------------------------------------------------
  // bulkSend(queue, message[], delivery modes[], priorities[], 
  //             times_to_live[], sequence deviation, relative_msg_id)
  //------------------------------------------------------------------
  synchronized void bulkSend(
      Queue        queue, 
      Message      messages[],
      int          deliveryModes[],
      int          priorities[],
      long         timesToLive[],
      Integer      seq_deviation,
      byte         relative_msg_id [])
   throws JMSException
  {

      // Internal queue bulk send. It rejects a null array or any null element with error 133,
      // resolves the queue exactly as the main send does, and hands everything to bulkEnqueue.
      // Sharded queues also go to bulkEnqueue here.
      AQjmsDestination dest_queue = null;

      AQjmsOracleDebug.trace(4,
          "AQjmsProducer.send-main", "entry");

      if(messages == null)
          AQjmsError.throwEx(133);

      // make sure there is not a null message in the array
      for (int i = 0; i < messages.length; i++){
          if ( messages[ i ] == null )
              AQjmsError.throwEx( 133 );
      }
      // With no queue the default needs a queue name (else 143); an explicit queue needs a name
      // (else 143) and must be an AQjmsDestination (else 125).
      if(queue == null) {
          if(prod_dest != null && prod_dest.getQueueName() != null)
          {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.send",
              "prod_dest: " + prod_dest.getCompleteName());
            dest_queue = prod_dest;
          }
          else
              AQjmsError.throwInvalidDestEx(143);
      } else {
          if(queue.getQueueName() != null) {
            if (queue instanceof AQjmsDestination)
            {
              AQjmsOracleDebug.trace(5, "AQjmsProducer.send",
              "queue: "+((AQjmsDestination)queue).getCompleteName());
                dest_queue = (AQjmsDestination)queue;
            } else {
                AQjmsError.throwInvalidDestEx(125);
            }
          }
          else
              AQjmsError.throwInvalidDestEx(143);
      }
      
      AQjmsOracleDebug.trace(5, "AQjmsProducer.send",
        "dest_queue: " + dest_queue.getCompleteName());

      // send the array of messages to the database
      bulkEnqueue(dest_queue, messages, deliveryModes, priorities,
                   timesToLive, seq_deviation, relative_msg_id, null);

      AQjmsOracleDebug.trace(4,
          "AQjmsProducer.send-main", "exit");
  }


    //------------------------------------------------------------------
    // getHeaderWithProperties()
    //------------------------------------------------------------------
    /**
     * Fills the reply-to field, the user id and the property list of
     * the message header and returns the header, or null for ADT messages.
     *
     * @param message            the AQjmsMessage
     * @param jms_conn           the AQjmsConnection
     * @exception                JMSException
     */
    private AQjmsMessageHeaderExt getHeaderWithProperties(Message message,
                AQjmsConnection jms_conn) throws JMSException
    {
        // Same header preparation as enqueue, for one message of a bulk array. ADT messages return
        // null, so the caller leaves their element without a header, and SQL errors from the
        // property conversion are wrapped.
        AQjmsMessageHeaderExt header_ext = null;
        AQjmsPropertyList prop_list = null;
        AQjmsAgent dummy_agt = null;
        String userid = null;
    
        try {
            if (! (message instanceof AQjmsAdtMessage)) {
                // set the reply to field here (if not already set for compatibility with AQ JMS java)
                header_ext = ((AQjmsMessage)message).getMessageHeaderExt();
                if (header_ext.getReplyto() == null) {
                    dummy_agt = new AQjmsAgent(" ", null, 0);
                    header_ext.setReplyto(dummy_agt);
                }
                // set the user ID
                userid = jms_conn.getUserName();
                header_ext.setUserid(userid);
                // set the properties.
                prop_list = AQjmsMessage.convertHashtableToPropertyList(((AQjmsMessage)message).getPropertiesHashtable());
                header_ext.setProperties(prop_list);
            }
        }
        catch(SQLException sqlex)
        {
          throw new AQjmsException(sqlex);
        }
    
        return header_ext;
    } // getHeaderWithProperties

    /**
     * Converts the array of messages into an Oracle array of the
     * payload type of the destination.
     *
     * @param messages           the array of messages
     * @param msg_dest           the message destination
     * @param jms_conn           the JMS connection
     * @param db_conn            the database connection 
     *
     * @exception JMSException the destination type is not supported.
     */
    private OracleArray 
        convertToORADATAArray(Message[]          messages,
                              AQjmsDestination   msg_dest,
                              AQjmsConnection    jms_conn,
                              Connection         db_conn)
      throws JMSException, SQLException
    {
      // Builds one SQL collection for the array enqueue, with the element type chosen by the
      // destination's payload type or the transformation's source type. Each element is the
      // message's container built with temporary LOBs, plus its header with properties.
      OracleArray msg_array = null;
      AQjmsGenMessage_C[] gen_array = null;
      AQjmsTextMessage_C[] text_array = null;
      AQjmsBytesMessage_C[] bytes_array = null;
      AQjmsStreamMessage_C[] stream_array = null;
      AQjmsMapMessage_C[] map_array = null;
      AQjmsObjectMessage_C[] object_array = null;
      String dest_type = null;
      AQjmsMessageHeaderExt header_ext = null;

      dest_type = getAdtType(msg_dest);

      if (dest_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        // Generic destinations accept all five JMS body kinds, and each becomes a generic
        // container.
        gen_array = new AQjmsGenMessage_C[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
          if (messages[i] instanceof AQjmsTextMessage)
            gen_array[i] = ((AQjmsTextMessage)messages[i]).getGenMessageCont(jms_sess,
                                        true, true);
          else if (messages[i] instanceof AQjmsBytesMessage)
              gen_array[i] = ((AQjmsBytesMessage)messages[i]).getGenMessageCont(jms_sess,
                                        true, true);
          else if (messages[i] instanceof AQjmsStreamMessage)
            gen_array[i] = ((AQjmsStreamMessage)messages[i]).getGenMessageCont(jms_sess,
                                        true, true);
          else if (messages[i] instanceof AQjmsMapMessage)
            gen_array[i] = ((AQjmsMapMessage)messages[i]).getGenMessageCont(jms_sess,
                                        true, true);
          else if (messages[i] instanceof AQjmsObjectMessage)
            gen_array[i] = ((AQjmsObjectMessage)messages[i]).getGenMessageCont(jms_sess,
                                        true, true);

                // get message properties
            header_ext = getHeaderWithProperties(messages[i], jms_conn);
            if(header_ext != null)
                gen_array[i].setHeader(header_ext);
        }
       
        // The collection type is the plural of the element type, for example SYS.AQ$_JMS_MESSAGES
        // for SYS.AQ$_JMS_MESSAGE.
        msg_array = (OracleArray)((OracleConnection)db_conn)
                              .createOracleArray("SYS.AQ$_JMS_MESSAGES", gen_array);
      }

      else if (dest_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
        text_array = new AQjmsTextMessage_C[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
          // In the typed branches only messages of the matching class fill their slot; bulkEnqueue
          // has already refused other classes through checkMessageType.
          if (messages[i] instanceof AQjmsTextMessage)
          {
            text_array[i] = (AQjmsTextMessage_C)(((AQjmsTextMessage)messages[i])
                                        .getMessageCont(jms_sess, true, true));
                header_ext = getHeaderWithProperties(messages[i], jms_conn);
                if(header_ext != null)
                   text_array[i].setHeader(header_ext);
          }
        }
               
        msg_array = (OracleArray)((OracleConnection)db_conn)
                              .createOracleArray("SYS.AQ$_JMS_TEXT_MESSAGES",
                                                 text_array);
      }

      else if (dest_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
        bytes_array = new AQjmsBytesMessage_C[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
          if (messages[i] instanceof AQjmsBytesMessage)
          {
            bytes_array[i] = (AQjmsBytesMessage_C)(((AQjmsBytesMessage)messages[i])
                                        .getMessageCont(jms_sess, true, true));
                  header_ext = getHeaderWithProperties(messages[i], jms_conn);
                  if(header_ext != null)
                      bytes_array[i].setHeader(header_ext);
          }
        }
       
        msg_array = (OracleArray)((OracleConnection)db_conn)
                              .createOracleArray("SYS.AQ$_JMS_BYTES_MESSAGES",
                                                 bytes_array);
      }

      else if (dest_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        stream_array = new AQjmsStreamMessage_C[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
          if (messages[i] instanceof AQjmsStreamMessage)
          {
            stream_array[i] = (AQjmsStreamMessage_C)(((AQjmsStreamMessage)messages[i])
                                        .getMessageCont(jms_sess, true, true));
            header_ext = getHeaderWithProperties(messages[i], jms_conn);
                if(header_ext != null)
                    stream_array[i].setHeader(header_ext);
          }
        }
        msg_array = (OracleArray)((OracleConnection)db_conn)
                              .createOracleArray("SYS.AQ$_JMS_STREAM_MESSAGES",
                                                 stream_array);
      }

      else if (dest_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
        map_array = new AQjmsMapMessage_C[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
          if (messages[i] instanceof AQjmsMapMessage)
          {
            map_array[i] = (AQjmsMapMessage_C)(((AQjmsMapMessage)messages[i])
                                        .getMessageCont(jms_sess, true, true));
            header_ext = getHeaderWithProperties(messages[i], jms_conn);
                if(header_ext != null)
                    map_array[i].setHeader(header_ext);
          }
        }
        msg_array = (OracleArray)((OracleConnection)db_conn)
                              .createOracleArray("SYS.AQ$_JMS_MAP_MESSAGES",
                                                 map_array);
      }

      else if (dest_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
        object_array = new AQjmsObjectMessage_C[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
          if (messages[i] instanceof AQjmsObjectMessage)
          {
            object_array[i] = (AQjmsObjectMessage_C)(((AQjmsObjectMessage)messages[i])
                                        .getMessageCont(jms_sess, true, true));
            header_ext = getHeaderWithProperties(messages[i], jms_conn);
                if(header_ext != null)
                    object_array[i].setHeader(header_ext);
          }
        }
        msg_array = (OracleArray)((OracleConnection)db_conn)
                              .createOracleArray("SYS.AQ$_JMS_OBJECT_MESSAGES",
                                                 object_array);
      }

      else // unknown type
            AQjmsError.throwEx(127);

      return msg_array;
    }

    /**
     * Prepares the message property array from the array of messages,
     * priorities, times to live and the recipient list array
     *
     * @param msg_dest           the message destination
     * @param messages           the AQjmsMessage array
     * @param priorities         the integer priority array
     * @param times_to_live      the time to live array
     * @param recipient_list_array   the recipientList array
     * @param db_conn            the database connection
     *
     * @exception SQLException the array could not be created
     */
    private OracleArray convertToMessagePropertyArray(
            AQjmsDestination msg_dest,
            Message[]    messages,
            int []       priorities,
            long []      times_to_live,
            AQjmsAgent [][] recipient_list_array,
            Connection   db_conn)
        throws SQLException, JMSException
    {
        // Builds SYS.AQ$_JMS_MESSAGE_PROPERTIES for the array enqueue, one element per message.
        // priorities and times_to_live must have at least messages.length entries, and every
        // message must be an AQjmsMessage.
        AQjmsMessageProperty []msgprops = null;
        OracleArray msgprops_array = null;
        AQjmsRecipients recipients = null;
        Integer priority = null;
        Integer expiration = null;
        Integer delay = null;

        msgprops = new AQjmsMessageProperty[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
            msgprops[i] = new AQjmsMessageProperty();

            // map to JMS priority for compliant sessions on non-sharded destinations
            if(!msg_dest.isSharded() && ((AQjmsMessage) messages[i]).isJMSBody() && jms_sess.getCompliant())
            {
                // Compliant sessions map the priority of JMS-body messages only on non-sharded
                // destinations.
                priority = new Integer(AQjmsMessage.toJMSPriority(priorities[i]));
                msgprops[i].setPriority(priority);
            }
            else
            {
                priority = new Integer(priorities[i]);
                msgprops[i].setPriority(priority);
            }
            // Seconds by truncating division: 90000 ms gives 90, and 0 or -1 gives -1.
            if (times_to_live[i] != 0 &&
                times_to_live[i] != -1)
            {
                expiration = new Integer((int)(times_to_live[i]/1000));
             msgprops[i].setExpiration(expiration);
            }
            else
            {
              expiration = new Integer(-1);
              msgprops[i].setExpiration(expiration);
            }
            // Producer delay first, replaced by a non-zero message delay.
            msgprops[i].setDelay(getDelay());
            delay = new Integer(((AQjmsMessage)messages[i]).getDelay());
            if(delay.intValue() != 0)
              msgprops[i].setDelay(delay);
            msgprops[i].setExceptionQueue(((AQjmsMessage)messages[i]).getExceptionQueue());
            msgprops[i].setSignature(((AQjmsMessage)messages[i]).getSignature());

            // recipient lists are optional per message
            if(recipient_list_array != null &&
                recipient_list_array[i] != null &&
                recipient_list_array[i].length > 0)
            {
                // Wrapped only when an entry is present and non-empty; when recipient_list_array
                // is given it needs an entry for every message.
                recipients = new AQjmsRecipients(recipient_list_array[i]);
                msgprops[i].setRecipientList(recipients);
            }

            msgprops[i].setSenderId(((AQjmsMessage)messages[i]).getSenderID());


            msgprops[i].setCorrelation(((AQjmsMessage) messages[i]).getJMSCorrelationID());
        }
        msgprops_array = (OracleArray)((OracleConnection)db_conn)
                                 .createOracleArray("SYS.AQ$_JMS_MESSAGE_PROPERTIES",
                                                     msgprops);

        return msgprops_array;
    } // convertToMessagePropertyArray
    
    //------------------------------------------------------------------
    // bulkPublish(Topic, messages[], delivery_modes[], priorities[],
    //                timesToLive[])
    //------------------------------------------------------------------
    synchronized void bulkPublish(Topic topic, Message[] messages,
            int[] deliveryModes, int[] priorities, long[] timesToLive,
            Integer seq_deviation, byte[] relative_msg_id, AQjmsAgent[][] recipient_list_array)
            throws JMSException {
        // Internal bulk publish. It resolves the topic like the main publish, then uses
        // bulkEnqueueSh for sharded topics when the session is 21-compatible or USE_JDBC_ARRAY is
        // set, and bulkEnqueue otherwise.
        AQjmsDestination dest_topic = null;

        AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkPublish-5", "entry");

        checkClosed("bulkPublish(t,msg,mode,prio,ttl,seq..)");
        
            // Only the array itself is checked here; bulkEnqueue checks each element.
            if(messages == null)
            {
                AQjmsError.throwEx(133);
            }
            
            if(topic == null)
            {
                if(prod_dest != null && prod_dest.getTopicName() != null)
                {
                    dest_topic = prod_dest;
                }
                else
                {
                    AQjmsError.throwInvalidDestEx(166);
                }
            }
            else if (topic instanceof AQjmsDestination)
            {
                AQjmsOracleDebug.trace(5, "AQjmsProducer.publish",
                                       "topic: "+((AQjmsDestination)topic).getCompleteName());
                dest_topic = (AQjmsDestination)topic;
            }
            else
            {
                AQjmsError.throwInvalidDestEx(166);
            }

            // sharded destinations use the JDBC array enqueue when the session
            // is 21 compatible or JDBC arrays are enabled
            if (dest_topic.isSharded() && (jms_sess.is21compatible() || AQjmsConstants.USE_JDBC_ARRAY)) {
                bulkEnqueueSh(dest_topic, messages, deliveryModes, priorities, timesToLive, recipient_list_array);
            } else {
                bulkEnqueue(dest_topic, messages, deliveryModes, priorities, timesToLive, seq_deviation,
                        relative_msg_id, recipient_list_array);
            }
        
        AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-5", "exit");
        
    } // bulkPublish multi-recipient list
    

    /**
     * Array enqueue for sharded topics through the driver's jmsEnqueue array call. It builds a
     * JMSMessage and AQ properties per message and enqueues them in one call with shared options.
     * It then sets id, destination, mode, expiration and priority on each message and commits
     * unless in a transaction.
     */
    synchronized void bulkEnqueueSh(AQjmsDestination msg_dest, Message[] messages,
            int[] deliveryModes, int[] priorities, long[] timesToLive,
            AQjmsAgent recipient_list_array [][])            throws JMSException {
        
        AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkEnqueueSh",
                               "entry");

        AQjmsMessage[] ojmsMessages = new AQjmsMessage[messages.length];
        JMSMessage[] jmsMsgs = new JMSMessage[messages.length];
        AQMessageProperties[] msgpropArr = new AQMessageProperties[messages.length];
        Message message = null;
        AQjmsMessage ojmsMessage = null;
        JMSMessage  jmsMsg = null;
        AQMessageProperties msgprop = null;
        AQjmsMessageHeaderExt headerExt = null;
        JMSEnqueueOptions jmsEnqOpt = null;
        int idx = 0;
        // One timestamp for the whole batch, used for the JMSTimestamp and the expiration of every
        // message.
        long msgTimestamp = System.currentTimeMillis();
        String destName = msg_dest.getCompleteName();
        // The three flags treat null and empty arrays alike, so defaults apply in both cases.
        boolean receiptFlg = (recipient_list_array != null) && (recipient_list_array.length > 0);
        boolean ttlFlag = (timesToLive != null) && (timesToLive.length > 0);
        boolean prtFlag = (priorities != null) && (priorities.length > 0);
        String userName = null;
        byte[] msgId = null;
        int deliveryModeThis = 2;
        
        try {
            
            // The lock is held only while the user name is read and is released in the finally
            // right after. Failures here are traced and leave userName null.
            try {
                if (!this.lock("bulkEnqueueSh", -1)) {
                    AQjmsError.throwEx(122);
                }
           
                AQjmsConnection jmsConn = jms_sess.getJmsConnection();
                if (jmsConn != null) userName = jmsConn.getUserName();
            }
            catch(Exception ex)
            {
                AQjmsOracleDebug.traceEx(3, "AQjmsProducer.bulkEnqueueSh", ex);
            }
            finally
            {
              try  
              {
                this.unlock("bulkEnqueueSh");
            }
              catch (Throwable e) {}
            }
                
            // iterate through all messages and set properties on each one
            for (idx = 0; idx < messages.length; idx++) {    
                // Foreign messages are copied; no header-only conversion or payload-type check
                // happens on this path.
                ojmsMessage = (AQjmsMessage)convertForeignMessage(jms_sess, messages[idx]);
                
                if (msg_dest.isTopic() && !(ojmsMessage instanceof AQjmsAdtMessage)) {
                    ojmsMessage.setStringProperty2("JMS_OracleConnectionID",this.connection_id);
                }
                
                ojmsMessage.setJMSTimestamp(msgTimestamp);
                
                // Set the following message properties (recipients is separate),
                // then enqueue with individual recipient list, if specfied.
                // sender, correlation, delay, expiration, priority.
                msgprop = AQFactory.createAQMessageProperties();
                
                msgprop.setDelay(getDelay());
                if (ojmsMessage.getDelay() != 0) {
                    msgprop.setDelay(ojmsMessage.getDelay());
                }
                msgprop.setExceptionQueue(ojmsMessage.getExceptionQueue());
                
                // Without a priority entry the AQ priority is left unset and JMSPriority is not
                // touched later.
                if (prtFlag && priorities.length > idx) {
                    msgprop.setPriority(priorities[idx]);
                }
                
                msgprop.setCorrelation(ojmsMessage.getJMSCorrelationID());
                
                // dealing with sender
                AQjmsAgent sender = ojmsMessage.getSenderID();
                if (sender != null) {
                    AQAgent aqSender =
                        AQFactory.createAQAgent();
                    aqSender.setName(sender.getName());
                    aqSender.setAddress(sender.getAddress());
                    aqSender.setProtocol(sender.getProtocol());
                    msgprop.setSender(aqSender);
                }
                
                // dealing with recipients
                if(receiptFlg && recipient_list_array.length > idx &&
                   recipient_list_array[idx] != null)
                {
                    // A message gets recipients only when the array has a non-null entry at its
                    // index.
                    AQjmsOracleDebug.trace(5,
                        "AQjmsProducer.jdbcEnqueueSh",
                        "recipient list specified");
                    AQAgent[] aqRecpList = new AQAgent[recipient_list_array[idx].length];

                    for(int i = 0; i < recipient_list_array[idx].length; i++)
                    {
                       aqRecpList[i] = AQFactory.createAQAgent();
                       aqRecpList[i].setAddress(recipient_list_array[idx][i].getAddress());
                       aqRecpList[i].setName(recipient_list_array[idx][i].getName());
                       aqRecpList[i].setProtocol(recipient_list_array[idx][i].getProtocol());
                    }
                    msgprop.setRecipientList(aqRecpList);
                }

                // dealing with timeToLive: 0 and -1 mean no expiration
                int ttlInSecond = 0;
                // TTL in seconds per message: missing entries, 0 and -1 all give -1. For example,
                // {5000} for two messages gives 5 and -1.
                if(!ttlFlag || timesToLive.length <= idx ||
                   timesToLive[idx] == 0 || timesToLive[idx] == -1)
                {
                    ttlInSecond = -1;
                }
                else
                {
                    ttlInSecond = (int)(timesToLive[idx] / 1000);
                }

                msgprop.setExpiration(ttlInSecond);

                JMSMessageProperties  jmsProps = JMSFactory.createJMSMessageProperties();

                String userProps = ojmsMessage.getUserProperties();
                jmsProps.setUserProperties(userProps);

                // Per-message JMS mode, used only for the serialised headers; the default is 2.
                if((deliveryModes != null) && (deliveryModes.length > idx))
                {
                    deliveryModeThis = deliveryModes[idx];
                }
                else  
                {
                    deliveryModeThis = 2;
                }

                if (! (ojmsMessage instanceof AQjmsAdtMessage)) {
                    headerExt = ojmsMessage.getMessageHeaderExt();
                    if (headerExt.getReplyto() == null) {
                        AQjmsAgent dummy_agt = new AQjmsAgent(" ", null, 0);
                        headerExt.setReplyto(dummy_agt);
                    }
                    headerExt.setUserid(userName);
                }
                // Header string built with this message's own delivery mode.
                String headerProps = ojmsMessage.getJmsHeaders(deliveryModeThis);
                jmsProps.setHeaderProperties(headerProps);

                JMSMessageProperties.JMSMessageType msgType = getTypeEnumOfJMSMessage(ojmsMessage);
                jmsProps.setJMSMessageType(msgType);


                jmsMsg = JMSFactory.createJMSMessage(jmsProps);
                // The body is the message's byte content.
                jmsMsg.setPayload(ojmsMessage.getBytesCont());
                msgpropArr[idx] = msgprop;
                ojmsMessages[idx] = ojmsMessage;
                jmsMsgs[idx] = jmsMsg;
            }
            
            // Constructing the enqueue options
            jmsEnqOpt = new JMSEnqueueOptions();
            
            // Setting the request of the msgID
            jmsEnqOpt.setRetrieveMessageId(true);
            
            // All messages share one option set: visibility 2 and the AQ mode mapped from the
            // first delivery mode. Example: modes {1, 2} enqueue the whole batch in AQ mode 2,
            // while the second message's header string still carries 2.
            int visib = 2;
            jmsEnqOpt.setVisibility(AQjmsConstants.toJmsEnqueueVisibilityEnum(visib));
            int aqDeliveryMode = deliveryModeFromJMSToAQ(2);
            
            if (deliveryModes != null && deliveryModes.length > 0) {
                aqDeliveryMode = deliveryModeFromJMSToAQ(deliveryModes[0]);
            }
            jmsEnqOpt.setDeliveryMode(AQjmsConstants.toJmsEnqueueDeliveryModeEnum(aqDeliveryMode));
            
            try {   
                // The lock is taken again around the array enqueue and released in the finally.
                if(!this.lock("bulkEnqueueSh", -1))
                {
                    AQjmsError.throwEx(122);
                }

                oracle.jdbc.internal.OracleConnection dbConn =
                    (oracle.jdbc.internal.OracleConnection) jms_sess.getDBConnection();
                
                dbConn.jmsEnqueue(destName, jmsEnqOpt, jmsMsgs, msgpropArr);
            } catch(SQLException enqExcp) {
                AQjmsOracleDebug.traceEx(3, "AQjmsProducer.bulkEnqueueSh", enqExcp);
                // 24033 is traced and swallowed as on the single-message paths; any other SQL
                // error is wrapped.
                if (enqExcp.getErrorCode() != 24033) {
                    throw new AQjmsException(enqExcp);
                }
            }
            finally
            {
                try
                {
                this.unlock("bulkEnqueueSh");
                } catch (Throwable e) {}
            }
            
            // set the JMSMessageID on the messages
            for (idx = 0; idx < jmsMsgs.length; idx++) {
                jmsMsg              = jmsMsgs[idx];
                ojmsMessage         = ojmsMessages[idx];
                message             = messages[idx];
                
                // Ids are read from the driver-filled JMSMessage objects in array order.
                msgId = jmsMsg.getMessageId();
                ojmsMessage.setJMSMessageID(msgId);
                
                ojmsMessage.setJMSDestination(msg_dest);
                // Delivery mode is set only when an entry exists; otherwise the message keeps its
                // previous JMSDeliveryMode.
                if(deliveryModes != null && deliveryModes.length > idx)
                    ojmsMessage.setJMSDeliveryMode(deliveryModes[idx]);
                // Milliseconds from the batch timestamp: timestamp 1000 and TTL 5000 give 6000.
                if(ttlFlag && timesToLive.length > idx && timesToLive[idx] != 0 && timesToLive[idx] != -1)
                {
                    ojmsMessage.setJMSExpiration(msgTimestamp + timesToLive[idx]);
                }
                else
                    ojmsMessage.setJMSExpiration(0);
                if(prtFlag && priorities.length > idx)

                    ojmsMessage.setJMSPriority(priorities[idx]);
                
                // Headers are copied back to the caller's message when a foreign one was
                // converted.
                if (message != ojmsMessage) {
                    copyAQjmsMessageSendHeaders(ojmsMessage, message);
                }
            }
            
            // Commits once for the whole batch, and only outside a transaction.
            if (!jms_sess.isInTransactionRechecked()) {
                jms_sess.forceCommit();
            }
            
        } catch (JMSException jmsEx) {
            // JMS errors pass through; other exceptions become AQjmsException with the text and
            // cause.
            AQjmsOracleDebug.traceEx(3, "AQjmsProducer.bulkEnqueueSh", jmsEx);
            throw jmsEx;
            
        } catch(Exception e) {
            AQjmsOracleDebug.traceEx(3, "AQjmsProducer.bulkEnqueueSh", e);
            throw new AQjmsException(e.getMessage(), e);
        }
        
    } // end bulkEnqueueSh
 


  //***************************************************************************
  // bulkEnqueue(msg_dest, message, delivery_mode, times_to_expire,
  //               sequence_deviation, recipient list)
  //***************************************************************************

  synchronized void bulkEnqueue(AQjmsDestination msg_dest, Message[] messages,
            int [] deliveryModes,
            int [] priorities,
            long [] timesToLive,
            Integer seq_deviation,
            byte[] relative_msg_id, AQjmsAgent[][] recipient_list_array) throws JMSException {
        // Array enqueue through the session's PL/SQL array statement, used by every queue bulk
        // send and by topics not taking the sharded JDBC path. It fills defaults, converts and
        // checks each message, builds the property and payload collections, and executes once. It
        // then assigns ids and headers per message until the first reported error.
        Connection db_conn = null;
        AQjmsConnection jms_conn = null;
        String q_name = "";
        OracleCallableStatement enq_stmt = null;
        Map map = null;
        boolean gen_pload = false;
        boolean is_anydata_dest = false;
        Message[] orig_msgs = null;
        OracleArray messages_array = null;
        OracleArray msgprops_array = null;
        OracleArray msgids_array = null;
        byte[][] msgids = null;
        AQjmsArrayErrors errors_c = null;
        AQjmsArrayErrorInfo[] errors = null;
        AQjmsException jms_ex = null;
        String adt_type = null;

        AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkEnqueue",
                "entry");
        // sharded destinations are enqueued with the generic JMS message type
        if(msg_dest.isSharded()){
            // Overwrites the payload type on the destination object itself, so getAdtType and
            // later calls on that destination see SYS.AQ$_JMS_MESSAGE unless a transformation is
            // set.
            msg_dest.setAdtType("SYS.AQ$_JMS_MESSAGE");
        }
        try
        {
          if(msg_dest == null)
            AQjmsError.throwEx(127);

          Date curr_date = new Date();

          // A false lock result raises error 122; the finally block unlocks in every case.
          if (!this.lock("bulkEnqueue", -1))
          {
            AQjmsError.throwEx(122);
          }

          jms_conn = jms_sess.getJmsConnection();

          adt_type = getAdtType(msg_dest);

          is_anydata_dest = adt_type.equalsIgnoreCase("SYS.ANYDATA");

          // Array enqueues never use OCI, so checkMessageType gets no OCI allowance.
          boolean usingOCI = false;

          q_name = msg_dest.getCompleteName();
          AQjmsOracleDebug.trace(5, "AQjmsProducer.bulkEnqueue",
                "q_name: " + q_name);
          
          try {
            db_conn = jms_sess.getDBConnection();
            map = db_conn.getTypeMap();
          } catch (Exception ex) {
            AQjmsError.throwEx(112, ex);
          }

          // Set only for the generic payload type.
          gen_pload = ("SYS.AQ$_JMS_MESSAGE".equalsIgnoreCase(adt_type)) ? true : false;

          if(messages == null)
            AQjmsError.throwEx(133);

                // Missing arrays are filled from the producer defaults. For example, three
                // messages with no arrays get modes {2, 2, 2}, three copies of m_priority and TTLs
                // {-1, -1, -1} with the constructor defaults.
                if(deliveryModes == null)
                {
                    deliveryModes = new int[messages.length];
                    for(int i = 0; i < messages.length; i++)
                        deliveryModes[i] = del_mode;
                }

                if(priorities == null)
                {
                    priorities = new int[messages.length];
                    for(int i = 0; i < messages.length; i++)
                        priorities[i] = m_priority;
                }

                if(timesToLive == null)
                {
                    timesToLive = new long[messages.length];
                    for(int i = 0; i < messages.length; i++)
                        timesToLive[i] = m_timetolive;
                }

                // The caller's references are kept because the loop below writes converted
                // messages into the caller's own array. After the call that array holds AQ copies
                // for foreign or header-only entries.
                orig_msgs = new Message[messages.length]; 
                
                for(int i = 0; i < messages.length; i++)
                {
                    if(messages[i] == null)
                        AQjmsError.throwEx(133);

                    orig_msgs[i]=messages[i];
                    messages[i] = convertForeignMessage(jms_sess, messages[i]);
                    
                    // header-only messages are converted to the destination's message type
                    messages[i] = convertHeaderMessage(messages[i], adt_type);

                    // usingOCI is false, so generic destinations also need session support for
                    // generic messages.
                    checkMessageType(adt_type, messages[i], usingOCI);
                }

                // The payload array is built after the next loop, so the per-message
                // properties stamped there are part of the array sent.
                
                msgprops_array = convertToMessagePropertyArray(msg_dest, messages, priorities,
                                                                timesToLive, recipient_list_array, db_conn);
                
                for (int i = 0; i < messages.length; i++)
                {
                    if (((AQjmsMessage)messages[i]).isHeaderOnly()) {
                        ((AQjmsMessage)messages[i]).setStringProperty2("JMS_OracleHeaderOnly", "yes");
                    }
                    if (! (messages[i] instanceof AQjmsAdtMessage))
                    {
                        ((AQjmsMessage)messages[i]).setStringProperty2("JMS_OracleDeliveryMode",deliveryModes[i]+"");
                    }

                    // Every message in the batch gets the same timestamp from curr_date.
                    messages[i].setJMSTimestamp(curr_date.getTime());

                    if (msg_dest.isTopic() && !(messages[i] instanceof AQjmsAdtMessage)) {
                        ((AQjmsMessage)messages[i]).setStringProperty2("JMS_OracleConnectionID",connection_id);
                    }

                    ((AQjmsMessage)messages[i]).validateUserProperties();
                }
                // Works on the converted messages; each element's header comes from
                // getHeaderWithProperties.
                messages_array = convertToORADATAArray(messages, msg_dest, jms_conn, db_conn);

                if(!usingOCI)
                {
                    // Maps every SQL object type the statement uses to its class; a missing class
                    // ends as error 146.
                    map.put("SYS.AQ$_AGENT",
                        Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
                    map.put("SYS.AQ$_SIG_PROP",
                        Class.forName("oracle.jakarta.jms.AQjmsSignature"));
                    map.put("SYS.AQ$_RECIPIENTS",
                        Class.forName("oracle.jakarta.jms.AQjmsRecipients"));
                    map.put("SYS.AQ$_MESSAGE_PROPERTY",
                        Class.forName("oracle.jakarta.jms.AQjmsMessageProperty"));
                    map.put("SYS.AQ$_JMS_ARRAY_ERROR_INFO",
                        Class.forName("oracle.jakarta.jms.AQjmsArrayErrorInfo"));
                
                    // The statement is chosen by payload type and bound by fixed positions: 1
                    // queue, 2 payloads, 3 count, 4 properties, 5 visibility, 6 relative id, 7
                    // deviation, 8 transformation, and 9 to 11 as out parameters.
                    enq_stmt =  jms_sess.getArrayEnqueueStmt(adt_type);

                    enq_stmt.setString(1, q_name);
                    enq_stmt.setObject(2, messages_array, java.sql.Types.ARRAY);
                    enq_stmt.setObject(3, Integer.valueOf(messages.length),
                                            java.sql.Types.INTEGER);
                    enq_stmt.setObject(4, msgprops_array, java.sql.Types.ARRAY); // message_property
                    enq_stmt.setObject(5, Integer.valueOf(2),
                                       java.sql.Types.INTEGER); // on commit always

                    if(seq_deviation != null)
                    {
                        // The deviation must be 2 or 3, else error 154, as in enqueue.
                        if(seq_deviation.intValue() != 2 &&
                            seq_deviation.intValue() != 3)
                        {
                            AQjmsError.throwEx(154);
                        }
                        else
                        {
                            enq_stmt.setObject(7,
                                seq_deviation, java.sql.Types.INTEGER);

                            AQjmsOracleDebug.trace(5, "AQjmsProducer.bulkEnqueue",
                                  "seq_dev: " + seq_deviation);

                            if (relative_msg_id != null) {
                                enq_stmt.setObject(6, relative_msg_id, -2);
                            }
                            else
                                enq_stmt.setNull(6, -2);

                        }
                    }
                    else
                    {
                        enq_stmt.setNull(7, oracle.jdbc.OracleTypes.INTEGER); // sequence_deviation
                        enq_stmt.setNull(6, oracle.jdbc.OracleTypes.RAW); // relative_msgid
                    }

                    // Null when no transformation is set.
                    enq_stmt.setString(8, transfxm);

                    // msgids
                    enq_stmt.registerOutParameter(9, oracle.jdbc.OracleTypes.ARRAY, "SYS.AQ$_JMS_ARRAY_MSGIDS");

                    // errors
                    enq_stmt.registerOutParameter(10, oracle.jdbc.OracleTypes.ARRAY, "SYS.AQ$_JMS_ARRAY_ERRORS");

                    // rows_enq
                    enq_stmt.registerOutParameter(11, oracle.jdbc.OracleTypes.INTEGER);

                    // A single execution enqueues the whole batch.
                    enq_stmt.execute();

                    msgids_array = (OracleArray)enq_stmt.getArray(9);

                    // Errors come back as an object read with AQjmsArrayErrors' factory; null
                    // means there are no error entries.
                    errors_c = (AQjmsArrayErrors)enq_stmt.getObject(10, AQjmsArrayErrors.getOracleDataFactory());
                    
                    if (errors_c != null)
                        errors = errors_c.getArray();

                    // The id array is expected to have one entry per message, in order.
                    msgids = (byte[][])msgids_array.getArray();

                    

                    // Messages are handled in order: an id is set when no error entry exists for
                    // it. The first error entry raises error 207 with its position and text, so
                    // later messages get no headers while earlier ones keep theirs.
                    for (int i = 0; i < messages.length; i++)
                    {
                    // check for an error for the inserted message in the array of errors
                        if (errors == null)
                            ((AQjmsMessage)messages[i]).setJMSMessageID(msgids[i]);
                        else if (errors[i] == null)
                            ((AQjmsMessage)messages[i]).setJMSMessageID(msgids[i]);
                        else if (jms_ex == null)
                            jms_ex = new AQjmsException("Array enqueue error at position " + errors[i].getErrorPosition() + " with message " + errors[i].getErrorMsg(), 207);
                        else
                            jms_ex = new AQjmsException("Array enqueue error at position " + errors[i].getErrorPosition() + " with message " + errors[i].getErrorMsg(), 207, jms_ex);

                        if (errors != null && jms_ex != null)
                            throw jms_ex;                    

                        messages[i].setJMSDestination(msg_dest);
                        messages[i].setJMSDeliveryMode(deliveryModes[i]);
                        // Expiration is the batch timestamp plus the full TTL in milliseconds, or
                        // 0 for 0 and -1.
                        if(timesToLive[i] != 0 &&
                             timesToLive[i] != -1) {
                            messages[i].setJMSExpiration(curr_date.getTime() + timesToLive[i]);
                        }
                        else
                        {
                            messages[i].setJMSExpiration(0);
                        }

                        messages[i].setJMSPriority(priorities[i]);
                        // Headers are copied back to the caller's message when conversion replaced
                        // it.
                        if (orig_msgs[i] != messages[i]) {
                            copyAQjmsMessageSendHeaders(messages[i], orig_msgs[i]);
                        }
                    }
            
                    // Commits the batch only outside a transaction.
                    if(!jms_sess.isInTransactionRechecked())
                    {
                        jms_sess.forceCommit();
                    }
                }
        }
        catch(JMSException jmsExp)
        {
            AQjmsOracleDebug.traceEx(3, "AQjmsProducer.bulkEnqueue", jmsExp);
            throw jmsExp;
        }
        catch(SQLException ex)
        {

        try
        {
        // On SQL errors the array statement is given to destroyStmt. Then 24033 is swallowed and
        // any other SQL error is wrapped.
        if(enq_stmt != null)
            jms_sess.destroyStmt(enq_stmt);
        }
        catch (Exception ex2)
        {
            AQjmsOracleDebug.traceEx(5, "AQjmsProducer.enqueue-ex2", ex2);
        }

            AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex3", ex);
            // a disabled queue is not reported to the caller
            if (ex.getErrorCode() != 24033)
                throw new AQjmsException(ex);
        }
        catch(ClassNotFoundException ex)
        {
            // Missing classes for the type map become error 146.
            AQjmsError.throwEx(146, ex);
        }
        catch(Exception ex)
        {
            // Any other exception becomes error 204 with the cause.
            AQjmsError.throwEx(204, ex);
        }
       finally
       {
        try
        {
                // Runs with true for every message, before the lock is released; errors are
                // ignored.
                for(int i = 0; i < messages.length; i++)
                  ((AQjmsMessage) messages[i]).messageSendCallback(true);
        }
        catch (Throwable e) {}
        
        try
        {
          unlock("bulkEnqueue");
        }
        catch (Throwable e) {}
       }
        AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkEnqueue", "exit");
    } // end bulkEnqueue


    /**
     * Numeric code for the native enqueue: text 0, bytes 1, stream 2, map 3, object 4. Any other
     * AQ message gets 100, which enqueue uses to turn on the generic payload for sharded
     * destinations, and a non-AQ class raises error 122.
     */
    private int getTypeCodeOfJMSMessage(Message message) throws JMSException {
         int mType = 0;
         if (message instanceof AQjmsTextMessage)
             mType = 0;
         else if (message instanceof AQjmsBytesMessage)
             mType = 1;
         else if (message instanceof AQjmsStreamMessage)
             mType = 2;
         else if (message instanceof AQjmsMapMessage)
             mType = 3;
         else if (message instanceof AQjmsObjectMessage)
             mType = 4;
         else if (message instanceof AQjmsMessage)
             mType = 100;
         else {
             AQjmsError.throwEx(122, "wrong msg type");
         }
         // The plain AQ message test comes last, so each specific kind is matched before it.
         return mType;
    }
    
    /**
     * Same classification as getTypeCodeOfJMSMessage, but as the driver's JMSMessageType enum for
     * the sharded JDBC paths.
     */
    private JMSMessageProperties.JMSMessageType
        getTypeEnumOfJMSMessage(Message message) throws JMSException
    {

        if (message instanceof AQjmsTextMessage)
         {
            return JMSMessageProperties.JMSMessageType.TEXT_MESSAGE;
        }
        else if (message instanceof AQjmsBytesMessage)
        {
             return JMSMessageProperties.JMSMessageType.BYTES_MESSAGE;
        }
        else if (message instanceof AQjmsStreamMessage)
        {
            return JMSMessageProperties.JMSMessageType.STREAM_MESSAGE;
        }
        else if (message instanceof AQjmsMapMessage)
        {
            return JMSMessageProperties.JMSMessageType.MAP_MESSAGE;
        }
        else if (message instanceof AQjmsObjectMessage)
        {
            return JMSMessageProperties.JMSMessageType.OBJECT_MESSAGE;
        }        
        else if (message instanceof AQjmsMessage)
        {
            return JMSMessageProperties.JMSMessageType.MESSAGE;
        }
        else {
            // A class that is not an AQ message raises error 122.
            AQjmsError.throwEx(122, "wrong msg type");
        }
        
        // not reached, throwEx always throws
        return JMSMessageProperties.JMSMessageType.MESSAGE;
    }
}
