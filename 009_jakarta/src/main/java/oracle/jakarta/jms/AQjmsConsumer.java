package oracle.jakarta.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.Queue;
import jakarta.jms.Topic;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSDequeueOptions;
import oracle.jdbc.internal.JMSMessage;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.jdbc.util.RepConversion;
import oracle.sql.ANYDATA;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.TIMESTAMP;
import oracle.sql.json.OracleJsonDatum;
import oracle.sql.json.OracleJsonFactory;
import oracle.xdb.XMLType;

/**
 * One instance per created consumer; the constructors validate the destination, dequeue mode and
 * payload factory and attach the consumer to its session, after which every receive variant reads
 * the dequeue settings kept in the fields below.
 */
public class AQjmsConsumer extends AQjmsObject
  implements AQjmsQueueReceiver, AQjmsTopicSubscriber, AQjmsTopicReceiver {
  /**
   * Owning session: supplies the database connection, dequeue statements, close-check interval and
   * acknowledge mode. closeConsumerResources sets it to null, so methods that run after close must
   * pass checkClosed or isClosed before touching it.
   */
  AQjmsSession jms_sess;
  /**
   * Optional selector; the dequeue engines read only its type code, binding a message id for type
   * 30, a correlation id for type 20 and a dequeue rule for type 50, and no filter for any other
   * type. purgeSeen replaces it for a while and puts the old one back.
   */
  AQjmsSelector selector;
  /**
   * Destination cast from the constructor argument; its ADT type, sharded flag, JSON flag and
   * payload type code decide which dequeue engine and which message class are used.
   */
  AQjmsDestination cons_dest;
  //  Queue or Topic
  int dest_type;
  /**
   * Dequeue mode, accepted only as 1 to 5 by the constructor. browse and browseNoWait overwrite it
   * with 2 or 1 for all later receives, and purgeSeen sets 3 while it runs; receiveFromAQ and
   * bulkReceiveFromAQ pass it through, while receiveNoData and receiveSignature pass their own
   * modes 4 and 5.
   */
  int deq_mode;
  /**
   * Navigation used for every receive after the first; the first receive, and the first after
   * restart, always use 1. Changed only through setNavigationMode, which accepts 1, 2 or 3.
   */
  int navig_mode;
  /**
   * Visibility passed by default to the dequeue engines; the constructor sets 2 and nothing here
   * changes it. The buffer receive methods pass 1 instead, and jdbcDequeueCommon and the
   * non-sharded branch of dequeue force delivery mode 1 whenever the visibility is not 1.
   */
  int visibility;
  // consumer name for Multi-Consumer Queue
  String cons_name;
  // To keep track of receive() call to change navigation.
  volatile boolean first_receive;
  /**
   * Returned by getNoLocal for topic consumers that have hasInfo set.
   */
  boolean nolocal;
  /**
   * Passed to the AQjmsObjectMessage constructors and to the native dequeue calls; changed through
   * setXmlReceive.
   */
  boolean xml_receive;
  /**
   * ADT payload factories: the constructor sets at most one of the three, and only in its ADT
   * branch. Their absence is also one of the conditions for taking the native OCI path in dequeue.
   */
  CustomDatumFactory cd_factory;
  OracleDataFactory od_factory;
  ORADataFactory orad_factory;
  /**
   * Set for JSON destinations, from the argument when it is an OracleJsonFactory or from the
   * session when none is given.
   */
  OracleJsonFactory ora_json_factory;
  /**
   * Statement borrowed from the session for the PL/SQL single or array dequeue.
   * executeDequeueSqlCheck25242 executes whatever is bound to it, so callers bind every parameter
   * first; it is destroyed after each dequeue unless the session caches dequeue statements, and
   * always on failure.
   */
  private OracleCallableStatement deq_stmt;
  /**
   * Transformation name; when set, the expected payload type comes from AQjmsUtil.getTransType for
   * the destination instead of the destination's own ADT type, and the name is handed to every
   * dequeue call.
   */
  private String transfxm;
  /**
   * Client id read once at construction; closeConsumerResources uses it, with the consumer name,
   * as the key for deactivating the durable subscriber entry.
   */
  private String client_id;

  /**
   * False only when the ten-argument constructor is given false; then getMessageSelector and
   * getNoLocal throw error 233 and close skips the subscriber deactivation.
   */
  private boolean hasInfo = true;

  /**
   * One of the conditions, with compliance, hasInfo, a non-empty name and a client id, that
   * decides whether close deactivates the client-subscriber entry; changed through setDurable.
   */
  private boolean durable = true;

  /*
   * Listener worker of this consumer
   */
  AQjmsListenerWorker m_lsnrWorker = null;
  /**
   * Shard number for sharded JDBC dequeues; -1 means none is requested, and any other value is
   * passed to JMSDequeueOptions.setShardNum by jdbcDequeueCommonSh only.
   */
  private int partition = -1;

  /**
   * Plain consumer: no selector, no transformation, noLocal false.
   */
  AQjmsConsumer(AQjmsSession session,
                Destination destination,
                int dest_type,
                int deq_mode,
                String consumer_name,
                Object payload_fact) throws JMSException
  {
    this(session, destination, dest_type, deq_mode, consumer_name, 
         payload_fact, null, null, false);
  }
  
  /**
   * Consumer with a selector and a transformation, noLocal false.
   */
  AQjmsConsumer(AQjmsSession session, 
                Destination destination, 
                int dest_type, 
                int deq_mode, 
                String consumer_name,
                Object payload_fact, 
                AQjmsSelector selector,
                String transformation
                       ) throws JMSException {
    this(session, destination, dest_type, deq_mode,
         consumer_name, payload_fact, selector, transformation, false);
  }

  /**
   * Main constructor: checks, in order, a non-null destination, a temporary destination owned by
   * this session's connection, a dequeue mode of 1 to 5 and a name for topic subscribers, then
   * picks the payload factory for the destination's payload type and finally attaches itself to
   * the session. Every failed check throws through AQjmsError before the attach, so a rejected
   * consumer is never registered with the session.
   */
  AQjmsConsumer(AQjmsSession session,
                Destination destination,
                int dest_type,
                int deq_mode,
                String consumer_name,
                Object payload_fact,
                AQjmsSelector selector,
                String transformation,
                boolean noLocal)
           throws JMSException
  {
    super("MessageConsumer", session);
    String p_type = null;
    Map map = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer-constructor", "entry");

    // Checked before the cast below; a null destination fails with error 200.
    if (destination == null)
    {
      AQjmsError.throwEx(200);
    }

    jms_sess = session;
    cons_dest = (AQjmsDestination)destination;
    this.dest_type = dest_type;
    deq_stmt = null;

    // Payload type code of the destination; only codes are compared, and for sharded destinations
    // only code 1 gets the factory checks below.
    int payload_obj_type = cons_dest.getPloadType();
    // A temporary destination may only be consumed from the connection that created it; the
    // session's connection is compared with the one AQjmsConnection records for the destination,
    // and a mismatch is error 231.
    if ((destination instanceof AQjmsDestination) &&
        ((AQjmsDestination)destination).isTemp()  &&
        jms_sess.getJmsConnection() !=
        AQjmsConnection.getJmsConnection((AQjmsDestination)destination))
      AQjmsError.throwEx(231);

    // Any mode outside 1 to 5 fails with error 124, which ends construction.
    if ((deq_mode != 1) &&
        (deq_mode != 2) &&
        (deq_mode != 3) &&
        (deq_mode != 4) &&
        (deq_mode != 5))
      AQjmsError.throwEx(124);
    else
      this.deq_mode = deq_mode;

    // Default navigation for later receives comes from AQjmsConstants; the first receive overrides
    // it with 1.
    this.navig_mode = AQjmsConstants.getNavigationMode();
    // Every consumer starts with visibility 2; see the visibility field for where other values are
    // passed.
    this.visibility = 2;

    // Durable subscribers should always have a name.
    if (dest_type == 20 && consumer_name == null)
      AQjmsError.throwEx(116);
    // May be null for queue receivers; dest_type 20 without a name was rejected just above with
    // error 116.
    cons_name = consumer_name;

    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "dest_type: "+ dest_type);
    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "cons_dest: "+ cons_dest.getCompleteName());
    if (cons_name != null)
      AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "consumer_name: "+ cons_name);

    // ADT type name of the destination, compared case-insensitively below; for JSON destinations
    // it is only traced.
    p_type = cons_dest.getAdtType();
    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "p_type: "+ p_type);

    // JSON destinations accept no factory, in which case the session's JSON factory is used, or an
    // OracleJsonFactory; any other factory object is error 222.
    if (cons_dest.isJson())
    {
      if (payload_fact == null)
      {
        // no factory passed in, use the session's JSON factory
        ora_json_factory = session.getJsonFactory();
      }
      else
      {
        if (payload_fact instanceof OracleJsonFactory)
        {
          ora_json_factory = (OracleJsonFactory)payload_fact;
        }
        else
        {
          AQjmsError.throwEx(222);
        }
      }
    }
    // sharded destinations only take the payload factory checks for
    // ADT based JMS payloads
    else if (!cons_dest.isSharded() || (cons_dest.isSharded() && payload_obj_type == 1))
    {
      // Non-sharded destinations holding one of the six JMS ADTs need no factory, so passing one
      // is error 136 and every factory field is cleared. A sharded destination with code 1 fails
      // this test and, unless its type is SYS.ANYDATA, lands in the ADT branch below, where a
      // factory is required.
      if (!cons_dest.isSharded() &&
          (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
           p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
           p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
           p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
           p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
           p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))) {
        if (payload_fact != null)
          AQjmsError.throwEx(136);

        cd_factory = null;
        od_factory = null;
        orad_factory = null;
        ora_json_factory = null;
      }
      else if (p_type.equalsIgnoreCase("SYS.ANYDATA")) {
        // SYS.ANYDATA destinations accept no factory (error 223); instead the JMS *_C classes are
        // registered in the session type map, the classes convertAnydataToMessage later tests the
        // unpacked payload against.
        if (payload_fact != null)
          AQjmsError.throwEx(223);
        // register the text, bytes, stream, object and map message types to the map
        map = jms_sess.getTypeMap();
        // A failure while loading or registering these classes is only traced, so construction
        // still succeeds with a partial map.
        try {
          map.put("SYS.AQ$_JMS_TEXT_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsTextMessage_C"));
          map.put("SYS.AQ$_JMS_BYTES_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsBytesMessage_C"));
          map.put("SYS.AQ$_JMS_STREAM_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsStreamMessage_C"));
          map.put("SYS.AQ$_JMS_MAP_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsMapMessage_C"));
          map.put("SYS.AQ$_JMS_OBJECT_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsObjectMessage_C"));
        }
        catch (Exception ex)
        {
          AQjmsOracleDebug.traceEx(5, "AQjmsConsumer-constructor-typemap-ex", ex);
        }
      }
      else {
        // This must be an ADT payload.
        if (payload_fact == null)
          AQjmsError.throwEx(137);

        // Any other ADT needs a factory: a CustomDatumFactory, OracleDataFactory or
        // ORADataFactory, tested in that order, so an object implementing several is stored only
        // in the first matching field; anything else is error 222.
        cd_factory = null;
        od_factory = null;
        orad_factory = null;

        if (payload_fact instanceof CustomDatumFactory)
          cd_factory = (CustomDatumFactory)payload_fact;
        else if (payload_fact instanceof OracleDataFactory)
          od_factory = (OracleDataFactory)payload_fact;
        else if (payload_fact instanceof ORADataFactory)
          orad_factory = (ORADataFactory)payload_fact;
        else
          AQjmsError.throwEx(222);
      }
    }

    // Stored as built by the caller; its type code decides which dequeue option is bound on each
    // receive.
    this.selector = selector;
    if (selector != null)
      AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "selector: "+ selector.getSelectorString());
    this.nolocal = noLocal;

    // Forces navigation 1 on the first receive.
    first_receive = true;
    this.transfxm = transformation;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer-constructor", "exit");

    // Read once here, so close uses the client id the connection reported at construction.
    client_id = jms_sess.jms_conn.getClientIDForce();

    // attach this to session.
    session.attach(this);
    // Counts this consumer against the temporary destination; closeConsumerResources removes the
    // count again.
    if (cons_dest.isTemp())
          cons_dest.addConsForTempDest();
  }

  /**
   * Same as the nine-argument constructor, then stores hasInfo; the delegate has already attached
   * the consumer to the session by then.
   */
  AQjmsConsumer(AQjmsSession session,
                Destination destination,
                int dest_type,
                int deq_mode,
                String consumer_name,
                Object payload_fact,
                AQjmsSelector selector,
                String transformation,
                boolean noLocal,
                boolean hasInfo)
           throws JMSException
  {
    this(session, destination, dest_type, deq_mode,
         consumer_name, payload_fact, selector, transformation, noLocal);

    this.hasInfo = hasInfo;
  }
// for sharded queues
private AQjmsMessage ocideqSQ(String qname,
		              String consname,
		              int nav_mode,
		              int deq_mode,
		              String corr_id,
		              String deq_cond,
		              byte[] deq_msg_id,
		              int visib,
		              int deliveryMode,
		              long wait_time,
		              boolean xml_recv,
		              long[] ocihandles,
		              long context,
		              String transformation,
		              AQjmsSession session) throws Exception {
	// Sharded OCI dequeue: ocideq2 is given an eight-slot array, whose slots are read back as type
	// code, body bytes, header property string, user property string, message id, priority,
	// correlation id and expiration, then handed to convertToAQjmsMessages.
	Object[] result = new Object[8];
	ocideq2(qname,consname,nav_mode,deq_mode,corr_id,deq_cond,deq_msg_id,visib,
          deliveryMode, wait_time, xml_recv, ocihandles,context,transformation, session, result);
  Integer type = (Integer)result[0];
  byte[] payload = (byte[])result[1];
  String headerProperties = (String)result[2];
  String userProperties = (String)result[3];
  byte[] msgid = (byte[])result[4];
  Integer priority = (Integer)result[5];
  String corrId = (String)result[6];
  Integer expiration = (Integer)result[7];
  AQjmsMessage message =  convertToAQjmsMessages(session, type.intValue(), payload, headerProperties,
          userProperties, msgid, priority.intValue(), corrId, expiration.intValue());
  return message;
}

// convert the returned data into appropriate AQjmsMessages type	
static AQjmsMessage convertToAQjmsMessages(AQjmsSession session, 
		                int type, 
		                byte[] payload,
		                String headerProperties,
		                String userProperties,
		                byte[]msgid,
		                int priority,
		                String corrId,
		                int expiration
		                )
		                throws JMSException {
  // Non-streaming form: delegates with isStreamingDequeue false.
  return convertToAQjmsMessages(
    session,
    type,
    payload,
    headerProperties,
    userProperties,
    msgid,
    priority,
    corrId,
    expiration,
    false);
}

/**
 * Builds the message class for a sharded type code, 0 text, 1 bytes, 2 stream, 3 map, 4 object and
 * 100 a plain AQjmsMessage, then fills its headers; any other code throws a plain JMSException. A
 * null payload gives a text message with a null body.
 */
static AQjmsMessage convertToAQjmsMessages(AQjmsSession session,
                    int type,
                    byte[] payload,
                    String headerProperties,
                    String userProperties,
                    byte[]msgid,
                    int priority,
                    String corrId,
                    int expiration,
                    boolean isStreamingDequeue
                    )
                    throws JMSException {
  String strPayload;
  AQjmsMessage message = null;
  switch(type) {
  	case 0:
      try {
        // Body bytes are decoded as UTF-8; the encoding exception is rethrown through AQjmsError.
        strPayload = payload == null ? null : new String(payload, "UTF8");
        message = new AQjmsTextMessage(session, strPayload);
      } catch (UnsupportedEncodingException unseExp) {
        AQjmsError.throwEx("Failed to convert payload to String", unseExp);
      }
  		break;
  	case 1:
  		message = new AQjmsBytesMessage(session, payload);
  		break;
  	case 2:
        // Only stream messages use isStreamingDequeue; for a streamed body jdbcDequeueCommonSh
        // later keeps the payload as a LOB locator.
        if (isStreamingDequeue) { 
          message = new AQjmsStreamMessage(session, payload,true);
        } else {
          message = new AQjmsStreamMessage(session, payload);
        }
  		break;
  	case 3:
  		message = new AQjmsMapMessage(session, payload);
  		break;
  	case 4:
  		message = new AQjmsObjectMessage(session, payload, false);
  		break;
    // Code 100 yields a generic message without a typed body.
    case 100:
      message = new AQjmsMessage(session, true);
		break;   
  	default:
  		throw new JMSException("Unknow message type: " + type);
  }
  // Access mode 2 is set while the headers, user properties, id, priority and correlation are
  // written, and reset to 0 before the expiration is set.
  message.setAccessMode(2);
  message.setJmsHeaders(headerProperties);
  message.setUserProperties(userProperties);
  message.setJMSMessageID(msgid);
  message.setJMSPriority(priority);
  message.setJMSCorrelationID(corrId);
  message.setAccessMode(0);
  // Expiration is stored as delivered; the dequeue callers later turn it into an absolute time.
  message.setJMSExpiration(expiration);
  return message;
  
}

/**
 * Native sharded dequeue; it reports its data through the result array, which ocideqSQ reads
 * instead of the return value.
 */
private native AQjmsMessage ocideq2(String qname, String consname, int nav_mode, int deq_mode, String corr_id,
                       String deq_cond, byte[] deq_msg_id, int visib, int deliveryMode, long wait_time, boolean xml_recv,
                          long[] ocihandles,  long context, String transformation, AQjmsSession session, Object[] result) 
                          throws Exception;


/**
 * Native non-sharded dequeue given the OCI message type code mtype and the generic-payload flag;
 * called only from syncedOCIDeq.
 */
private native AQjmsMessage ocideq(String qname, String consname, int mtype, boolean gen_pload, int nav_mode, int deq_mode,
                                   String corr_id, String deq_cond, byte[] deq_msg_id, int visib, int deliveryMode, long wait_time, boolean xml_recv,
                                   long[] ocihandles,  long context, String transformation, AQjmsSession session) throws Exception;
/**
     * Gets this message consumer's selector expression.
     * <P>
     *
     * @return selector value
     * @exception JMSException if JMS fails to get message selector value
     *                        due to some internal error.
     */
    @Override
    public synchronized String getMessageSelector() throws JMSException
  {
    // Fails when closed, then with error 233 when the consumer was built with hasInfo false;
    // returns null when no selector was given.
    checkClosed("getMessageSelector");

    if (!hasInfo) {
      AQjmsError.throwEx(233);
    }

    if(selector != null)
      return selector.getSelectorString();
    else
      return null;
  }

/** Gets the message consumer's message listener.
    *
    * @return    message listener of this consumer.
    *
    * @exception JMSException - if a JMS Base Messaging Service error
    *                          occurs.
    *
    * @see AQjmsConsumer#setMessageListener
    **/
  public synchronized MessageListener getMessageListener() throws JMSException
  {
    checkClosed("getMessageListener");
    // A session-level listener excludes reading a consumer listener: error 198.
    if(jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);
    
    // Same four-part test as setMessageListener, so the getter reads the listener from whichever
    // holder, notification registration or listener worker, the setter used.
    if (AQjmsConstants.useJmsNotification() 
        && cons_dest.isSharded()
        && AQjmsConstants.useJdbcAQ()
        && jms_sess.getDriver().equalsIgnoreCase("thin")) 
    {
      if (ntfReg != null) 
        return ntfReg.getMessageListener();
    }
    else 
    {
      if(m_lsnrWorker != null)
        return m_lsnrWorker.getMessageListener();
    }
    return null;
  }
  
  /**
   * Package-level access to the raw selector object after the closed check.
   */
  synchronized AQjmsSelector getAQjmsSelector() throws JMSException
  {
    checkClosed("getAQjmsSelector");
    return selector;
  }


  // Dequeue used by the message listener.
  Message receiveForListener() throws JMSException
  {
    // Single dequeue for the listener worker: navigation 1 and dequeue mode 3 on every call, with
    // inListener true so no commit happens here and it is left to the caller.
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveForListener", "entry");
    Message msg = null;
    if (AQjmsConstants.useJdbcAQ() &&
	jms_sess.getDriver().equalsIgnoreCase("thin") &&
	!returnXMLType(cons_dest))
    {
      int payload_obj_type = cons_dest.getPloadType();
      // The JDBC path blocks for the configured listener dequeue wait, while the PL/SQL or OCI
      // path below passes a wait of 0.
      long deqWait = AQjmsConstants.getListenerDequeueWait();
      // Sharded destinations whose payload code is neither 1 nor 4 use the JMS-specific sharded
      // dequeue; all other JDBC thin destinations use the ADT-based one.
      if (cons_dest.isSharded() && (payload_obj_type != 1 && payload_obj_type != 4)) {
          msg = jdbcDequeueSh(cons_dest,
  	       deqWait,
  	       cons_name,
  	       1,
  	       3,
  	       true,
  	       visibility,
  	       1);
      }
      else 
      msg = jdbcDequeue(cons_dest,
	       deqWait,
	       cons_name,
	       1,
	       3,
	       true,
	       visibility,
	       1);
    }
    else {
      msg = dequeue(cons_dest,
		    0, // don't wait
		    cons_name,
		    1,
		    3,
		    null, // no signature
		    true,
                visibility,
                1);
    }
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveForListener", "exit");
    return msg;
  }

  /**
   * Commits the session's database connection after a receive when the acknowledge mode is 1 or 3;
   * other modes leave the dequeue uncommitted. Any failure, including one from commitNoCheck,
   * becomes error 120.
   */
  private void doCommit(AQjmsSession jms_sess) throws JMSException
  {
    try {
      int ackMode = jms_sess.getAcknowledgeMode();
      if ((ackMode==1) ||
          (ackMode==3))
      {
        jms_sess.commitNoCheck();
        AQjmsOracleDebug.trace(3, "AQjmsConsumer.doCommit",
        "acknowledged one message received by committing the database connection");
      }
    }
    catch (Exception e)
    {
      AQjmsError.throwEx(120, e);
    }
  }

    /** Sets the message listener for this consumer.
    *
    * @param myListener The message listener to use with this consumer.
    *
    * @exception JMSException - if a JMS Base Messaging Service error
    *                          occurs.
    *
    * @see AQjmsConsumer#getMessageListener
    **/
  public synchronized void setMessageListener(MessageListener myListener) throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");

    checkClosed("setMessageListener(MessageListener)");

    if(jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);

    // Sharded destinations with JMS notification, JDBC AQ and the thin driver all enabled get a
    // notification registration instead of a polling worker thread.
    if (AQjmsConstants.useJmsNotification() 
        && cons_dest.isSharded()
        && AQjmsConstants.useJdbcAQ()
        && jms_sess.getDriver().equalsIgnoreCase("thin")) 
    {
      setMessageListenerForNotification(myListener);
    }
    else {
      // An existing worker just gets the new listener; passing null also drops the reference to
      // the worker, so the next non-null listener launches a fresh one.
      if(m_lsnrWorker != null)
      {
        m_lsnrWorker.setMessageListener(myListener);
        if (myListener == null)
          m_lsnrWorker = null;
      }
      else
      {
        // launch the listener worker for this consumer
        m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, myListener);
        // Created and launched while this monitor is held, so a concurrent setter sees either no
        // worker or a launched one.
        m_lsnrWorker.launch();
      }
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
    return;
  }

  // sets the listener without the session listener check
  synchronized void setPrivilegedMessageListener(MessageListener myListener)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");

    // Same worker handling as setMessageListener but without the session-listener check and
    // without the notification branch, so a listener worker is always used.
    checkClosed("setPrivilegedMessageListener(MessageListener)");

    if(m_lsnrWorker != null)
    {
      m_lsnrWorker.setMessageListener(myListener);
      if (myListener == null)
        m_lsnrWorker = null;
    }
    else
    {
      // launch the listener worker for this consumer
      m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, myListener);
      m_lsnrWorker.launch();
    }
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
    return;
  }

  // sets the listener with a dispatch scheduler and thread proxy
  public synchronized void setMessageListener(MessageListener myListener,
                                           DispatchScheduler scheduler,
                                           ThreadProxy proxy)
                                           throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");

    checkClosed("setMessageListener(MessageListener, DispatchScheduler");

    // Error 198 when the session has a listener; this variant never takes the notification branch.
    if(jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);

    // An existing worker receives the new scheduler along with the listener; a new worker is
    // launched through the given thread proxy.
    if(m_lsnrWorker != null)
    {
      m_lsnrWorker.setMessageListener(myListener, scheduler);
      if (myListener == null)
        {
          m_lsnrWorker = null;
        }
    }
    else
    {
      // launch the listener worker for this consumer
      m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, myListener,
                                          scheduler);
      m_lsnrWorker.launch(proxy);
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
    return;
  }

  // returns the worker thread object of the listener worker
  public synchronized Thread getListenerWorkerThread()
  {
    // Null when no listener worker exists, including when a notification registration handles the
    // listener.
    if(m_lsnrWorker != null)
      return m_lsnrWorker.getListenerWorkerThread();

    return null;
  }


/** Receives the next message produced or published for this consumer.
    *
    * @return       the next message produced or published for
    *               this consumer.
    *
    *
    * @exception JMSException - if JMS fails to receive the next message
    *                          due to some internal error.
    **/
  // Receive a message in the desired format.
  @Override
  public Message receive() throws JMSException
  {                                          
    // A timeout of -1 makes the engines wait without limit, slice by slice.
    return receiveFromAQ(-1);  
  }

  /** Receives the next message if one is immediately available.
    *
    * @return       the next message produced or published for
    *                 this consumer.
    *
    * @exception JMSException - if JMS fails to receive the next message
    *                          due to some internal error.
    */
  // Receive a message in the desired format.
  @Override
  public Message receiveNoWait() throws JMSException
  {                                          
    // Timeout 0 means a single attempt with no wait.
    return receiveFromAQ(0);  
  }
  /** Receives the next message that arrives within the specified
    * timeout interval.
    *
    * @param timeout the timeout value (in milliseconds)
    *
    * @return       the next message produced or published for
    *               this consumer.
    *
    * @exception JMSException - if JMS fails to receive the next
    *                          message due to some internal error.
    */
  // Receive a message in the desired format.
  @Override
  public Message receive(long timeout) throws JMSException
  {                                          
   // receive(0) waits without limit, so 0 is mapped to -1 before delegating; positive values are
   // milliseconds.
   if(timeout == 0)
     timeout = -1;
    return receiveFromAQ(timeout);  
  }

  // receive with a signature
  @Override
  public Message receive(AQjmsSignature signature) throws JMSException
  {
    // Unlimited wait with a signature; only the PL/SQL dequeue path binds the signature.
    return receiveFromAQ(-1, signature);
  }
  @Override
  public Message receive(long timeout, AQjmsSignature signature) throws JMSException
  {
    long wt_time = timeout;
    // 0 maps to an unlimited wait, as in receive(long).
    if(wt_time == 0)
      wt_time = -1;

    return receiveFromAQ(wt_time, signature);
  }

  // receive of buffered and persistent messages
  public Message bufferReceive() throws JMSException {
    //throw unsupported exception for sharded queue
    if (cons_dest.isSharded())
        AQjmsError.throwEx(244, "bufferReceive");

    // Buffered receive: visibility 1 and delivery mode 3 replace the consumer's visibility and
    // delivery mode 1; sharded destinations are rejected with error 244.
    return receiveFromAQ(-1, null, 1, 3);
  }
  public Message bufferReceiveNoWait() throws JMSException {
        //throw unsupported exception for sharded queue
        if (cons_dest.isSharded())
            AQjmsError.throwEx(244, "bufferReceiveNoWait");
    // Single attempt without waiting, with the buffered visibility and delivery settings.
    return receiveFromAQ(0, null, 1, 3);
  }
  public Message bufferReceive(long timeout) throws JMSException{
        //throw unsupported exception for sharded queue
        if (cons_dest.isSharded())
             AQjmsError.throwEx(244, "bufferReceive");
        // The sharded check is made here and again in the delegate.
        return bufferReceive(timeout, null);
  }
  public Message bufferReceive(long timeout, AQjmsSignature signature) throws JMSException{
     //throw unsupported exception for sharded queue
     if (cons_dest.isSharded()) {
         AQjmsError.throwEx(244, "bufferReceive");
     }
    // 0 means wait without limit, as for receive(long).
    long wt_time = timeout;
    if(wt_time == 0)
      wt_time = -1;
    return receiveFromAQ(wt_time, signature, 1, 3);
  }





  /**
   * Receive without a signature.
   */
  Message receiveFromAQ(long timeout) throws JMSException
  {
    return receiveFromAQ(timeout, null);
  }

  /**
   * Uses the consumer's visibility with delivery mode 1.
   */
  Message receiveFromAQ(long timeout, AQjmsSignature signature) throws JMSException {
      return receiveFromAQ(timeout, signature, visibility, 1);
  }
  
  /**
   * Core single receive: takes the receive lock, returning null if lockReceive refuses it,
   * validates connection, listener and global transaction state, chooses the navigation and
   * dispatches to one of the engines. A JMSException is rewrapped with the JDBC connection info,
   * and for error 257 the whole JMS connection is also closed after the lock is released.
   */
  Message receiveFromAQ(long timeout, AQjmsSignature signature, int visibilityMode, int deliveryMode) throws JMSException
  {
    Message ret_message = null;
    AQjmsConnection jms_conn = null;
    String errorCode = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "entry");
   
    /*
     * Making sure that the calling thread regains the same lock
     * which it is holding and will be have to be the same below
     * with the unlock call below in finally
     */
    if(!lockReceive("receiveFromAQ(sig)", timeout))
      return null;
      try
        {
          // Both the consumer's and the session's connection state are checked while the lock is
          // held.
          CheckConnClosed("receiveFromAQ");
          jms_sess.checkConnectionClosed();
          jms_conn = jms_sess.getJmsConnection();

          // Synchronous receive is refused with error 198 while a session listener is set.
          if(jms_sess.getMessageListener() != null)
            AQjmsError.throwEx(198);

          AQjmsOracleDebug.trace(5, "AQjmsConsumer.receive-2", "timeout(millisecs): "+ timeout);

          jms_sess.checkForGlobalTxn();

          // The first receive, or the first after restart, starts at navigation 1; later ones use
          // navig_mode.
          int navigation_mode;
          if (first_receive)
            {
              first_receive = false;
              navigation_mode = 1;
            }
          else
            {
              navigation_mode = navig_mode;
            }

          // Topics with a different subscriber name and WebLogic global
          // transactions with next-message navigation disabled always
          // start from the first message.
          if ((cons_dest.isTopic() && jms_sess.diffSubName(cons_name)) ||
          (WebLogicHelper.runningInWLServer() &&
           jms_sess.isInGlobalTransaction() &&
           jms_sess.wlsXaTopicNextDisabled))
                navigation_mode = 1;

          // JDBC AQ over the thin driver is used unless the payload arrives as SYS.XMLTYPE, which
          // always goes to dequeue.
          if (AQjmsConstants.useJdbcAQ() && jms_sess.getDriver().equalsIgnoreCase("thin") &&
              !returnXMLType(cons_dest))
            {
              /*
               * jdbcDequeue
               */

              AQjmsOracleDebug.trace(2, "AQjmsConsumer.receiveFromAQ", "taking jdbc AQ dequeue code path");

              int payload_obj_type = cons_dest.getPloadType();
              // Sharded destinations with a payload code other than 1 or 4 take the JMS-specific
              // sharded path; the rest, including sharded ones with code 1 or 4, use the ADT
              // dequeue.
              if (cons_dest.isSharded() && (payload_obj_type != 1 
                 && payload_obj_type != 4))
              {
                ret_message = jdbcDequeueCommonSh(cons_dest,
                       timeout,
                       cons_name,
                       navigation_mode,
                       deq_mode,
                       false,
                       visibilityMode,
                       deliveryMode);
              }
              else {
                // inListener is false here, so the engine commits for acknowledge modes 1 and 3.
                ret_message = jdbcDequeueCommon(cons_dest,
                       timeout,
                       cons_name,
                       navigation_mode,
                       deq_mode,
                       false,
                       visibilityMode,
                       deliveryMode);
              }
            }
          else
            {
              /*
               * PLSQL dequeue
               */
              AQjmsOracleDebug.trace(2, "AQjmsConsumer.receiveFromAQ", "taking PL/SQL dequeue code path");

              // The PL/SQL/OCI engine is the only one that receives the signature.
              ret_message = dequeue(cons_dest,
                    timeout,
                    cons_name,
                    navigation_mode,
                    deq_mode,
                    signature,
                    false,
                    visibilityMode,
                    deliveryMode);
            }
      }
      catch (JMSException ex)
        {
          /*
           * A read timeout (JMS-257) closes the JMS connection in the
           * finally block below.
           */
          int errCodeInt = 0;
          // A non-numeric error code leaves errCodeInt at 0 for the wrapping exception.
          try {
            errCodeInt = java.lang.Integer.parseInt(ex.getErrorCode());
          } catch (Exception e) {}
          // Only error 257 is remembered, so the finally block closes the connection for that code
          // alone; the traced timeout settings relate the failure to the configured values.
          if(Integer.toString(257).equals(ex.getErrorCode())){
        	  AQjmsOracleDebug.trace(0, "AQjmsConsumer.receiveFromAQ", 
        	     "jdbcReadTimeout: "+AQjmsConstants.getJdbcReadTimeOut()+
        	     ", jmsNetworkTimeout: "+AQjmsConstants.getNetworkTimeOut()+
        	     ", networkTimeoutFactor: "+AQjmsConstants.getNetworkTimeOutFactor()+
        	     ", receiveTimeout: "+timeout
        	  );
              errorCode = Integer.toString(257);
          }

          // The wrapped message appends the session's JDBC connection info when known, and the
          // original exception stays as the cause.
          String excpMsg = ex.getMessage();
          if (jms_sess != null && jms_sess.jdbcConnInfo != null)
              excpMsg = excpMsg + ". JDBC Connection Info:" + jms_sess.jdbcConnInfo.toString();
          JMSException newEx = new AQjmsException(excpMsg, errCodeInt, ex);  
          throw newEx;
        }
        finally
          {
            // The receive lock is released before the connection is closed.
            unlock("receiveFromAQ(sig)");
            
            // Failures of this close are ignored so the wrapped exception still reaches the
            // caller.
            if(Integer.toString(257).equals(errorCode)){
              try{
                  jms_conn.close();
              }catch(Exception ex){}
            }
          }
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "exit");

    return ret_message;
  }

  /**
   * True when the payload, after any transformation, is SYS.XMLTYPE; receive paths then avoid the
   * JDBC engines. With a transformation each call looks the target type up through
   * AQjmsUtil.getTransType.
   */
  private boolean returnXMLType(AQjmsDestination dest) throws JMSException
  {
    String returnType =
      (transfxm == null) ? dest.getAdtType() :
      AQjmsUtil.getTransType(jms_sess.getDBConnection(),
			     dest,
			     transfxm).getDestType();

    return "SYS.XMLTYPE".equalsIgnoreCase(returnType);
  }

  // non-generic usage
  Message jdbcDequeue(AQjmsDestination dest,
		      long timeout,
		      String consumerName,
		      int navigationMode,
		      int dequeueMode,
		      boolean inListener,
                      int visibility,
                      int deliveryMode
                     ) throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeue", "entry");

    // Fails if the consumer is closed before the JDBC dequeue starts; jdbcDequeueCommon itself
    // makes no closed check.
    checkClosed("jdbcDequeue");
    Message returnMessage = jdbcDequeueCommon(dest,
                                              timeout,
                                              consumerName,
                                              navigationMode,
                                              dequeueMode,
                                              inListener,
                                              visibility,
                                              deliveryMode);

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeue", "exit");
    return returnMessage;
  }

 /**
  * JDBC AQ dequeue for ADT, ANYDATA and JSON payloads: builds AQDequeueOptions from selector,
  * modes and transformation, waits in slices from calculateValuesForTimeout, maps the payload to a
  * message class, copies the AQ properties onto it and commits unless inListener. Returns null
  * when nothing arrives, when the consumer closes while waiting, on SQL error 1013 and in mode 4;
  * SQL error 17002 becomes error 257 and other failures error 120.
  */
 Message jdbcDequeueCommon(AQjmsDestination dest,
		      long timeout,
		      String consumerName,
		      int navigationMode,
		      int dequeueMode,
		      boolean inListener,
                      int visibility,
                      int deliveryMode
                     ) throws JMSException
  {
    OracleConnection dbConn = null;

    // retrieve the connection
    try
    {
      // A failure to get the connection is error 112.
      dbConn = (OracleConnection) jms_sess.getDBConnection();
    }
    catch(Exception ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeue", ex);
      AQjmsError.throwEx(112, ex);
    }
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "After getDbConnection");

    AQjmsMessage returnMessage = null;

    // now perform the dequeue operation
    // setup the dequeue options
    int existingNetworkTimeOut = -1;
    
    // One try covers the options, the wait loop and the header mapping, so the finally block can
    // restore the network timeout on every exit.
    try
    {
      AQDequeueOptions deqopt = new AQDequeueOptions();
      // Message ids are needed for setJMSMessageID below.
      deqopt.setRetrieveMessageId(true);

      // Get the expected return type from the destination
      if (dest == null)
        AQjmsError.throwEx(200);
      String destName = dest.getCompleteName();
      if (destName == null)
        AQjmsError.throwEx(200);

      String returnDataType = null;
      // JSON destinations dequeue as JSON; others use the destination ADT type or, with a
      // transformation, its target type.
      if (dest.isJson())
        returnDataType = "JSON";
      else
        returnDataType =
            (transfxm == null) ? dest.getAdtType() :
            AQjmsUtil.getTransType(jms_sess.getDBConnection(), dest,
              transfxm).getDestType();
      AQjmsOracleDebug.trace(5,"AQjmsConsumer.jdbcDequeue",
			     "destination name: " + destName +
			     "  destination data type: " + returnDataType);

      deqopt.setConsumerName(consumerName);
      AQjmsOracleDebug.trace(5,"AQjmsConsumer.jdbcDequeue",
			     "consumer name: " + consumerName);

      /*
       * apply the selector: message id, correlation or dequeue condition
       */
      if(selector != null)
      {
        AQjmsOracleDebug.trace(5,
          "AQjmsConsumer.jdbcDequeue", "selector: " + selector);
        // Only one selector option is set; a selector of another type adds no filter.
        if(selector.getSelectorType() == 30 )
        {
          deqopt.setDequeueMessageId(selector.getSelectorMessageId());
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeue", "selector msgid: " +
             RepConversion.bArray2String(selector.getSelectorMessageId()));
        }
        else if(selector.getSelectorType() == 20 )
        {
          deqopt.setCorrelation(selector.getSelectorCorrelationId());
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeue", "selector correlation: " +
             selector.getSelectorCorrelationId());
        }
        else if(selector.getSelectorType() == 50 )
        {
          deqopt.setCondition(selector.getRule());
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeue", "selector dequeue condition: " +
             selector.getRule());
        }
      }

      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeue",
			     "dequeue mode: " + dequeueMode +
			     " navigation: " + navigationMode);
      // Numeric modes are converted by AQjmsConstants into the driver's enum values.
      deqopt.setDequeueMode(AQjmsConstants.toDequeueModeEnum(dequeueMode));
      deqopt.setNavigation(AQjmsConstants.toNavigationEnum(navigationMode));

      // With any visibility other than 1 the delivery filter is forced to 1, overriding the
      // caller's value.
      if (visibility != 1)
        deliveryMode = 1;
      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeue",
			     "visibility : " + visibility + 
			     " delivery mode: " + deliveryMode);
      deqopt.setVisibility(AQjmsConstants.toDequeueVisibilityEnum(visibility));
      deqopt.setDeliveryFilter(
          AQjmsConstants.toDeliveryFilterEnum(deliveryMode));
      
      deqopt.setTransformation(transfxm);
    
    /*
     * Calculate values for timeout.
     * 
     * AQ timeout has a minimum of 1 second.  Our JMS timeout can 
     * have finer granularities i.e. milliseconds.
     * Also, client can request infinite timeout
     */
      long[] results = calculateValuesForTimeout(timeout);
      // Example: timeout 12500 ms with a close-check interval of 5 gives 12 seconds split into
      // waits of 5, 5 and 2; a negative timeout gives -1 and the open-ended loop below.
      long timeoutInSecond = results[0];
      long interval = results[1];
      long iterations = results[2];
      long lastInterval = results[3];
    
      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeue",
              "Timeout: "+timeoutInSecond+" seconds.  Iterations: " + 
                  iterations + " Interval: " + interval +
                  " Last interval: " + lastInterval);

      // Every slice waits interval seconds except the last, which the finite loop narrows to
      // lastInterval.
      deqopt.setWait((int)interval);

      AQMessage aqMessage = null;

      /*
       * if infinite, each iteration is 'interval' (and re-try if
       * it times out)
       */
      if (timeoutInSecond == -1)
      {
        // Unlimited wait: keeps dequeuing slice by slice until a message arrives; errors 25228 and
        // 25263 end the loop only when the consumer has been closed, and other SQL errors
        // propagate.
        do
        {
          try
          {
            AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeue",
              "wait time: " + interval);
            // dequeue data
            aqMessage = jdbcConnectionDequeueCheck25242(dbConn, destName, deqopt,returnDataType);
          }
          catch(java.sql.SQLException sqlExp)
          {
	    AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.jdbcDequeue", sqlExp);
            // Example: a 25263 while the consumer is still open is swallowed and the next slice
            // starts at once.
            if (sqlExp.getErrorCode() == 25228 ||
		sqlExp.getErrorCode() == 25263)
            {
              if(isClosed())
              {
                aqMessage = null;
                break;
              }
            }
            else
              throw sqlExp;
          }
        } while(aqMessage == null);
      }
      else
      {
        // For finite, non-zero timeouts the connection's network timeout is changed: to the
        // configured JMS network timeout when it is set and larger than the receive timeout,
        // otherwise to timeout times the configured factor. Example: timeout 2000 ms with network
        // timeout 5000 gives 5000; with none set and a factor of 2, 4000. Any failure is ignored
        // and the dequeue proceeds.
        if (jms_sess.isNetworkTimeoutRequired() && (timeout != 0)) {
          try {
        	// The finally block restores the old value only if this read succeeded, because
        	// existingNetworkTimeOut stays -1 otherwise.
        	existingNetworkTimeOut = dbConn.getNetworkTimeout();
            if(AQjmsConstants.getNetworkTimeOut() != -1 
            		&& AQjmsConstants.getNetworkTimeOut() > timeout) {
            	AQjmsOracleDebug.trace(5,
                        "AQjmsConsumer.jdbcDequeue",
                        "Network Timeout in milliseconds: " + AQjmsConstants.getNetworkTimeOut());
                dbConn.setNetworkTimeout(Executors.newSingleThreadExecutor(), AQjmsConstants.getNetworkTimeOut());
            }
            else {
                AQjmsOracleDebug.trace(5,
                        "TESTING AQjmsConsumer.jdbcDequeue",
                        "Network Timeout in milliseconds: " + (new Long(timeout * AQjmsConstants.getNetworkTimeOutFactor()).intValue()));
                // The product is truncated to int through Long.intValue.
                dbConn.setNetworkTimeout(Executors.newSingleThreadExecutor(), (new Long(timeout * AQjmsConstants.getNetworkTimeOutFactor()).intValue()));
            }
          }
          catch(Exception e) {
          }
        }
        // Finite wait: at most iterations slices; a message ends the loop early, and errors 25228
        // or 25263 just move on to the next slice unless the consumer was closed. If every slice
        // comes back empty, aqMessage stays null and null is returned.
        for (int idx=0; idx<iterations; idx++)
        {
          try
          {
            // the last iteration waits for the remaining time only
            if(idx == iterations-1)
            {
              // For timeout 0 there is a single slice with lastInterval 0, so the only dequeue
              // does not wait.
              deqopt.setWait((int)lastInterval);
            }
            AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeue",
              "wait time: " + lastInterval);
            // dequeue data
            aqMessage = jdbcConnectionDequeueCheck25242(dbConn, destName, deqopt,returnDataType);

            if(aqMessage != null)
              break;
          }
          catch(java.sql.SQLException sqlExp)
          {
	    AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.jdbcDequeue", sqlExp);
            if (sqlExp.getErrorCode() == 25228 ||
		sqlExp.getErrorCode() == 25263)
            {
              if(isClosed())
              {
                aqMessage = null;
                break;
              }
            }
            else
            {
              /*
               * Fatal error, punt
               */
              throw sqlExp;
            }
          }
        }
      }

      // Mode 4 dequeues without returning data, so even a received message is reported as null.
      if(aqMessage == null ||
         dequeueMode ==  4)
        {
          AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeue", "remove no data");
          return null;
        }

      ANYDATA anydata = null;
      OracleStruct payloadStruct = null;
      OracleJsonDatum jsonPayloadDatum = null; 
      int payloadTypeCode = 0;

      // One of ANYDATA, struct or JSON payload is expected; anything else is error 122. Only the
      // struct case provides a type code for the factories.
      if (aqMessage.isANYDATAPayload())
      {
        anydata = aqMessage.getANYDATAPayload();
      }
      else if (aqMessage.isSTRUCTPayload())
      {
        payloadStruct = (OracleStruct) aqMessage.getStructPayload();
        // The struct's SQL type code is handed to every factory create call below.
        payloadTypeCode = payloadStruct.getOracleMetaData().getTypeCode();
      }
      else if (aqMessage.isJSONPayload())
      {
        jsonPayloadDatum = aqMessage.getJSONPayload();
      }
      else
      AQjmsError.throwEx(122,
                "invalid message payload type");

      /*
       * Store the values and get the reads out of the way up front
       */
      AQjmsOracleDebug.trace(4,
                             "AQjmsConsumer.jdbcDequeue",
                             "payload type:" + returnDataType + "payload type code:" + payloadTypeCode );

      // SYS.AQ$_JMS_MESSAGE carries a message type code inside the struct that selects the
      // wrapper: 0 text, 1 bytes, 2 stream, 3 map, 4 object; any other code is error 108.
      if (returnDataType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        AQjmsGenMessage_C    gen_msg_c = null;
        // the generic ADT class
        gen_msg_c = (AQjmsGenMessage_C)AQjmsGenMessage_C.getFactory().create(payloadStruct, payloadTypeCode);// Payload factory
        // determine what JMS message type to create, e.g. Text, Bytes etc for the JMS wrapper
        int msgType = gen_msg_c.getMessageType();
        switch(msgType)
        {
          case 0:
            returnMessage = new AQjmsTextMessage(jms_sess, gen_msg_c);
            break;
          case 1:
            returnMessage = new AQjmsBytesMessage(jms_sess, gen_msg_c);
            break;
          case 2:
            returnMessage = new AQjmsStreamMessage(jms_sess, gen_msg_c);
            break;
          case 3:
            returnMessage = new AQjmsMapMessage(jms_sess, gen_msg_c);
            break;
          case 4:
            returnMessage = new AQjmsObjectMessage(jms_sess, gen_msg_c);
            break;
          default:
            AQjmsError.throwEx(108,
                    "The message_type within aq$_jms_message ADT " +msgType+ " is not valid JMS message type");
        }
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "general payload messaeg retrieved");
      }
      else if (returnDataType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
        // Each JMS ADT has a *_C class whose factory builds it from the struct and its type code.
        AQjmsTextMessage_C text_msg_c = (AQjmsTextMessage_C)AQjmsTextMessage_C.getFactory().create(payloadStruct, payloadTypeCode);
        returnMessage = new AQjmsTextMessage(jms_sess, text_msg_c);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "text_message retrieved");
      }
      else if (returnDataType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
        AQjmsBytesMessage_C bytes_msg_c = (AQjmsBytesMessage_C)AQjmsBytesMessage_C.getFactory().create(payloadStruct, payloadTypeCode);
        returnMessage = new AQjmsBytesMessage(jms_sess, bytes_msg_c);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "bytes_message retrieved");
      }
      else if (returnDataType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
        AQjmsMapMessage_C map_msg_c = (AQjmsMapMessage_C)AQjmsMapMessage_C.getFactory().create(payloadStruct, payloadTypeCode);
        returnMessage = new AQjmsMapMessage(jms_sess, map_msg_c);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "map_message retrieved");
      }
      else if (returnDataType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
        AQjmsObjectMessage_C obj_msg_c = (AQjmsObjectMessage_C)AQjmsObjectMessage_C.getFactory().create(payloadStruct, payloadTypeCode);
        returnMessage = new AQjmsObjectMessage(jms_sess, obj_msg_c, xml_receive);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "object_message retrieved");
      }
      else if (returnDataType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        AQjmsStreamMessage_C stream_msg_c = (AQjmsStreamMessage_C)AQjmsStreamMessage_C.getFactory().create(payloadStruct, payloadTypeCode);
        returnMessage = new AQjmsStreamMessage(jms_sess, stream_msg_c);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "stream_message retrieved");
      }
      else if (returnDataType.equalsIgnoreCase("SYS.ANYDATA"))
      {
        // ANYDATA payloads are unpacked by convertAnydataToMessage, relying on the classes
        // registered in the constructor.
        returnMessage = convertAnydataToMessage(anydata);
      }
      else
      {
        // this is an ADT type.
        if (od_factory != null)
        {
          // User ADTs go to the factory the constructor stored, tried in the order od, cd, orad;
          // JSON destinations have none of these set and reach the JSON branch, and with neither,
          // error 129.
          OracleData oraData = od_factory.create(payloadStruct, payloadTypeCode);
          returnMessage = new AQjmsAdtMessage(jms_sess, oraData);
        }
        else if (cd_factory != null)
        {
          CustomDatum custDataum = cd_factory.create((Datum) payloadStruct, payloadTypeCode);
          returnMessage = new AQjmsAdtMessage(jms_sess, custDataum);
        }
        else if(orad_factory != null)
        {
          ORAData oraData = orad_factory.create((Datum) payloadStruct, payloadTypeCode);
          returnMessage = new AQjmsAdtMessage(jms_sess, oraData);
        }
        else if(jsonPayloadDatum != null) {
          returnMessage = new AQjmsJsonMessage(jms_sess, jsonPayloadDatum);
        }
        else
          AQjmsError.throwEx(129);

          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "adt message retrieved");
      }

      // set the enqueue time
      AQMessageProperties msgProps = aqMessage.getMessageProperties();
      // Enqueue time in milliseconds from the AQ properties.
      long enqTime = msgProps.getEnqueueTime().getTime();
      returnMessage.setEnqueueTime(enqTime);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "set AQ enqueue time as " + enqTime);

      // set the message state
      returnMessage.setMessageState(msgProps.getState().getCode());

      // set message id and retrieve jdbcAQ message properties
      byte[] msgId = aqMessage.getMessageId();
      // Id of the dequeued message, available because setRetrieveMessageId was requested.
      returnMessage.setJMSMessageID(msgId);

      String corrId = msgProps.getCorrelation();
      returnMessage.setJMSCorrelationID(corrId);

      int priority = msgProps.getPriority();
      returnMessage.setJMSPriority(priority);
      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeue",
			     "msg_id: " + RepConversion.bArray2String(msgId) +
			     " corrid: " + corrId +
			     " priority: " + priority);

      // Delay and expiration come from AQ in seconds; the expiration becomes an absolute time
      // further down.
      int msgDelay = msgProps.getDelay();
      returnMessage.setDelay(msgDelay);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "msg_delay(secs): " + msgDelay);

      int expTime = msgProps.getExpiration();
      returnMessage.setJMSExpiration(expTime);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "exptime(secs): " + expTime);

      // A dequeue attempt count above zero marks the message as redelivered.
      int attempts = msgProps.getDequeueAttemptsCount();
      returnMessage.setAttempts(attempts);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "attempts: " + attempts);
      /*
       * Set this up front.  If it is in an error queue, it
       * may be appropriate for the user to access it.
       */
      if (attempts > 0)
        returnMessage.setJMSRedelivered(true);
      else
        returnMessage.setJMSRedelivered(false);

      String exceptionQueue = msgProps.getExceptionQueue();
      returnMessage.setExceptionQueue(exceptionQueue);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "exception queue: " + exceptionQueue);

      //sender
      AQAgent jdbcAQAgent = msgProps.getSender();
      // A sender is attached only when the AQ sender agent has a non-empty name.
      if((jdbcAQAgent != null) && 
         (jdbcAQAgent.getName() != null) &&
		 (!jdbcAQAgent.getName().equals("")))
      {
        AQjmsAgent sender = new AQjmsAgent(jdbcAQAgent.getName(), 
			                       jdbcAQAgent.getAddress(),
					       jdbcAQAgent.getProtocol());
        returnMessage.setSenderID(sender);
        AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "Sender: " + sender);
      }

      // original message id
      returnMessage.setOriginalMessageId(msgProps.getPreviousQueueMessageId());
      
      // For JMS-bodied messages in a compliant session the AQ priority is mapped back to a JMS
      // priority through AQjmsMessage.toJMSPriority.
      if(returnMessage.isJMSBody() && jms_sess.getCompliant())
		returnMessage.setJMSPriority(AQjmsMessage.toJMSPriority(returnMessage.getJMSPriority()));

      // ADT and JSON messages keep their headers as is
      if(!(returnMessage instanceof AQjmsAdtMessage) && !(returnMessage instanceof AQjmsJsonMessage))
      {
          // An absent header extension or property list gives an empty property table.
          AQjmsMessageHeaderExt headerExt = returnMessage.getMessageHeaderExt();
          AQjmsPropertyList propList = (headerExt == null) ? null : headerExt.getProperties();
          /*
           * Convert the messageProperty list to the hashtable
           */
          Hashtable props = null;
          if (propList == null)
              props = new Hashtable();
          else
              props = AQjmsMessage.convertPropertyListToHashtable(propList);

          returnMessage.setPropertiesHashtable(props);

          // A message marked JMS_OracleHeaderOnly is replaced by a plain AQjmsMessage copy flagged
          // header-only, so the caller gets no typed body.
          if ( props != null &&
               props.get("JMS_OracleHeaderOnly") != null)
          {
              // special handling for edge case of header-only message

              AQjmsOracleDebug.trace(5,
                                       "AQjmsConsumer.jdbcDequeue",
                                       " Header only, Copying to generic msg");
              returnMessage = new AQjmsMessage(returnMessage);
              returnMessage.setHeaderOnly();
          }

          // A JMS_OracleDeliveryMode property overrides the delivery mode with its int value.
          if ( props != null && props.get("JMS_OracleDeliveryMode") !=
               null)
          {
              returnMessage.setJMSDeliveryMode(
                  returnMessage.getIntProperty("JMS_OracleDeliveryMode"));
          }
      }

      // An expiration of 0 or less means no expiration; a positive value in seconds becomes
      // absolute. Example: 60 seconds with a JMS timestamp of 1,000,000 ms gives 1,060,000.
      if (returnMessage.getJMSExpiration() <= 0)
          returnMessage.setJMSExpiration(0);
      else
          returnMessage.setJMSExpiration(
          returnMessage.getJMSExpiration() * 1000L + returnMessage.getJMSTimestamp());


      // receive time
      long recvTime = System.currentTimeMillis();
      returnMessage.setReceiveTime(recvTime);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeue",
                             "recv_time: " + recvTime);

      // Properties become read-only and access mode is reset to 0 before the message leaves, as in
      // the other engines.
      returnMessage.setPropReadOnly(true);
      returnMessage.setAccessMode(0);
      returnMessage.setJMSDestination(dest);
      // Commit unless called from the message listener.
      if (!inListener) 
      {
          // doCommit commits only for acknowledge modes 1 and 3.
          doCommit(jms_sess);
      }
    }
    catch (SQLException sqlExp)
    {
      // SQL error 1013 is reported as no message, 17002 becomes error 257 so receiveFromAQ closes
      // the connection, and anything else becomes error 120. A JMSException raised inside the try,
      // such as error 122 or 129, reaches the generic handler below and is rewrapped as 120.
      if (sqlExp.getErrorCode() == 1013)
        returnMessage = null;
      else if (sqlExp.getErrorCode() == 17002) {
    	// ORA-17002 is reported as JMS-257, on which the caller closes
    	// the connection
    	AQjmsOracleDebug.trace(0, "AQjmsConsumer.jdbcDequeue", "Err ORA-17002 caused JMS-257");
        AQjmsError.throwEx(257, sqlExp);
      }    
      else
        AQjmsError.throwEx(120, sqlExp);
    }
    catch (Exception exp)
    {
      AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.jdbcDequeue", exp);
      AQjmsError.throwEx(120, exp);
    }
    finally
    {
      // The network timeout is restored whenever a previous value was read, including a previous
      // value of 0.
      if(existingNetworkTimeOut >= 0 && dbConn != null) {
        try {
          AQjmsOracleDebug.trace(5,
                  "AQjmsConsumer.jdbcDequeue",
                  "Setting network timeout to: " + existingNetworkTimeOut);
          // A new single-thread executor is passed for the restore; a failure here is ignored.
          dbConn.setNetworkTimeout(Executors.newSingleThreadExecutor(),existingNetworkTimeOut);
        }
              catch(Exception e) {

        }
      }
    }
    return returnMessage;
  }

 /**
  * Closed check, then the sharded JMS dequeue.
  */
 private Message jdbcDequeueSh(AQjmsDestination dest,
         long timeout,
         String consumerName,
         int navigationMode,
         int dequeueMode,
         boolean inListener,
         int visibility,
         int deliveryMode
        ) throws JMSException
 {
   AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeueSh", "entry");

   checkClosed("jdbcDequeueSh");
   Message returnMessage = jdbcDequeueCommonSh(dest,
                                             timeout,
                                             consumerName,
                                             navigationMode,
                                             dequeueMode,
                                             inListener,
                                             visibility,
                                             deliveryMode);

   AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeueSh", "exit");
   return returnMessage;
 }

 /**
  * JDBC dequeue for sharded destinations returning raw JMS data: selector, shard number, mode,
  * visibility and wait go into JMSDequeueOptions, and the result's type code, body and property
  * strings go through convertToAQjmsMessages before the AQ properties are copied on top. Delivery
  * mode is always 3 here, and a streamed large body is kept as a LOB locator without a commit.
  */
 private Message jdbcDequeueCommonSh(AQjmsDestination dest,
         long timeout,
         String consumerName,
         int navigationMode,
         int dequeueMode,
         boolean inListener,
         int visibility,
         int deliveryMode
        ) throws JMSException
 {
     // The internal OracleConnection type is needed for jmsDequeue.
     oracle.jdbc.internal.OracleConnection dbConn = null;

    // retrieve the connection
    try
    {
      dbConn =  (oracle.jdbc.internal.OracleConnection)jms_sess.getDBConnection();
    }
    catch(Exception ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeueSh", ex);
      AQjmsError.throwEx(112, ex);
    }
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh", "After getDbConnection");

    AQjmsMessage returnMessage = null;

    // now perform the dequeue operation
    // setup the dequeue options
    int existingNetworkTimeOut = -1;
    
    try
    {
        JMSDequeueOptions jmsDeqOpt = new JMSDequeueOptions();
        jmsDeqOpt.setRetrieveMessageId(true);

    // Get the expected return type from the destination
      if (dest == null)
        AQjmsError.throwEx(200);
      String destName = dest.getCompleteName();
      if (destName == null)
        AQjmsError.throwEx(200);

      AQjmsOracleDebug.trace(5,"AQjmsConsumer.jdbcDequeueSh",
             "destination name: " + destName);

      jmsDeqOpt.setConsumerName(consumerName);
      AQjmsOracleDebug.trace(5,"AQjmsConsumer.jdbcDequeueSh",
         "consumer name: " + consumerName);
        
      // A shard number is set only when setPartition gave one.
      if(partition != -1){
    	        jmsDeqOpt.setShardNum(partition);
      }

      /*
       * apply the selector: message id, correlation or dequeue condition
       */
      if(selector != null)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh", "selector: " + selector);
        if(selector.getSelectorType() == 30 ) {
          jmsDeqOpt.setDequeueMessageId(selector.getSelectorMessageId());
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeueSh", "selector msgid: " + RepConversion.bArray2String(selector.getSelectorMessageId()));
        }
        else if(selector.getSelectorType() == 20 ) {
          jmsDeqOpt.setCorrelation(selector.getSelectorCorrelationId());
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeueSh", "selector correlation: " + selector.getSelectorCorrelationId());
        }
        else if(selector.getSelectorType() == 50 ) {
          jmsDeqOpt.setCondition(selector.getRule());
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeueSh", "selector dequeue condition: " + selector.getRule());
        }
      }

      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeueSh",
			     "dequeue mode: " + dequeueMode +
			     " navigation: " + navigationMode);
      // Sharded options use their own enum conversions from AQjmsConstants.
      jmsDeqOpt.setDequeueMode(AQjmsConstants.toJmsDequeueModeEnum(dequeueMode));
      // the delivery mode is always forced for sharded destinations
      deliveryMode = 3;
      
      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeueSh",
			     "visibility : " + visibility + 
			     " delivery mode: " + deliveryMode);
      // The caller's delivery mode was replaced by 3 just above.
      jmsDeqOpt.setVisibility(AQjmsConstants.toJmsDequeueVisibilityEnum(visibility));
      jmsDeqOpt.setDeliveryMode(
          AQjmsConstants.toJmsDeliveryFilterEnum(deliveryMode));
    
    /*
     * Calculate values for timeout.
     * 
     * AQ timeout has minimum of 1 second.  Our JMS timeout can 
     * have finer granularities i.e. milliseconds.
     * Also, client can request infinite timeout
     */
      long[] results = calculateValuesForTimeout(timeout);
      long timeoutInSecond = results[0];
      long interval = results[1];
      long iterations = results[2];
      long lastInterval = results[3];
    
      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeueSh",
              "Timeout: "+timeoutInSecond+" seconds.  Iterations: " + 
                  iterations + " Interval: " + interval +
                  " Last interval: " + lastInterval);

      jmsDeqOpt.setWait((int)interval);

      // Streaming is requested only when enabled in AQjmsConstants, over the thin driver, outside
      // a listener and with acknowledge mode 2 or 0; a streamed result is recognized later by the
      // JMS_OracleMessageLength marker in the user properties.
      if(AQjmsConstants.useJmsStreaming() && jms_sess.getDriver().equalsIgnoreCase("thin") && !inListener &&
        (jms_sess.getAcknowledgeMode() == 2 ||
         jms_sess.getAcknowledgeMode() == 0)) { 
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh", "Streaming is enabled by the client");
         jmsDeqOpt.setStreamingMode(JMSDequeueOptions.StreamingMode.DEQ_STREAMING_FLAG_GET_LOB_LOCATOR);  
      } 
        
      JMSMessage jmsMessage = null;

      /*
       * if infinite, each iteration is 'interval' (and re-try if
       * it times out)
       */
      if (timeoutInSecond == -1) {
        // Unlimited wait with the same retry rules as jdbcDequeueCommon; a null from the 25242
        // helper simply loops again.
        do
        {
          try
          {
            AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeueSh",
              "wait time: " + interval);
            // dequeue data
            jmsMessage = jdbcConnectionDequeueCheck25242Sh(dbConn, destName, jmsDeqOpt);
          }
          catch(java.sql.SQLException sqlExp)
          {
	    AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.jdbcDequeueSh", sqlExp);
            if (sqlExp.getErrorCode() == 25228 ||
		sqlExp.getErrorCode() == 25263)
            {
              if(isClosed())
              {
                jmsMessage = null;
                break;
              }
            }
            else
              throw sqlExp;
          }
        } while(jmsMessage == null);
      }
      else
      {
        // Same network-timeout change as in jdbcDequeueCommon, restored in the finally block.
        if (jms_sess.isNetworkTimeoutRequired() && (timeout != 0)) {
          try {
            existingNetworkTimeOut = dbConn.getNetworkTimeout();
            if(AQjmsConstants.getNetworkTimeOut() != -1 
              	&& AQjmsConstants.getNetworkTimeOut() > timeout) {
              AQjmsOracleDebug.trace(5,
                          "AQjmsConsumer.jdbcDequeue",
                          "Network Timeout in milliseconds: " + (new Long(timeout * AQjmsConstants.getNetworkTimeOutFactor()).intValue()));
                  dbConn.setNetworkTimeout(Executors.newSingleThreadExecutor(), AQjmsConstants.getNetworkTimeOut());
              }
              else {
                AQjmsOracleDebug.trace(5,
                          "TESTING AQjmsConsumer.jdbcDequeue",
                          "Network Timeout in milliseconds: " + (new Long(timeout * AQjmsConstants.getNetworkTimeOutFactor()).intValue()));
                  dbConn.setNetworkTimeout(Executors.newSingleThreadExecutor(), (new Long(timeout * AQjmsConstants.getNetworkTimeOutFactor()).intValue()));
          }}
          catch(Exception e) {
          }
        }
        // Finite wait over the computed slices, with the same rules as jdbcDequeueCommon.
        for (int idx=0; idx<iterations; idx++) {
          try {
            // the last iteration waits for the remaining time only
            if(idx == iterations-1) {
              jmsDeqOpt.setWait((int)lastInterval);
            }
            
            AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.jdbcDequeueSh",
                  "wait time: " + lastInterval);
            
            // dequeue data
            jmsMessage = jdbcConnectionDequeueCheck25242Sh(dbConn, destName, jmsDeqOpt);

            if(jmsMessage != null)
              break;
          }
          catch(java.sql.SQLException sqlExp) {
	    AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.jdbcDequeueSh", sqlExp);
            if (sqlExp.getErrorCode() == 25228 ||
		sqlExp.getErrorCode() == 25263) {
              if(isClosed())
              {
                jmsMessage = null;
                break;
              }
            }
            else {
              /*
               * Fatal error, punt
               */
              throw sqlExp;
            }
          }
        }
      }

      // Nothing dequeued, closed while waiting, or mode 4: no message.
      if(jmsMessage == null || dequeueMode ==  4)
        {
          AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeueSh", "remove no data");
          return null;
      }
      
      // The JMS result exposes the JMS properties (type code, header and user property strings)
      // and the AQ properties (priority, correlation, expiration and the rest).
      byte[] msgId = jmsMessage.getMessageId();
      byte[] payload = jmsMessage.getPayload();
      JMSMessageProperties jmsMsgProps = jmsMessage.getJMSMessageProperties();
      String headerProperties = jmsMsgProps.getHeaderProperties();
      String userProperties = jmsMsgProps.getUserProperties();
      // This type code is the one convertToAQjmsMessages switches on.
      JMSMessageProperties.JMSMessageType msgType = jmsMsgProps.getJMSMessageType();
      int type = msgType.getCode();
      AQMessageProperties aqMsgProps = jmsMessage.getAQMessageProperties();
      int priority = aqMsgProps.getPriority();
      String corrId = aqMsgProps.getCorrelation();
      int expiration = aqMsgProps.getExpiration();
      long bodyLength = 0l;
      boolean isStreamingDequeue = false;
      int index = 0;
      // a trailing JMS_OracleMessageLength property marks a streamed body:
      // take its value as the body length and drop it from the property list
      if ((index = userProperties.lastIndexOf(",23,JMS_OracleMessageLength")) >= 1) {
        // Example: if userProperties has a leading count of 3 and ends with
        // ,23,JMS_OracleMessageLength,4096, bodyLength becomes 4096, the string is cut just before
        // that marker and the leading count is rewritten from 3 to 2. The marker must start past
        // index 0 to be taken.
        bodyLength = Long.parseLong(userProperties.substring(userProperties.lastIndexOf(",")+1).trim());
        userProperties = userProperties.substring(0, index);
        String countString = userProperties.substring(0, userProperties.indexOf(","));
        // replaceFirst treats the count as a regular expression and rewrites its first occurrence,
        // which is the leading count because the string starts with it.
        userProperties = userProperties.replaceFirst(countString, Long.toString(Long.parseLong(countString )-1 )); 
        isStreamingDequeue = true;
      }
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeueSh",
              "msg_id: " + RepConversion.bArray2String(msgId) +
              " type: " + type +
              " corrid: " + corrId +
              " priority: " + priority +
              " headerProperties: " + headerProperties+
              " userProperties: " + userProperties);
      // isStreamingDequeue makes a stream message keep its body as streamed data.
      returnMessage = convertToAQjmsMessages(jms_sess, 
              type, 
              payload,
              headerProperties,
              userProperties,
              msgId,
              priority,
              corrId,
              expiration,
              isStreamingDequeue           );
      
      // set the enqueue time
      long enqTime = aqMsgProps.getEnqueueTime().getTime();
      returnMessage.setEnqueueTime(enqTime);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "set AQ enqueue time as " + enqTime);

      // set the message state
      returnMessage.setMessageState(aqMsgProps.getState().getCode());

      int msgDelay = aqMsgProps.getDelay();
      returnMessage.setDelay(msgDelay);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "msg_delay(secs): " + msgDelay);

      // The expiration is set again from the AQ properties before the absolute-time conversion
      // below.
      int expTime = aqMsgProps.getExpiration();
      returnMessage.setJMSExpiration(expTime);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "exptime(secs): " + expTime);

      int attempts = aqMsgProps.getDequeueAttemptsCount();
      returnMessage.setAttempts(attempts);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "attempts: " + attempts);
      /*
       * Set this up front.  If it is in an error queue, it
       * may be appropriate for the user to access it.
       */
      if (attempts > 0)
        returnMessage.setJMSRedelivered(true);
      else
        returnMessage.setJMSRedelivered(false);

      String exceptionQueue = aqMsgProps.getExceptionQueue();
      returnMessage.setExceptionQueue(exceptionQueue);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "exception queue: " + exceptionQueue);

      //sender
      AQAgent jdbcAQAgent = aqMsgProps.getSender();
      if((jdbcAQAgent != null) && 
         (jdbcAQAgent.getName() != null) &&
        (!jdbcAQAgent.getName().equals("")))
      {
        AQjmsAgent sender = new AQjmsAgent(jdbcAQAgent.getName(), 
			                       jdbcAQAgent.getAddress(),
					       jdbcAQAgent.getProtocol());
        returnMessage.setSenderID(sender);
        AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "Sender: " + sender);
      }

      // original message id
      returnMessage.setOriginalMessageId(aqMsgProps.getPreviousQueueMessageId());
      
      // Same absolute-expiration rule as the other engines.
      if (returnMessage.getJMSExpiration() <= 0)
          returnMessage.setJMSExpiration(0);
      else
          returnMessage.setJMSExpiration(
          returnMessage.getJMSExpiration() * 1000L + returnMessage.getJMSTimestamp());

      // receive time
      long recvTime = System.currentTimeMillis();
      returnMessage.setReceiveTime(recvTime);
      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.jdbcDequeueSh",
                             "recv_time: " + recvTime);

      returnMessage.setPropReadOnly(true);
      returnMessage.setJMSDestination(dest);
      // For a streamed body the payload bytes become the LOB locator and the parsed length is
      // recorded; no commit is made in that case, even outside a listener.
      if (isStreamingDequeue) {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh", "bodyLength : "+bodyLength);
        returnMessage.setBodyLength(bodyLength);
        returnMessage.setLargeBody(true);
        returnMessage.setLobLocator(payload);
      } else if (!inListener)
        doCommit(jms_sess);
    } 
    catch (SQLException sqlExp) {
      // Same error mapping as jdbcDequeueCommon.
      if (sqlExp.getErrorCode() == 1013)
        returnMessage = null;
      else if (sqlExp.getErrorCode() == 17002) {
    	// ORA-17002 is reported as JMS-257, on which the caller closes
    	// the connection
    	AQjmsOracleDebug.trace(0, "AQjmsConsumer.jdbcDequeue", "Err ORA-17002 caused JMS-257");
        AQjmsError.throwEx(257, sqlExp);
      }    
      else
        AQjmsError.throwEx(120, sqlExp);
    }
    catch (Exception exp) {
      AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.jdbcDequeueSh", exp);
      AQjmsError.throwEx(120, exp);
    }
    finally {
      // Restores the network timeout read earlier, including a previous value of 0.
      if(existingNetworkTimeOut >= 0 && dbConn != null) {
        try {
          AQjmsOracleDebug.trace(5,
                  "AQjmsConsumer.jdbcDequeue",
                  "Setting network timeout to: " + existingNetworkTimeOut);
          dbConn.setNetworkTimeout(Executors.newSingleThreadExecutor(),existingNetworkTimeOut);
        }
              catch(Exception e) {

        }
      }
    }
    return returnMessage;
  }

  // Retries once with the FIRST_MESSAGE navigation on ORA-25242 for topics
  // in a WebLogic global transaction.
  private void executeDequeueSqlCheck25242(int navigationParamPos) throws SQLException {
    // Runs deq_stmt as bound by the caller; the navigation parameter position is 6 for the single
    // dequeue statement and 5 for the array one.
    try {
        deq_stmt.execute();
    } catch (SQLException e) {
        // Only when WebLogicHelper reports a server environment, for topic subscribers in a global
        // transaction and only until the session flag is set, is error 25242 retried; every other
        // failure is rethrown unchanged.
        if (WebLogicHelper.runningInWLServer() &&
            (dest_type == 20) &&
            jms_sess.isInGlobalTransaction() &&
            !jms_sess.wlsXaTopicNextDisabled &&
            e.getErrorCode() == 25242)
        {
            // The session flag makes receiveFromAQ start later receives of this session in a
            // global transaction at navigation 1 and stops further retries here.
            jms_sess.wlsXaTopicNextDisabled = true;
            AQjmsOracleDebug.trace(5, "AQjmsConsumer.executeDequeueSqlCheck25242", "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");

            // The retry rebinds only the navigation parameter to 1; a second failure propagates.
            deq_stmt.setObject(navigationParamPos, Integer.valueOf(1), 4);
            deq_stmt.execute();
        } else {
            throw e;
        }
    }
  }

  /**
   * OCI form of the 25242 retry; the navigation is passed in a one-element array so that the
   * switch to 1 persists in the caller's array for the remaining slices of the same dequeue.
   */
  private AQjmsMessage executeOciDequeueCheck25242(String qname,
   String consname,
   int mtype,
   boolean gen_pload,
   int[] ociNavigationMode,
   int deq_mode,
   String corr_id,
   String deq_cond,
   byte[] deq_msg_id,
   int visib,
   int deliveryMode,
   long wt_time,
   long[] oci_handles,
   long cntxt,
   boolean isSharded) throws Exception {
    try {
      return syncedOCIDeq(qname,
               consname,
               mtype,
               gen_pload,
               ociNavigationMode[0],
               deq_mode,
               corr_id,
               deq_cond,
               deq_msg_id,
               visib,
               deliveryMode,
               wt_time,
               xml_receive,
               oci_handles,
               cntxt,
               transfxm,
               jms_sess,
               isSharded);

    } catch (SQLException e) {
      if (WebLogicHelper.runningInWLServer() &&
          (dest_type == 20) &&
          jms_sess.isInGlobalTransaction() &&
          !jms_sess.wlsXaTopicNextDisabled &&
          e.getErrorCode() == 25242)
      {
          jms_sess.wlsXaTopicNextDisabled = true;
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.executeOciDequeueCheck25242", "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");

          // Written back into the caller's array before the retry.
          ociNavigationMode[0] = 1;
          return syncedOCIDeq(qname,
                  consname,
                  mtype,
                  gen_pload,
                  ociNavigationMode[0],
                  deq_mode,
                  corr_id,
                  deq_cond,
                  deq_msg_id,
                  visib,
                  deliveryMode,
                  wt_time,
                  xml_receive,
                  oci_handles,
                  cntxt,
                  transfxm,
                  jms_sess,
                  isSharded);
      } else {
         throw e;
      }
    }
  }

  /**
   * JDBC form: the retry sets FIRST_MESSAGE on the shared options object, so later slices of the
   * same dequeue keep that navigation.
   */
  private AQMessage jdbcConnectionDequeueCheck25242(OracleConnection dbConn, String destName, AQDequeueOptions deqopt, String returnDataType) throws SQLException {
    try {
      return dbConn.dequeue(destName, deqopt,returnDataType);
    } catch (SQLException e) {
      if (WebLogicHelper.runningInWLServer() &&
          (dest_type == 20) &&
          jms_sess.isInGlobalTransaction() &&
          !jms_sess.wlsXaTopicNextDisabled &&
          e.getErrorCode() == 25242)
      {
          jms_sess.wlsXaTopicNextDisabled = true;
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcConnectionDequeueCheck25242", "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");

          deqopt.setNavigation(AQDequeueOptions.NavigationOption.FIRST_MESSAGE);
          return dbConn.dequeue(destName, deqopt,returnDataType);
      } else {
         throw e;
      }
    }
  }

  /**
   * Sharded form: sets the session flag on 25242 but returns null instead of retrying, which the
   * caller treats as an empty slice.
   */
  private JMSMessage jdbcConnectionDequeueCheck25242Sh(oracle.jdbc.internal.OracleConnection dbConn,
         String destName, 
         JMSDequeueOptions jmsDeqOpt) throws SQLException {
    try {
      return dbConn.jmsDequeue(destName, jmsDeqOpt);
    } catch (SQLException e) {
        if (WebLogicHelper.runningInWLServer() &&
            (dest_type == 20) &&
            jms_sess.isInGlobalTransaction() &&
            !jms_sess.wlsXaTopicNextDisabled &&
            e.getErrorCode() == 25242)
      {
          jms_sess.wlsXaTopicNextDisabled = true;
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcConnectionDequeueCheck25242Sh", "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");

          // no retry here; the caller sees no message
          return null;
      } else {
         throw e;
      }
    }
  }

    /**
     * Unpacks an ANYDATA payload: a missing datum or an object that is neither OracleData nor
     * ORAData is error 224. The JMS *_C classes map to the matching message types, and any other
     * object becomes an ADT message.
     */
    private AQjmsMessage convertAnydataToMessage(ANYDATA anydata) throws JMSException, SQLException
    {
      AQjmsOracleDebug.trace(3, "AQjmsConsumer.convertAnydataToMessage", "entry");
      
      Datum datum = anydata.accessDatum();
      if(datum == null)
        AQjmsError.throwEx(224);

      // The Java object of the payload decides the message class below.
      Object anydataPayload = datum.toJdbc();

      AQjmsMessage returnMessage = null;
      // A null object also fails this test and gives error 224.
      if (!(anydataPayload instanceof OracleData) &&
          !(anydataPayload instanceof ORAData))
      {
        AQjmsOracleDebug.trace(3, "AQjmsConsumer.convertAnydataToMessage", "anydata-invalid obj");
         if (anydataPayload != null)
            AQjmsOracleDebug.trace(3, "AQjmsConsumer.dequeue", "anydata-invalid obj class:"+ anydataPayload.getClass().getName());
         AQjmsError.throwEx(224);
      }
      else if (anydataPayload instanceof AQjmsTextMessage_C)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.convertAnydataToMessage", "text_message retrieved from anydata");
        returnMessage = new AQjmsTextMessage(jms_sess,
                         (AQjmsTextMessage_C)anydataPayload);
      }
      else if (anydataPayload instanceof AQjmsBytesMessage_C)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.convertAnydataToMessage", "bytes_message retrieved from anydata");
        returnMessage = new AQjmsBytesMessage(jms_sess,
                           (AQjmsBytesMessage_C)anydataPayload);

      }
      else if (anydataPayload instanceof AQjmsMapMessage_C)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.convertAnydataToMessage", "map_message retrieved from anydata");
        returnMessage = new AQjmsMapMessage(jms_sess,
                            (AQjmsMapMessage_C)anydataPayload);
      }
      else if (anydataPayload instanceof AQjmsObjectMessage_C)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.convertAnydataToMessage", "object_message retrieved from anydata");
        returnMessage = new AQjmsObjectMessage(jms_sess,
                            (AQjmsObjectMessage_C)anydataPayload, xml_receive);

      }
      else if (anydataPayload instanceof AQjmsStreamMessage_C)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.convertAnydataToMessage", "stream_message retrieved from anydata");
        returnMessage = new AQjmsStreamMessage(jms_sess,
                            (AQjmsStreamMessage_C)anydataPayload);

      }
      else if ((anydataPayload instanceof XMLType) ||
           (anydataPayload instanceof ORAData))
      {
          // XMLType and other ORAData objects become ADT messages holding ORAData; since the first
          // test lets only OracleData and ORAData through, the final branch always sees
          // OracleData.
          returnMessage = new AQjmsAdtMessage(jms_sess,
                                (ORAData)anydataPayload);
      }
      else
      {
        // this is an ADT type
        returnMessage = new AQjmsAdtMessage(jms_sess,
                                (OracleData)anydataPayload);
      }

      AQjmsOracleDebug.trace(3, "AQjmsConsumer.convertAnydataToMessage", "exit");

      return returnMessage;
    }

  /**
   * Removes the messages with the given ids from this consumer's
   * destination without returning their bodies.  The selector and the
   * dequeue mode are restored afterwards; the first failure is rethrown.
   */
  synchronized void purgeSeen(Hashtable msgIds, int dest_pload_type) throws JMSException
  {
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.purgeSeen", "entry");

	  // A null table does nothing. Each id becomes a JMSMessageID selector and is removed with a
	  // no-data dequeue that does not wait; the first failure stops the loop, the old selector and
	  // mode are put back, and that failure is rethrown.
	  if (msgIds != null)
      {
      	  AQjmsSelector old_sel = selector;
	  	  int old_deq = deq_mode;
	  	  deq_mode = 3;
	  	  JMSException ex = null;
		  Enumeration me = msgIds.elements();
		  while (me.hasMoreElements())
          {
		      try
			  {
			  	  String id = (String)me.nextElement();
			  	  // Example: id ABC gives the selector text JMSMessageID = 'ABC'.
			  	  String sel = "JMSMessageID = '" + id + "'";
				  selector = new AQjmsSelector(sel,
                                               10,
                                               dest_pload_type,
                                               jms_sess.dbversion,
                                               jms_sess.getCompliant());
			  	  // receiveNoData(0) uses dequeue mode 4 and makes one attempt without waiting; it
			  	  // needs a started connection, error 113 otherwise.
			  	  receiveNoData(0);
			  }
			  catch (JMSException ex1)
			  {
	              AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.purgeSeen", ex1);
				  ex = ex1;
				  break;
			  }
		  }
		  	  
		  // Also reached after a JMSException, since that case only breaks the loop.
		  selector = old_sel;
		  deq_mode = old_deq;
          if (ex != null)
               throw ex;
      }
	  AQjmsOracleDebug.trace(4, "AQjmsConsumer.purgeSeen", "exit");
  }



  // Dequeues with the consumer's visibility
  Message dequeue(AQjmsDestination dest_queue,
		  long wt_time,
		  String consumer_name,
		  int navig,
		  int msg_dequeue_mode,
		  AQjmsSignature signature,
		  boolean in_listener) throws JMSException
  {
    // Uses the consumer's visibility and delivery mode 1.
    return dequeue(dest_queue, wt_time, consumer_name, navig, 
                   msg_dequeue_mode, signature, in_listener, 
                   visibility, 1);
  }
  
  /**
   * PL/SQL or OCI dequeue: chooses the payload factory and OCI message type, binds the session's
   * dequeue statement unless the native OCI path applies, retries in close-check slices and turns
   * the result into a message with JMS headers. Returns null when the consumer closes, on errors
   * 25228 or 25263 outside mode 4, on 1013 and always in mode 4; other failures become error 120,
   * and the statement is destroyed on any failure.
   */
  Message dequeue(AQjmsDestination dest_queue,

		  long wt_time,

		  String consumer_name,

		  int navig,

		  int msg_dequeue_mode,

		  AQjmsSignature signature,

		  boolean in_listener,
          int visib,
          int deliveryMode
          ) throws JMSException
  {
    Object payload_fact = null;
    Connection db_conn = null;
    AQjmsConnection jms_conn = null;
    String q_name = "";
    AQjmsGenMessage_C gen_msg_c = null;
    AQjmsTextMessage_C text_msg_c = null;
    AQjmsTextMessage text_msg = null;
    AQjmsBytesMessage_C bytes_msg_c = null;
    AQjmsBytesMessage bytes_msg = null;
    AQjmsMapMessage_C map_msg_c = null;
    AQjmsMapMessage map_msg = null;
    AQjmsObjectMessage_C obj_msg_c = null;
    AQjmsObjectMessage obj_msg = null;
    AQjmsStreamMessage_C stream_msg_c = null;
    AQjmsStreamMessage stream_msg = null;
    AQjmsMessage ret_msg = null;
    CustomDatum cust_data = null;
    OracleData ora_data = null;
    ORAData oRa_data = null;
    AQjmsAdtMessage adt_msg = null;
    AQjmsPropertyList prop_list = null;
    AQjmsMessageHeaderExt header_ext = null;
    Hashtable props_ht = null;
    Map map = null;
    byte[] msg_id = null;
    byte[] sel_msg_id = null;
    String sel_deq_cnd = null;
    String sel_corr_id = null;
    String s_name = null;
    AQjmsAgent sender = null;
    TIMESTAMP ts = null;
    Timestamp etime = null;
    int msg_delay = 0;
    int interval = 0;
    long iterations = 1;
    long last_interval = 0;
    int idx = 0;
    boolean retry = false;
    long sec_timeout = 0;
    long exp_time = 0;
    int attempts = 0;
    // put in the oci path
    int mtype = -1;
    boolean gen_pload = false;
    long[] oci_handles = null;
    int[] oci_navig_mode = null;
    boolean use_ociaq_lib = false;
    long cntxt = 0;
    // store the consumer name in caps for the use in oci dequeue call
    String consumerNameInCaps = consumer_name == null ? null : consumer_name.toUpperCase();    
    
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "entry");
    // Closed check first; the timeout is then rounded up to whole seconds, unlike
    // calculateValuesForTimeout: 1500 ms gives 2, 1 ms gives 1, 0 stays 0 and a negative value
    // means unlimited (-1).
    checkClosed("dequeue");

    // get the timeout setup for interations
    if (wt_time >= 0)
      sec_timeout = (wt_time + 999)/1000; // Round upto minimum of 1 sec
    else
      sec_timeout = -1;

    // determine iterations to check if session is closing
    interval = jms_sess.getCloseCheckInterval();
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
                           "sec_timeout: " + sec_timeout +
                           "  close_check_interval: " + interval);
    // Split into close-check slices: with interval 5, 12 seconds gives iterations 3 and
    // last_interval 2, 10 seconds gives iterations 2 and last_interval 5, and 3 seconds a single
    // slice of 3.
    if (sec_timeout > interval)
    {
      iterations = sec_timeout/interval;
      last_interval = sec_timeout % interval;
      if (last_interval > 0)
        iterations++;
      else
        last_interval = interval;
    }
    else
    {
      iterations = 1;
      last_interval = sec_timeout;
    }
    AQjmsOracleDebug.println("Timeout: "+sec_timeout+" Iterations: "+iterations+" Interval: "+interval+" Last_interval: "+last_interval);
    // Every slice starts at the full interval; the finite loop switches to last_interval on the
    // final slice.
    wt_time = interval;

    // Error 200 for a missing destination or one without a complete name.
    if ((dest_queue == null) || (dest_queue.getCompleteName() == null))
      AQjmsError.throwEx(200);

    jms_conn = jms_sess.getJmsConnection();

    try
    {
      // A connection failure is error 112.
      db_conn = jms_sess.getDBConnection();
      map = db_conn.getTypeMap();
    }
    catch (Exception ex)
    {
      AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.dequeue", ex);
      AQjmsError.throwEx(112, ex);
    }
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "After getDbConnection");

    try
    {
      // SYS.AQ$_AGENT is mapped on the connection type map before each dequeue; a failure to load
      // the class is error 146.
      map.put("SYS.AQ$_AGENT", Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
    }
    catch (Exception ex1)
    {
      AQjmsError.throwEx(146);
    }

    try
    {
      q_name = dest_queue.getCompleteName();
      // Expected payload type, following any transformation.
      String p_data_type =
        (transfxm == null) ? dest_queue.getAdtType() :
        AQjmsUtil.getTransType(jms_sess.getDBConnection(),
                 dest_queue, transfxm).getDestType();

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "q_name: " + q_name +
             "  p_data_type: " + p_data_type);

        boolean isSharded = dest_queue.isSharded();
        
        if (!isSharded) {
            // Non-sharded: a visibility other than 1 forces delivery mode 1, then the ADT name
            // picks the factory and the OCI message type code mtype (0 text or generic, 1 bytes, 2
            // stream, 3 map, 4 object); gen_pload marks the generic SYS.AQ$_JMS_MESSAGE.
            if (visib != 1) {
                deliveryMode = 1;
            }
            
            if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
            {
                gen_pload = true;
                payload_fact = AQjmsGenMessage_C.getFactory();
                mtype = 0;
            }
            else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
            {
                payload_fact = AQjmsTextMessage_C.getFactory();
                mtype = 0;
            }
            else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
            {
                payload_fact = AQjmsBytesMessage_C.getFactory();
                mtype = 1;
            }
            else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
            {
                payload_fact = AQjmsStreamMessage_C.getFactory();
                mtype = 2;
            }
            else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
            {
                payload_fact = AQjmsMapMessage_C.getFactory();
                mtype = 3;
            }
            else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
            {
                payload_fact = AQjmsObjectMessage_C.getFactory();
                mtype = 4;
            }
            else if (p_data_type.equalsIgnoreCase("SYS.ANYDATA"))
            {
                // ANYDATA needs no factory; mtype stays -1.
                payload_fact = null;
            }
            else
            {
                // Assume XMLTYPE or other ADT
                if (cd_factory == null && od_factory == null && orad_factory == null)
                    AQjmsError.throwEx(129,
                                       p_data_type);

                // Preference order here is CustomDatum, then OracleData, then ORAData.
                payload_fact =
                        (cd_factory != null) ? (Object) cd_factory :
                        (od_factory != null) ? (Object) od_factory :
                        (Object) orad_factory;
            }
        } else {    
            // Sharded destinations always use delivery mode 3 and skip the factory choice, leaving
            // payload_fact null and mtype -1.
            deliveryMode = 3;
        }

      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.dequeue",
                             "visibility : " + visib +
                             " delivery mode: " + deliveryMode);

      AQjmsOracleDebug.trace(5,
                             "AQjmsConsumer.dequeue", "Payload type" + mtype);
      
      // Selector values are extracted once for the OCI call; the SQL branch below binds them to
      // parameters.
      if (selector != null) 
      {
        AQjmsOracleDebug.println("AQjmsConsumer selector: " + selector);
        if (selector.getSelectorType() == 30 ) 
        {
          sel_msg_id = selector.getSelectorMessageId();
          AQjmsOracleDebug.println("AQjmsConsumer selector-msgid: " + RepConversion.bArray2String(selector.getSelectorMessageId()));
        }
        else if (selector.getSelectorType() == 20 ) 
        {
          sel_corr_id = selector.getSelectorCorrelationId();
          AQjmsOracleDebug.println("AQjmsConsumer selector corr_id: " + sel_corr_id);
        }
        else if (selector.getSelectorType() == 50 ) 
        {
          sel_deq_cnd = selector.getRule();
          AQjmsOracleDebug.println("AQjmsConsumer selector deq_cnd: " + 
             sel_deq_cnd);
        } 
      }

      // Native OCI is used when the session has an OCI AQ context, no ADT factory is set and the
      // payload is not SYS.ANYDATA; when the payload type is null, only sharded destinations
      // qualify.
      if (jms_sess.hasOciAQContext() && cd_factory == null && od_factory == null && orad_factory == null &&
		  (p_data_type == null ? isSharded : !p_data_type.equalsIgnoreCase("SYS.ANYDATA")))
      {
        oci_handles = jms_sess.getOCIHandles();
        cntxt = jms_sess.oci_aq_cntxt;
        // Navigation kept in an array so executeOciDequeueCheck25242 can switch it to 1 for the
        // remaining slices.
        oci_navig_mode = new int[] {navig};
        use_ociaq_lib = true;
        AQjmsOracleDebug.trace(5,
                               "AQjmsConsumer.dequeue",
                               "use_ociaq_lib = true");
      }
      else 
      {
        use_ociaq_lib = false;
        AQjmsOracleDebug.trace(5,
                               "AQjmsConsumer.dequeue",
                               "use_ociaq_lib = false");
       
        // SQL path: the session statement is bound by position. Inputs are queue name (1),
        // consumer (2), message id (3), correlation (4), dequeue mode (5), navigation (6),
        // visibility (7) and wait (8); outputs 9 to 22 and 24 carry AQ metadata and 25 the
        // payload.
        deq_stmt = jms_sess.getDequeueStmt();
        deq_stmt.setString(1, q_name);
        deq_stmt.setString(2,consumer_name);
        AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.dequeue",
			     "consumer_name: " + consumer_name);

        if(selector != null)
        {
          AQjmsOracleDebug.println("AQjmsConsumer selector: "+selector);
          // At most one of message id (3), correlation (4) and, when is82compatible, condition
          // (26) gets a value; the rest are bound to null, as they are for selectors of other
          // types.
          if (selector.getSelectorType() == 30 )
          {
            sel_msg_id = selector.getSelectorMessageId();
            deq_stmt.setBytes(3,sel_msg_id);
            deq_stmt.setString(4,null);
            if (jms_sess.is82compatible())
              deq_stmt.setString(26,null);
            AQjmsOracleDebug.println("AQjmsConsumer selector-msgid: " + RepConversion.bArray2String(selector.getSelectorMessageId()));
          }    
          else if (selector.getSelectorType() == 20 )
          {
            deq_stmt.setNull(3,java.sql.Types.BINARY);
            deq_stmt.setString(4,sel_corr_id);
            if (jms_sess.is82compatible())
              deq_stmt.setString(26,null);
            AQjmsOracleDebug.println("AQjmsConsumer selector-corrid: " + sel_corr_id);
          } 
          else if (selector.getSelectorType() == 50 )
          {
            deq_stmt.setNull(3,java.sql.Types.BINARY);
            deq_stmt.setString(4,null);
            if (jms_sess.is82compatible())
              deq_stmt.setString(26,sel_deq_cnd);
            AQjmsOracleDebug.println("AQjmsConsumer selector-condition: " + sel_deq_cnd);
          }
          else
          {
            deq_stmt.setNull(3,java.sql.Types.BINARY);
            deq_stmt.setString(4,null);
            if (jms_sess.is82compatible())
              deq_stmt.setString(26,null);
          }
        }
        else
        {
          deq_stmt.setNull(3,java.sql.Types.BINARY);
          deq_stmt.setString(4,null);
          if (jms_sess.is82compatible())
            deq_stmt.setString(26,null);
        
        }
        // Integers are bound as java.sql.Types.INTEGER (4).
        deq_stmt.setObject(5, Integer.valueOf(msg_dequeue_mode), 4);
        deq_stmt.setObject(6, Integer.valueOf(navig), 4);
        deq_stmt.setObject(7, Integer.valueOf(visib), 4);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "dq_mode: " + msg_dequeue_mode +
                   " navig: " + navig + " visibility: " + visib);
        // The first slices wait interval seconds; the last slice rebinds this parameter.
        deq_stmt.setLong(8, wt_time);
        // Out parameters use java.sql.Types codes; 18 is a SYS.AQ$_RECIPIENTS array.
        deq_stmt.registerOutParameter(9, 93);
        deq_stmt.registerOutParameter(10, 4);
        deq_stmt.registerOutParameter(11, -2);
        deq_stmt.registerOutParameter(12, 12);
        deq_stmt.registerOutParameter(13, 4);
        deq_stmt.registerOutParameter(14, 4);
        deq_stmt.registerOutParameter(15, 4);
        deq_stmt.registerOutParameter(16, 4);
        deq_stmt.registerOutParameter(17, 12);
        deq_stmt.registerOutParameter(18, 2003,"SYS.AQ$_RECIPIENTS");
        deq_stmt.registerOutParameter(19, 12);
        deq_stmt.registerOutParameter(20, 12);
        deq_stmt.registerOutParameter(21, 4);
        deq_stmt.registerOutParameter(22, -2);
        // Parameter 23 is an input fixed at 1.
        deq_stmt.setObject(23, Integer.valueOf(1), 4);
        deq_stmt.registerOutParameter(24, -2);
        // XMLTYPE and ANYDATA payloads are registered with code 2007, other ADTs as 2002 structs
        // named by the payload type.
        if (p_data_type.equalsIgnoreCase("SYS.XMLTYPE") ||
            p_data_type.equalsIgnoreCase("SYS.ANYDATA"))
          deq_stmt.registerOutParameter(25, 2007,p_data_type);
        else
          deq_stmt.registerOutParameter(25, 2002,p_data_type);
        // is82compatible sessions also bind the signature (27, or a typed null SYS.AQ$_SIG_PROP),
        // register the returned signature (28) and bind the transformation (29); is102compatible
        // sessions add the delivery mode (30) and an int out parameter (31).
        if (jms_sess.is82compatible()) {
          if (signature != null)
            deq_stmt.setObject(27, signature);
          else
            deq_stmt.setNull(27, 2002, "SYS.AQ$_SIG_PROP");
          deq_stmt.registerOutParameter(28, 2002, "SYS.AQ$_SIG_PROP");
          deq_stmt.setString(29, transfxm);
        }
        if (jms_sess.is102compatible()) {
        		deq_stmt.setObject(30, Integer.valueOf(deliveryMode), 4);
        		deq_stmt.registerOutParameter(31, 4);        		
        }                    
      }

      // Unlimited wait: each pass waits one slice; errors 25228 and 25263 mark a retry, after
      // which a closed consumer returns null and otherwise the thread yields and tries again. Any
      // pass without those errors ends the loop.
      if (sec_timeout == -1) 
      {
        do
        {
          retry = false;
          try
          {
            AQjmsOracleDebug.println("AQjmsConsumer.dequeue: wt_time: " + wt_time);
            if (use_ociaq_lib) 
            {       
              ret_msg = executeOciDequeueCheck25242(q_name, consumerNameInCaps, mtype, gen_pload, oci_navig_mode, msg_dequeue_mode,
                        sel_corr_id, sel_deq_cnd, sel_msg_id, visib, deliveryMode, wt_time, oci_handles, cntxt, isSharded);
            } 
            else 
            {
              // Navigation is parameter 6 of the single dequeue statement.
              executeDequeueSqlCheck25242( 6);
            }
          }
          catch (SQLException sql_ex)
          {
            AQjmsOracleDebug.println("SQL excpetion-1:"+sql_ex.getErrorCode());
            if (sql_ex.getErrorCode() != 25228 &&
            sql_ex.getErrorCode() != 25263){
              AQjmsOracleDebug.traceEx(3,
                 "AQjmsConsumer.dequeue-sqlex", sql_ex);
              throw sql_ex;
            }
            else
            	retry = true;
          }
          AQjmsOracleDebug.println("Checking if session is closed: retry: "+retry);
          /*
           * Check for consumer closed while receiving.
           */
          if(retry)
          {
            if (isClosed())
              return null;
          }
          else break;
          Thread.yield();
        } while (true);
        
      }
      else
      {
        // Finite wait: on the last slice every error is rethrown, so an empty wait ends in the
        // outer 25228/25263 handler that returns null; earlier slices retry those two codes after
        // checking for close.
        for (idx=0; idx <iterations; idx++) 
        {
          retry = false;
          try
          {
            if(idx == iterations-1)
            {
              wt_time = last_interval;
            }
            AQjmsOracleDebug.println("AQjmsConsumer.dequeue: wt_time: "+wt_time);
            if (use_ociaq_lib) 
            {
              ret_msg = executeOciDequeueCheck25242(q_name, consumerNameInCaps, mtype, gen_pload, oci_navig_mode, msg_dequeue_mode,
                        sel_corr_id, sel_deq_cnd, sel_msg_id, visib, deliveryMode, wt_time, oci_handles, cntxt, isSharded);
            } 
            else 
            {
              // Only the final slice rebinds the wait; the others keep the value bound before the
              // loop.
              if(idx == iterations-1)
              {
                  deq_stmt.setLong(8, wt_time);
              }
              executeDequeueSqlCheck25242( 6);
            }
          }
          catch (SQLException sql_ex)
          {
            AQjmsOracleDebug.println("SQL excpetion-2:"+sql_ex.getErrorCode());
            if (idx >= iterations - 1 ||
            (sql_ex.getErrorCode() != 25228 &&
            sql_ex.getErrorCode() != 25263) ){
              throw sql_ex;
            }
            else
            	retry = true;
          }
          AQjmsOracleDebug.println("Checking if session is closed: retry: "+retry);
          /*
           * Check for consumer closed while receiving.
           */
          if(retry)
          {
            if (isClosed())
              return null;
          }
          else break;
          Thread.yield();
        }
      }

      // Mode 4 dequeues without data, so nothing is read back and null is returned; the statement
      // is released unless cached.
      if (msg_dequeue_mode == 4)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "exit-1");
        if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null) {
          jms_sess.destroyStmt(deq_stmt);
        }
        return null;
      }

      if (use_ociaq_lib)
      {
        // A null from the OCI path in any other mode is error 122; syncedOCIDeq returns null when
        // the physical connection is closed or an IllegalStateException was swallowed.
        if (ret_msg == null)
        {
          AQjmsOracleDebug.trace(1, "AQjmsConsumer.dequeue", "Encounter null message and the dequeue mode is not DEQUEUE_REMOVE_NODATA");
          throw new AQjmsException("Encounter null message with dequeue mode not DEQUEUE_REMOVE_NODATA", 122); 
        }
        // Only the attempt count is read from the OCI message here, for the redelivered flag.
        attempts = ret_msg.getAttempts();
      }
      else
      {
      // SQL path: the payload in parameter 25 is read with the factory chosen above and wrapped by
      // its ADT name, mirroring jdbcDequeueCommon.
      if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        gen_msg_c = (AQjmsGenMessage_C) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
        int msg_type = gen_msg_c.getMessageType();
        switch(msg_type)
        {
          case 0:
            ret_msg = new AQjmsTextMessage(jms_sess, gen_msg_c);
            break;
          case 1:
            ret_msg = new AQjmsBytesMessage(jms_sess, gen_msg_c);
            break;
          case 2:
            ret_msg = new AQjmsStreamMessage(jms_sess, gen_msg_c);
            break;
          case 3:
            ret_msg = new AQjmsMapMessage(jms_sess, gen_msg_c);
            break;
          case 4:
            ret_msg = new AQjmsObjectMessage(jms_sess, gen_msg_c);
            break;
          default:
            AQjmsError.throwEx(108,
                    "The message_type within aq$_jms_message ADT " +msg_type+ " is not valid JMS message type");
        }
    	AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "general payload messaeg retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
        text_msg_c = (AQjmsTextMessage_C) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
        text_msg = new AQjmsTextMessage(jms_sess, text_msg_c);
        ret_msg = text_msg;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "text_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
        bytes_msg_c = (AQjmsBytesMessage_C) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
        bytes_msg = new AQjmsBytesMessage(jms_sess, bytes_msg_c);
        ret_msg = bytes_msg;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "bytes_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
        map_msg_c = (AQjmsMapMessage_C) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
        map_msg = new AQjmsMapMessage(jms_sess, map_msg_c);
        ret_msg = map_msg;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "map_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
        obj_msg_c = (AQjmsObjectMessage_C) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
        obj_msg = new AQjmsObjectMessage(jms_sess, obj_msg_c, xml_receive);
        ret_msg = obj_msg;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "object_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        stream_msg_c = (AQjmsStreamMessage_C) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
        stream_msg = new AQjmsStreamMessage(jms_sess, stream_msg_c);
        ret_msg = stream_msg;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "stream_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.ANYDATA"))
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "before receiving anydata message");
        // ANYDATA payloads are read without a factory and unpacked by convertAnydataToMessage.
        ret_msg =
          convertAnydataToMessage((ANYDATA)deq_stmt.getObject(25));                             
      }
      else
      {
        // The factory's runtime type selects the matching getter.
        if (payload_fact instanceof  CustomDatumFactory)
        {
            cust_data = (CustomDatum) deq_stmt.getCustomDatum (25, (CustomDatumFactory)payload_fact);
            adt_msg = new AQjmsAdtMessage(jms_sess, cust_data);
        }
        else if (payload_fact instanceof ORADataFactory)
        {           
            oRa_data = (ORAData) deq_stmt.getORAData(25, (ORADataFactory)payload_fact);
            adt_msg = new AQjmsAdtMessage(jms_sess, oRa_data);
        }
        else
        {
            ora_data = (OracleData) deq_stmt.getObject (25, (OracleDataFactory)payload_fact);
            adt_msg = new AQjmsAdtMessage(jms_sess, ora_data);
        }

        ret_msg = adt_msg;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "adt_message retrieved");
      }

        // set the enqueue time
        ts = deq_stmt.getTIMESTAMP (9);
        // Enqueue time from out parameter 9, in milliseconds.
        etime = ts.timestampValue ();
        long secs = etime.getTime ();
        ret_msg.setEnqueueTime(secs);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "set AQ enqueue_time as "+secs);

        // set the message state
        ret_msg.setMessageState (deq_stmt.getInt (10));

        // Message id, correlation and priority come from parameters 11, 12 and 13.
        msg_id = deq_stmt.getBytes(11);
        ret_msg.setJMSMessageID (msg_id);

        ret_msg.setJMSCorrelationID (deq_stmt.getString (12));

        ret_msg.setJMSPriority (deq_stmt.getInt (13));
        AQjmsOracleDebug.trace (5, "AQjmsConsumer.dequeue",
             "msg_id: " + RepConversion.bArray2String(msg_id) +
             " corrid: " + deq_stmt.getString (12) + " priority: " + deq_stmt.getInt (13));

        msg_delay = deq_stmt.getInt(14);
        ret_msg.setDelay(msg_delay);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "msg_delay(secs): "+msg_delay);

        // Expiration (15) stays in seconds until the conversion below.
        exp_time = deq_stmt.getLong(15);
        ret_msg.setJMSExpiration(exp_time);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "exptime(secs): "+exp_time);

        attempts = deq_stmt.getInt(16);
        ret_msg.setAttempts(attempts);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "attempts: "+attempts);

        ret_msg.setExceptionQueue(deq_stmt.getString(17));
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "excp_q: "+deq_stmt.getString(17));

        // A sender is built from parameters 19 to 21 only when the name is non-empty.
        s_name = deq_stmt.getString (19);
        if((s_name != null) && (!s_name.equals("")))
        {
          sender = new AQjmsAgent ();
          sender.setName (s_name);
          sender.setAddress (deq_stmt.getString (20));
          sender.setProtocol (deq_stmt.getInt (21));
          ret_msg.setSenderID (sender);
          AQjmsOracleDebug.trace (5, "AQjmsConsumer.dequeue", "Sender"+sender);
        }

        ret_msg.setOriginalMessageId (deq_stmt.getBytes(22));
        // The signature out parameter exists only for is82compatible sessions.
        if (jms_sess.is82compatible())
        {
            ret_msg.setSignature((AQjmsSignature)deq_stmt.getObject(28,AQjmsSignature.getFactory()));
        }

      }

      // Non-sharded only: priority mapping for compliant sessions and property conversion; sharded
      // messages got their properties from convertToAQjmsMessages.
      if (!isSharded) {
          // ADT messages keep their headers as is; the others get their
          // property list converted
          if (ret_msg.isJMSBody() && jms_sess.getCompliant())
              ret_msg.setJMSPriority(AQjmsMessage.toJMSPriority(ret_msg.getJMSPriority()));

          // ADT messages keep no JMS property table; for the rest a missing property list gives an
          // empty table.
          if(!(ret_msg instanceof AQjmsAdtMessage)) {
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive-0 "+ret_msg);

              header_ext = ret_msg.getMessageHeaderExt();
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive-1");

              prop_list = header_ext.getProperties();
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive-2");
              // convert the messageProperty list to the hashtable.
              if(prop_list == null)
                  props_ht = new Hashtable();
              else
                  props_ht = AQjmsMessage.convertPropertyListToHashtable(prop_list);

              ret_msg.setPropertiesHashtable(props_ht);
          }

          // props_ht stays null for ADT and sharded messages, so the header-only and delivery-mode
          // checks apply only to converted JMS messages.
          if ( props_ht!= null && props_ht.get("JMS_OracleHeaderOnly") != null)
          {
              // special handling for edge case of header-only message
              AQjmsOracleDebug.trace(5,"AQjmsConsumer.dequeue"," Header only, Copying to generic msg");
              AQjmsMessage hdronly_msg = new AQjmsMessage(ret_msg);
              ret_msg= null;
              ret_msg = hdronly_msg;
              ret_msg.setHeaderOnly();
          }

          // The delivery mode property is read as a string and parsed.
          if ( props_ht!= null && props_ht.get("JMS_OracleDeliveryMode") != null)
          {
              ret_msg.setJMSDeliveryMode(Integer.parseInt(ret_msg.getStringProperty("JMS_OracleDeliveryMode")));
          }
      }

      // 0 or less means no expiration; a positive value in seconds becomes absolute: 30 seconds
      // with a timestamp of 500,000 ms gives 530,000.
      if (ret_msg.getJMSExpiration() <= 0)
          ret_msg.setJMSExpiration(0);
      else
          ret_msg.setJMSExpiration(
          ret_msg.getJMSExpiration() * 1000L + ret_msg.getJMSTimestamp());


      // receive time
      Date recv_time = new Date ();
      ret_msg.setReceiveTime (recv_time.getTime ());
      // Redelivered when AQ reports earlier dequeue attempts.
      if (attempts > 0)
        ret_msg.setJMSRedelivered (true);
      else
        ret_msg.setJMSRedelivered (false);
      AQjmsOracleDebug.trace (5, "AQjmsConsumer.dequeue", "recv_time: " + recv_time);

      ret_msg.setPropReadOnly (true);
      ret_msg.setAccessMode (0);
      ret_msg.setJMSDestination (dest_queue);

      // Committed only outside a listener and for acknowledge modes 1 and 3.
      if (!in_listener)
        doCommit (jms_sess);
      // The statement is destroyed unless the session caches dequeue statements.
      if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null)
        jms_sess.destroyStmt(deq_stmt);

    }

    catch (SQLException sql_ex2)
    {
      // Every failure destroys the statement regardless of caching; 25228 and 25263 outside mode
      // 4, and 1013, mean no message.
      jms_sess.destroyStmt(deq_stmt);
      if (((sql_ex2.getErrorCode() == 25228) ||
           (sql_ex2.getErrorCode() == 25263)) && 
	  (msg_dequeue_mode != 4))
        ret_msg = null;
      else if (sql_ex2.getErrorCode() == 1013)
        ret_msg = null;
      else
      {
        AQjmsError.throwEx(120, sql_ex2);
      }
    }
    catch (JMSException ex3)
    {
      // JMSExceptions raised inside, such as errors 122 or 129, are rewrapped as error 120 with
      // the original as cause.
      jms_sess.destroyStmt(deq_stmt);
      AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.dequeue-ex3", ex3);
      AQjmsError.throwEx(120, ex3);
    }
    catch (Exception ex3)
    {
      jms_sess.destroyStmt(deq_stmt);
      AQjmsOracleDebug.traceEx(3,
			     "AQjmsConsumer.dequeue-ex3", ex3);
      AQjmsError.throwEx(120, ex3);
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "exit-2");

    return ret_msg;
  }


  /**
    * Closes this consumer.
    * <P>
    * @exception JMSException if JMS fails to
    *                         close a consumer due to some internal error.
    */
	@Override
	public void close() throws JMSException {
		// Delegates to the base close; this class supplies markClosed and localClose as overrides.
		super.close();
	}

	/**
	 * After the base marking, asks the session to cancel a blocking receive when isInUse reports
	 * the consumer busy.
	 */
	@Override
	void markClosed() {
		super.markClosed();
		if ((jms_sess != null) && isInUse())
		  jms_sess.cancelBlockingReceive();
	}

	/**
	 * Synchronized, so it waits for any synchronized method running on this consumer before
	 * releasing resources.
	 */
	@Override
	protected synchronized void localClose() throws JMSException
	{
		AQjmsOracleDebug.trace(4, "AQjmsConsumer.localClose", "entry");

		closeConsumerResources();

		AQjmsOracleDebug.trace(4, "AQjmsConsumer.close", "exit");
	}

	/**
	 * Detaches from the session, deactivates the durable subscriber entry when all conditions
	 * hold, releases the temporary destination count and clears the references used by the receive
	 * paths.
	 */
	synchronized void closeConsumerResources() 
	{
	   	AQjmsOracleDebug.trace(4, "AQjmsConsumer.closeConsumerResources", "entry");
	  
	  	jms_sess.removeConsumer(this);
	  	
	  	AQjmsOracleDebug.trace(5,"AQjmsConsumer.close", "deq_stmt closed");
	  	
	  	// deactivate the durable subscriber in the client subscriber map
	  	if (isDurable() && 
		  (jms_sess.getCompliant()) && 
		  (hasInfo) && 
	      (cons_name != null) && 
	      (!cons_name.equals("")) &&
		  (client_id != null))
	  	{	
	  		// a missing client-subscriber pair is only traced
	  		boolean succ = AQjmsClientSubscriberMap.deactivateClientSubscriber(client_id, cons_name);
	  		if (succ){
			   AQjmsOracleDebug.trace(5,"AQjmsConsumer.close",
			                                "deactivate subscriber "+cons_name+" success.");
			}
			else {
				AQjmsOracleDebug.trace(5,"AQjmsConsumer.close",
			    "deactivate subscriber, "+cons_name+" not found.");
			}
	  	}
			  
	  	// Pairs with addConsForTempDest in the constructor.
	  	if(cons_dest.isTemp()) 
	      cons_dest.removeConsForTempDest();
	  	
	  	// nulls
	  	selector = null;
	  	// References are cleared last, after the steps above that still read them.
	  	cons_dest = null;
	  	cd_factory = null;
	  	od_factory = null;
	  	orad_factory = null;
	  	jms_sess = null;
	  	deq_stmt = null;

	  	AQjmsOracleDebug.trace(4, "AQjmsConsumer.localClose", "exit-2");
	}


  /**
   * Only a queue receiver (dest_type 10) has a queue; others get error 107.
   */
  public synchronized Queue getQueue() throws JMSException
  {
    checkClosed("getQueue");

    if(dest_type == 10)
      return (Queue)cons_dest;
    else
      AQjmsError.throwEx(107,
			 "TopicSubscriber");
    return null;
  }

    /** Gets the <CODE>Topic</CODE> associated with this
    * subscriber.
    *
    * @return this subscriber's topic.
    *
    * @exception JMSException - if JMS fails to return the subscriber's
    *                          topic due to some internal error.
    */
  @Override
  public synchronized Topic getTopic() throws JMSException
  {
    // Topic consumers (dest_type 20) only; others get error 107.
    checkClosed("getTopic");

    if(dest_type == 20)
      return (Topic)cons_dest;
    else
      AQjmsError.throwEx(107,
			 "QueueReceiver");
    return null;
  }

    /**
    * Gets the <CODE>NoLocal</CODE> attribute for the
    * durable subscriber. The <CODE>NoLocal</CODE> attribute is
    * true if the subscriber has specified that messages
    * produced by its own connection should not be delivered to
    * it.
    *
    * @return true - if subscriber does not wish to receive messages
    *               published on its own connection.
    * @exception JMSException - if JMS fails to get <CODE>NoLocal</CODE>
    *               attribute due to some internal error.
    **/
  public synchronized boolean getNoLocal() throws JMSException
  {
    checkClosed("getNoLocal");
    // Queue receivers get error 107, and consumers built with hasInfo false error 233.
    if (dest_type == 10)
      AQjmsError.throwEx(107,
              "QueueReceiver");

    if (!hasInfo) {
      AQjmsError.throwEx(233);
    }
    return nolocal;
  }
  
  /**
   * -1 until setPartition is called.
   */
  public int getPartition() {    
    return partition;
}

/**
 * Takes effect on the next sharded JDBC dequeue; no range check is made.
 */
public void setPartition(int pNum) {    
    partition = pNum;
}


  /**
   * Returns the current navigation mode of the consumer.
   */
  // Topic 
  @Override
  public synchronized int getNavigationMode() throws JMSException
  {
    // Returns the stored mode, which the first receive does not use.
    checkClosed("getNavigationMode");
    return navig_mode;
  }

  /**
   * Sets the navigation mode of the consumer.
   *
   * @param mode - the navigation mode (valid values are 1, 2 and 3).
   */
  // Queue or Topic
  @Override
  public synchronized void setNavigationMode(int mode) throws JMSException
  {
    checkClosed("setNavigationMode");
    // Only 1, 2 and 3 are accepted; anything else is error 128 and leaves the mode unchanged.
    if((mode == 1) ||
        (mode == 3) ||
        (mode == 2))
          navig_mode = mode;
    else
      AQjmsError.throwEx(128);

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.setNavigationMode", "navig_mode: " + 
               mode);
  }

  // Queue or Topic
  // Sets and gets the transformation applied to all
  // dequeued messages / payloads.
  @Override
  public synchronized void setTransformation(String transformation) {
    // Read by the next dequeue; a transformation also changes the expected payload type the
    // engines work with.
    transfxm = transformation;
  }

  @Override
  public synchronized String getTransformation() {
    return transfxm;
  }
  
  /**
   * Read by closeConsumerResources.
   */
  boolean isDurable() {
      return durable;
  }
  
  void setDurable(boolean durable) {
      this.durable = durable;
  }
 
  /**
   * Dequeues the message but does not return the message body to the 
   * AQjmsConsumer.  
   * Purpose is to simply dequeue and advance through the queue, but
   * not return the message to the Aqjmsconsumer.
   */

  // Queue
  @Override
  public synchronized void receiveNoData () throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-1", "entry");
    // Waits without limit.
    receiveNoData (-1);
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-1", "exit");
  }

  // Queue
  @Override
  public synchronized void receiveNoData (long timeout) throws JMSException
  {
    Message ret_message = null;
    AQjmsConnection jms_conn = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-2", "entry");
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.receiveNoData", "timeout: "+ timeout);

    // Closed check, then a started connection is required (error 113) and global transaction state
    // is checked before the navigation is chosen.
    checkClosed("receiveNoData");

    jms_conn = jms_sess.getJmsConnection();

    if (!jms_conn.isStarted ())
      AQjmsError.throwEx(113);

    jms_sess.checkForGlobalTxn();
  
    int navigation_mode;
    // The navigation is decided and first_receive cleared before the receive lock is taken.
    if (first_receive)
    {
      first_receive = false;
      navigation_mode = 1;
    }
    else
    {

      navigation_mode = navig_mode;
    }

    /*
     * Making sure that the calling thread regains the same lock 
     * which it is holding and will be have to be the same below
     * with the unlock call below in finally
     */ 
    if(!lockReceive("receiveNoData", timeout))
    {
      // Returns quietly when lockReceive refuses the lock.
      return;
    }

    try
    {
      // Queues dequeue with no consumer name, topics with the subscriber name; mode 4 returns no
      // data, so the result is always null. Other destination types do nothing.
      if (dest_type == 10)
      {
        ret_message = dequeue(cons_dest,
                            timeout,
                            null ,
                            navigation_mode,
                            4,
  	            null, // no signature
  	            false);
      }
      else if (dest_type == 20)
      {
        ret_message = dequeue(cons_dest,
                            timeout,
                            cons_name, //subscriber name
                            navigation_mode,
                            4,
                            null,
                            false);
      }
    } finally {
    		// The lock is released even when dequeue throws.
    		unlock("receiveNoData");
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-2", "exit");
  }

  /**
   * Receives a message in the signature dequeue mode.
   */

  // Queue
  @Override
  public Message receiveSignature() throws JMSException
  {
    AQjmsOracleDebug.trace(4, 
                           "AQjmsConsumer.receiveSignature-1",
                           "entry");
    return receiveSignature(-1);
  }

  // Queue
  @Override
  public synchronized Message receiveSignature (long timeout) throws JMSException
  {
    Message ret_message = null;
    AQjmsConnection jms_conn = null;

    AQjmsOracleDebug.trace(4, 
                           "AQjmsConsumer.receiveSignature-2", "entry");
    AQjmsOracleDebug.trace(5, 
                           "AQjmsConsumer.receiveSignature-2",
                           "timeout: "+ timeout);

    checkClosed("receiveSignature");

    jms_conn = jms_sess.getJmsConnection();

    // Same checks as receiveNoData; dequeue mode 5 is used and its result returned.
    if (!jms_conn.isStarted ())
      AQjmsError.throwEx(113);

    jms_sess.checkForGlobalTxn();

    int navigation_mode;
    if (first_receive)
    {
      first_receive = false;
      navigation_mode = 1;
    }
    else
    {
      navigation_mode = navig_mode;
    }

    /*
     * Making sure that the calling thread regains the same lock
     * which it is holding and will be have to be the same below
     * with the unlock call below in finally
     */
    if(!lockReceive("receiveSignature", timeout))
    {
      return null;
    }

    try
			{
    // Queue: no consumer name; topic: the subscriber name; no signature is bound.
    if (dest_type == 10)
      ret_message = dequeue(cons_dest,
                            timeout,
                            null ,
                            navigation_mode,
                            5,
                            null,
                            false);
    else if (dest_type == 20)
      ret_message = dequeue(cons_dest,
                            timeout,
                            cons_name, //subscriber name
                            navigation_mode,
                            5,
                            null,
                            false);
			}
			finally
			{
			unlock("receiveSignature");
			}
    
    AQjmsOracleDebug.trace(4, 
                           "AQjmsConsumer.receiveSignature-2", "exit");
    return ret_message;
  }

  /**
   * Sets this consumer to receive messages in XML format (as opposed to
   * SYS.ANYDATA or an Object/GenericMessage).
   */
  public void setXmlReceive (boolean flag)
  {
    // Affects object messages built by later receives and the flag sent to the native dequeue.
    xml_receive = flag;
  }

  /**
   * Browses through the receive path: locked sets dequeue mode 2, unlocked 1, and the mode stays
   * set for later receives on this consumer; a timeout of 0 waits without limit.
   */
  public Message browse(long timeout, boolean locked) throws JMSException
  {
    if (timeout == 0)
      timeout = -1;
    if (locked)
      deq_mode = 2;
    else
      deq_mode = 1;
    return receiveFromAQ(timeout);
  }

  /**
   * Single browse attempt without waiting; the mode change also persists.
   */
  public Message browseNoWait (boolean locked) throws JMSException
  {
    if (locked)
      deq_mode = 2;
    else
      deq_mode = 1;
    return receiveFromAQ (0);
  }
  // Resets the navigation to start from the first message again.
  void restart()
  {
    // The next receive uses navigation 1 again.
    first_receive = true;
  }
  /**
   * Only traces; no resources are released here.
   */
  @Override
  public void finalize()
  {
    AQjmsOracleDebug.println("AQjmsConsumer.finalize");
  }

  /**
   * Runs the native OCI dequeue under the physical connection's monitor when the logical
   * connection has one, so OCI dequeues through this method on the same physical connection run
   * one at a time; otherwise it calls directly after checking the logical connection is open.
   * Sharded destinations use ocideqSQ, others ocideq; an IllegalStateException is swallowed and
   * null returned.
   */
  private AQjmsMessage syncedOCIDeq(String qname,
    String consname,
    int mtype,
    boolean gen_pload,
    int nav_mode,
    int deq_mode,
    String corr_id,
    String deq_cond,
    byte[] deq_msg_id,
    int visib,
    int deliveryMode,
    long wait_time,
    boolean xml_recv,
    long[] ocihandles,
    long context,
    String transformation,
    AQjmsSession session,
	boolean isSharded) throws Exception {
	  
    AQjmsMessage retmsg ;
    AQjmsOracleDebug.trace(5,
                           "AQjmsConsumer.syncedOCIDeq",
                           "Calling Native Deq-2");
    AQjmsOracleDebug.println("Context: "+context);
    AQjmsOracleDebug.trace(5,
                           "AQjmsConsumer.syncedOCIDeq",
                           "msg_dequeue_mode: "+deq_mode);
    AQjmsOracleDebug.trace(5,
                           "AQjmsConsumer.syncedOCIDeq",
                           "consumer_name: "+consname);

    AQjmsSession aqsess = jms_sess;
    retmsg = null;
    AQjmsOracleDebug.trace(5,
                           "AQjmsConsumer.syncedOCIDeq",
                           "ENTRY");
    try {
      Connection pconn;
      Connection conn = aqsess.getDBConnection();

      // Without a physical connection the logical one must be open, else error 112.
      if ((pconn = ((OracleConnection)conn)._getPC()) == null)
      {
        if(conn.isClosed() == false) {
          if (isSharded) {
            retmsg = ocideqSQ(qname,
                    consname,
                    nav_mode,
                    deq_mode,
                    corr_id,
                    deq_cond,
                    deq_msg_id,
                    visib,
                    deliveryMode,
                    wait_time,
                    xml_recv,
                    ocihandles,
                    context,
                    transformation,
                    session);
          }
          else
              retmsg = ocideq(qname,
                              consname,
                              mtype,
                              gen_pload,
                              nav_mode,
                              deq_mode,
                              corr_id,
                              deq_cond,
                              deq_msg_id,
                              visib,
                              deliveryMode,
                              wait_time,
                              xml_recv,
                              ocihandles,
                              context,
                              transformation,
                              session);
        } else
        {
          AQjmsOracleDebug.trace(1,
                                 "AQjmsConsumer.syncedOCIDeq",
                                 "WARNING!!: Physical connection is null");
          AQjmsError.throwEx(112,
                             "db connection is closed");
        }
      } else
      {
        // A closed physical connection leaves retmsg null without an error.
        synchronized(pconn)
        {
          AQjmsOracleDebug.trace(5,
                                 "AQjmsConsumer.syncedOCIDeq",
                                 "in connection sync block, "+
                                 "conn= "+conn +", pc-conn="+pconn);
          if(pconn.isClosed() == false) {
            if (isSharded) {
                retmsg = ocideqSQ(qname,
                consname,
                nav_mode,
                deq_mode,
                corr_id,
                deq_cond,
                deq_msg_id,
                visib,
                deliveryMode,
                wait_time,
                xml_recv,
                ocihandles,
                context,
                transformation,
                session);
            }else

                retmsg = ocideq(qname,
                        consname,
                        mtype,
                        gen_pload,
                        nav_mode,
                        deq_mode,
                        corr_id,
                        deq_cond,
                        deq_msg_id,
                        visib,
                        deliveryMode,
                        wait_time,
                        xml_recv,
                        ocihandles,
                        context,
                        transformation,
                        session);
          }
        }
      }
    }
    catch (jakarta.jms.IllegalStateException ise)
    {
      //Ignore, as probably, the session got closed in
      //a Non-fatal way in between
    }
    finally
    {
        AQjmsOracleDebug.trace(5,
                               "AQjmsConsumer.syncedOCIDeq",
                               "EXIT: retmsg="+ retmsg);
    }
    // A null result is handled by dequeue, which reports error 122 outside mode 4.
    return retmsg;
  }

    /**
     * Batch receive without a time limit.
     */
    public Message[] bulkReceive(int batchsize) throws JMSException
    {
        return bulkReceiveFromAQ(-1, batchsize, null);
    }
 
    /**
     * Unlike receive(long), a timeout of 0 is passed as is and means a single attempt without
     * waiting.
     */
    public Message[] bulkReceive(int batchsize, long timeout) throws JMSException
    {
        return bulkReceiveFromAQ(timeout, batchsize, null);
    }
 
    public Message[] bulkReceiveNoWait(int batchsize) throws JMSException
    {
        return bulkReceiveFromAQ(0, batchsize, null);
    }

    /**
     * Batch form of receiveFromAQ: returns null when the connection is not started or the lock is
     * refused, then calls bulkDequeue with the consumer's dequeue mode under the receive lock.
     */
    Message[] bulkReceiveFromAQ(long timeout, int batchsize, AQjmsSignature signature) throws JMSException
   {
    Message ret_messages[] = null;
    AQjmsConnection jms_conn = null;

    AQjmsOracleDebug.trace(4,
                           "AQjmsConsumer.batchReceivefromAQ", "entry");

    checkClosed("bulkReceiveFromAQ");

    jms_conn = jms_sess.getJmsConnection();

    // Unlike receiveNoData, a stopped connection yields null instead of error 113.
    if (!jms_conn.isStarted ())
      return null;

    if(jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.batchReceiveFromAQ", "timeout(millisecs): "+ timeout);

    jms_sess.checkForGlobalTxn();

    // Navigation is chosen before the lock, as in receiveNoData.
    int navigation_mode;
    if (first_receive)
    {
      first_receive = false;
      navigation_mode = 1;
    }
    else
    {
      navigation_mode = navig_mode;
    }

    /*
     * Making sure that the calling thread regains the same lock
     * which it is holding and will be have to be the same below
     * with the unlock call below in finally
     */
    if(!lockReceive("batchReceiveFromAQ(sig)", timeout))
      return null;
      try
    {
        // Other destination types return null.
        if (dest_type == 10)
          ret_messages = bulkDequeue(cons_dest,
        timeout,
        batchsize,
        null ,
        navigation_mode,
        deq_mode,
        signature,
        false);
        else if (dest_type == 20)
          ret_messages = bulkDequeue(cons_dest,
        timeout,
        batchsize,
        cons_name,
        navigation_mode,
        deq_mode,
        signature,
        false);
      }
      finally
    {
        unlock("bulkReceiveFromAQ(sig)");
      }


    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "exit");

    return ret_messages;
  }

    /**
     * Array dequeue through the session's array statement for the payload type: binds batch size,
     * selector, modes and wait, retries in close-check slices, then builds one message per
     * returned element and copies the per-message properties, ids and signature. Returns null when
     * the consumer closes, in mode 4, or on errors 25228 and 25263; other failures are error 120.
     */
    Message[] bulkDequeue(AQjmsDestination dest_queue,
		  long timeout,
		  int batchsize,
		  String consumer_name,
		  int navig,
		  int msg_dequeue_mode,
		  AQjmsSignature signature,
		  boolean in_listener) throws JMSException
	{
    int num_dequeued = 0;
    Connection db_conn = null;
    AQjmsConnection jms_conn = null;
    String q_name = "";    
    AQjmsGenMessages_C gen_msgs_c = null;
    AQjmsGenMessage_C[] gen_msgs = null;
    AQjmsTextMessages_C text_msgs_c = null;
    AQjmsTextMessage_C[] text_msgs = null;
    AQjmsBytesMessages_C bytes_msgs_c = null;
    AQjmsBytesMessage_C[] bytes_msgs = null;
    AQjmsMapMessages_C map_msgs_c = null;
    AQjmsMapMessage_C[] map_msgs = null;
    AQjmsObjectMessages_C object_msgs_c = null;
    AQjmsObjectMessage_C[] obj_msgs = null;
    AQjmsStreamMessages_C stream_msgs_c = null;
    AQjmsStreamMessage_C[] stream_msgs = null;
    Message messages[] = null;
    AQjmsPropertyList prop_list = null;
    AQjmsMessageHeaderExt header_ext = null;
    Hashtable props_ht = null;
    Map map = null;
    byte[][] msgids = null;
    byte[] sel_msg_id = null;
    String sel_deq_cnd = null;
    String sel_corr_id = null;
    Timestamp etime = null;
    int msg_delay = 0;
    int interval = 0;
    long iterations = 1;
    long last_interval = 0;
    int idx = 0;
    boolean retry = false;
    long sec_timeout = 0;
    long exp_time = 0;
    int attempts = 0;	  
	Object anyd_msg = null;
	boolean anyd_jms = false;
    AQjmsMessageProperty[] msgprops = null;
    AQjmsMessageProperties msgprops_c = null;
    OracleArray msgids_array = null;

    
    
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "entry");

    // Sharded destinations are treated as generic SYS.AQ$_JMS_MESSAGE payloads starting at
    // navigation 1; setAdtType changes the destination object itself.
    if (dest_queue.isSharded())  {
      dest_queue.setAdtType("SYS.AQ$_JMS_MESSAGE");
      navig = 1;
    }

    checkClosed("bulkDequeue");
	  
    // get the timeout setup for interations
    if (timeout >= 0)
      sec_timeout = (timeout + 999)/1000; // Round upto minimum of 1 sec
    else
      sec_timeout = -1;

    // determine iterations to check if session is closing
    interval = jms_sess.getCloseCheckInterval();
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", 
                           "sec_timeout: " + sec_timeout + 
                           "  close_check_interval: " + interval);
    // Same rounding and slicing as dequeue: 12 seconds at interval 5 gives 5, 5 and 2.
    if (sec_timeout > interval)
    {
      iterations = sec_timeout/interval;
      last_interval = sec_timeout % interval;
      if (last_interval > 0)
        iterations++;
      else
        last_interval = interval;
    }
    else
    {
      iterations = 1;
      last_interval = sec_timeout;
    }
    AQjmsOracleDebug.println("Timeout: "+sec_timeout+" Iterations: "+iterations+" Interval: "+interval+" Last_interval: "+last_interval);
	
   if ((dest_queue == null) || (dest_queue.getCompleteName() == null))
      AQjmsError.throwEx(200);

    jms_conn = jms_sess.getJmsConnection();

    try
    {
      db_conn = jms_sess.getDBConnection();
      map = db_conn.getTypeMap();
    }
    catch (Exception ex)
    {
      AQjmsError.throwEx(112, ex);
    }
    AQjmsOracleDebug.trace (5, "AQjmsConsumer.bulkDequeue", "After getDbConnection");

    try {
      // Ten SQL type names are mapped to classes on the connection type map; any loading failure
      // is error 146.
      map.put("SYS.AQ$_AGENT", Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
      map.put("SYS.AQ$_SIG_PROP", Class.forName("oracle.jakarta.jms.AQjmsSignature"));
      map.put("SYS.AQ$_RECIPIENTS",Class.forName("oracle.jakarta.jms.AQjmsRecipients"));
      map.put("SYS.AQ$_JMS_MESSAGE_PROPERTY",Class.forName("oracle.jakarta.jms.AQjmsMessageProperty"));
      map.put("SYS.AQ$_JMS_TEXT_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsTextMessage_C"));
      map.put("SYS.AQ$_JMS_BYTES_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsBytesMessage_C"));
      map.put("SYS.AQ$_JMS_STREAM_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsStreamMessage_C"));
      map.put("SYS.AQ$_JMS_MAP_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsMapMessage_C"));
      map.put("SYS.AQ$_JMS_OBJECT_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsObjectMessage_C"));
      map.put("SYS.AQ$_JMS_MESSAGE", Class.forName("oracle.jakarta.jms.AQjmsGenMessage_C"));

    }
    catch (Exception ex2)
    {
      AQjmsError.throwEx(146);
    }

    try
    {
      q_name = dest_queue.getCompleteName();
      String p_data_type =
        (transfxm == null) ? dest_queue.getAdtType() :
        AQjmsUtil.getTransType(jms_sess.getDBConnection(),
                 dest_queue, transfxm).getDestType();
 
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "q_name: " + q_name +
             "  p_data_type: " + p_data_type);

      if (selector != null) 
      {
        AQjmsOracleDebug.println("AQjmsConsumer selector: " + selector);
        if (selector.getSelectorType() == 30 ) 
        {
          sel_msg_id = selector.getSelectorMessageId();
          AQjmsOracleDebug.println("AQjmsConsumer selector-msgid: " + RepConversion.bArray2String(selector.getSelectorMessageId()));
        }
        else if (selector.getSelectorType() == 20 ) 
        {
          sel_corr_id = selector.getSelectorCorrelationId();
          AQjmsOracleDebug.println("AQjmsConsumer selector corr_id: " + sel_corr_id);
        }
        else if (selector.getSelectorType() == 50 ) 
        {
          sel_deq_cnd = selector.getRule();
          AQjmsOracleDebug.println("AQjmsConsumer selector deq_cnd: " + 
             sel_deq_cnd);
        } 
      }

      AQjmsOracleDebug.trace(5,
                            "AQjmsConsumer.bulkDequeue",
                            "use_ociaq_lib = false");

      // One array statement per payload type name. Inputs: queue (1), batch size (2), consumer
      // (3), dequeue mode (4), navigation (5), visibility (6), wait (7), correlation (8),
      // condition (9), signature (10), transformation (11); outputs: properties (12), payloads
      // (13), ids (14), count (15).
      deq_stmt = jms_sess.getArrayDequeueStmt(p_data_type);
      deq_stmt.setString(1, q_name);
      deq_stmt.setObject(2, Integer.valueOf(batchsize), 4);
      deq_stmt.setString(3, consumer_name);
      AQjmsOracleDebug.trace(5,
			     "AQjmsConsumer.bulkDequeue",
			     "consumer_name: " + consumer_name);

      // Correlation and rule selectors bind 8 or 9; a message-id selector or any other type binds
      // neither.
      if(selector != null)
      {
        AQjmsOracleDebug.println("AQjmsConsumer selector: "+selector);
        if (selector.getSelectorType() == 20 )
        {
          deq_stmt.setString(8,sel_corr_id);
          deq_stmt.setString(9,null);
          AQjmsOracleDebug.println("AQjmsConsumer selector-corrid: " + sel_corr_id);
        } 
        else if (selector.getSelectorType() == 50 )
      	{
          deq_stmt.setString(8,null);
          deq_stmt.setString(9,sel_deq_cnd);
          AQjmsOracleDebug.println("AQjmsConsumer selector-condition: " + sel_deq_cnd);
        }
        else
        {
          deq_stmt.setString(8,null);
          deq_stmt.setString(9,null);
        }
      }
      else
      {
        deq_stmt.setString(8,null);
        deq_stmt.setString(9,null);
      }
      deq_stmt.setObject(4, Integer.valueOf(msg_dequeue_mode), 4);
      deq_stmt.setObject(5, Integer.valueOf(navig), 4);
      // Visibility comes from the consumer's field, not from a parameter.
      deq_stmt.setObject(6, Integer.valueOf(visibility), 4);
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "dq_mode: " + msg_dequeue_mode +
                   "navig: " + navig + "visibility: " + visibility);
      deq_stmt.registerOutParameter(12, 2003,"SYS.AQ$_JMS_MESSAGE_PROPERTIES");
      // The payload array type name follows the ADT; an unsupported type is rejected through
      // throwInvalidDestEx(127).
      if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
        deq_stmt.registerOutParameter(13, 2003,"SYS.AQ$_JMS_MESSAGES");
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
        deq_stmt.registerOutParameter(13, 2003,"SYS.AQ$_JMS_TEXT_MESSAGES");
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
        deq_stmt.registerOutParameter(13, 2003,"SYS.AQ$_JMS_BYTES_MESSAGES");
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
        deq_stmt.registerOutParameter(13, 2003,"SYS.AQ$_JMS_STREAM_MESSAGES");
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
        deq_stmt.registerOutParameter(13, 2003,"SYS.AQ$_JMS_MAP_MESSAGES");
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
        deq_stmt.registerOutParameter(13, 2003,"SYS.AQ$_JMS_BYTES_MESSAGES");
      else 
        AQjmsError.throwInvalidDestEx(127);
      deq_stmt.registerOutParameter(14, 2003, "SYS.AQ$_JMS_ARRAY_MSGIDS");
      
      deq_stmt.registerOutParameter(15, 4);
      // A null signature is bound as a typed SQL null.
      if (signature != null)
        deq_stmt.setObject(10, signature);
      else
       deq_stmt.setNull(10, 2002, "SYS.AQ$_SIG_PROP");
	  deq_stmt.setString(11, transfxm);

      // Unlimited wait, one slice per pass; unlike dequeue, closure is checked after every pass,
      // even a successful one, and then ends the call with null.
      if (sec_timeout == -1) 
      {
        do
        {
          retry = false;
          try
          { 
            long wt_time = interval;
            AQjmsOracleDebug.println("AQjmsConsumer.bulkDequeue: wt_time: "+wt_time);
            deq_stmt.setLong(7,wt_time);
            // Navigation is parameter 5 of the array statement.
            executeDequeueSqlCheck25242( 5);
          }
          catch (SQLException sql_ex)
          {
            AQjmsOracleDebug.println("SQL excpetion-1:"+sql_ex.getErrorCode());
            if (sql_ex.getErrorCode() != 25228 &&
            sql_ex.getErrorCode() != 25263){
	      AQjmsOracleDebug.traceEx(3,
	  		   "AQjmsConsumer.bulkDequeue-sqlex", sql_ex);
              throw sql_ex;
            }
            else
            	retry = true;
          }
          AQjmsOracleDebug.println("Checking if session is closed: retry: "+retry);
          if (isClosed())
          {
            AQjmsOracleDebug.println("Session closed: return");
            if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null) {
              jms_sess.destroyStmt(deq_stmt);
            }
            return null;
          }
          if(!retry)
            break;
          Thread.yield(); 
        } while (true);
      }
      else
      {
        // Finite wait: the last slice uses last_interval and rethrows every error, so an empty
        // wait ends in the outer handler with null.
        for (idx=0; idx <iterations; idx++) 
        {
          retry = false;
          try
          { 
            long wt_time;
            if(idx == iterations-1)
            {
              wt_time = last_interval;
            }
            else
              wt_time = interval;
            AQjmsOracleDebug.println("AQjmsConsumer.bulkDequeue: wt_time: "+wt_time);
            deq_stmt.setLong(7, wt_time);
            executeDequeueSqlCheck25242( 5);
          }
          catch (SQLException sql_ex)
          {
            AQjmsOracleDebug.println("SQL excpetion-2:"+sql_ex.getErrorCode());
            if (idx >= iterations - 1 ||
            (sql_ex.getErrorCode() != 25228 &&
            sql_ex.getErrorCode() != 25263) ){
              throw sql_ex;
            }
            else
            	retry = true;
          }
          AQjmsOracleDebug.println("Checking if session is closed: retry: "+retry);
          if (isClosed())
          {
            AQjmsOracleDebug.println("Session closed: return");
            if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null) {
              jms_sess.destroyStmt(deq_stmt);
            }
            return null;
          }
          if(!retry)
            break;
          Thread.yield(); 
        } 
      } 

      if (msg_dequeue_mode == 4)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "exit-1");
        if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null) {
          jms_sess.destroyStmt(deq_stmt);
        }
        return null;
      }

      // Count of dequeued messages; with none, messages stays null but the commit below still
      // runs.
      num_dequeued = deq_stmt.getInt(15);
      if (num_dequeued > 0) 
      {
        if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
        {
          // Generic payloads pick their wrapper per element from the embedded type code, as in the
          // single dequeue.
          gen_msgs_c = (AQjmsGenMessages_C)deq_stmt.getObject (13, 
                                              AQjmsGenMessages_C.getOracleDataFactory());
          gen_msgs = gen_msgs_c.getArray();
          messages = new Message[gen_msgs.length];
          for (int i=0; i < gen_msgs.length; i++)
          {
            int msg_type = gen_msgs[i].getMessageType();
            switch (msg_type)
            {
              case 0:
                 messages[i] = new AQjmsTextMessage(jms_sess, gen_msgs[i]);
                 break;
              case 1:
                 messages[i] = new AQjmsBytesMessage(jms_sess, gen_msgs[i]);
                 break;
              case 2:
                 messages[i] = new AQjmsStreamMessage(jms_sess, gen_msgs[i]);
                 break;
              case 3:
                 messages[i] = new AQjmsMapMessage(jms_sess, gen_msgs[i]);
                 break;
              case 4:
                messages[i] = new AQjmsObjectMessage(jms_sess, gen_msgs[i]);
                break;
              default:
                 AQjmsError.throwEx(108,
                    "The message_type within aq$_jms_message ADT " +msg_type+ " is not valid JMS message type");
            }
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "general payload messaeg retrieved");
        }
        else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
        {
          text_msgs_c = (AQjmsTextMessages_C) deq_stmt.getObject 
               (13, AQjmsTextMessages_C.getOracleDataFactory());
          text_msgs = text_msgs_c.getArray();
          messages = new Message[text_msgs.length];
          for (int i=0; i<text_msgs.length; i++)
          {
            messages[i] = new AQjmsTextMessage(jms_sess, text_msgs[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "text_message retrieved");
        }
        else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
        {
          bytes_msgs_c = (AQjmsBytesMessages_C) deq_stmt.getObject 
               (13, AQjmsBytesMessages_C.getOracleDataFactory());
          bytes_msgs = bytes_msgs_c.getArray();
          messages = new Message[bytes_msgs.length];
          for (int i=0; i<bytes_msgs.length; i++)
          {
            messages[i] = new AQjmsBytesMessage(jms_sess, bytes_msgs[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "bytes_message retrieved");
        }
        else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
        {
          map_msgs_c = (AQjmsMapMessages_C) deq_stmt.getObject 
               (13, AQjmsMapMessages_C.getOracleDataFactory());
          map_msgs = map_msgs_c.getArray();
          messages = new Message[map_msgs.length];
          for (int i=0; i<map_msgs.length; i++)
          {
            messages[i] = new AQjmsMapMessage(jms_sess, map_msgs[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "map_message retrieved");
        }
        else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
        {
          object_msgs_c = (AQjmsObjectMessages_C) deq_stmt.getObject 
               (13, AQjmsObjectMessages_C.getOracleDataFactory());
          obj_msgs = object_msgs_c.getArray();
          messages = new Message[obj_msgs.length];
          for (int i=0; i<obj_msgs.length; i++)
          {
            messages[i] = new AQjmsObjectMessage(jms_sess, obj_msgs[i], xml_receive);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", 
                                 "object_message retrieved");
        }
        else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
        {
          stream_msgs_c = (AQjmsStreamMessages_C) deq_stmt.getObject 
               (13, AQjmsStreamMessages_C.getOracleDataFactory());
          stream_msgs = stream_msgs_c.getArray();
          messages = new Message[stream_msgs.length];
          for (int i=0; i<stream_msgs.length; i++)
          {
            messages[i] = new AQjmsStreamMessage(jms_sess, stream_msgs[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "stream_message retrieved");
        }
        else
          AQjmsError.throwInvalidDestEx(127);

        // Per-message properties and ids come back as arrays indexed like the payload array.
        msgprops_c = (AQjmsMessageProperties) deq_stmt.getObject (12, 
                  AQjmsMessageProperties.getOracleDataFactory());
        msgprops = msgprops_c.getArray();
 
        msgids_array = (OracleArray) deq_stmt.getArray(14);
        if (msgids_array != null)
          msgids = (byte[][])msgids_array.getArray();

        // Per message: headers from the property element, priority mapping for compliant
        // non-sharded sessions, property table, header-only copy, delivery mode and absolute
        // expiration.
        for (int i=0; i<messages.length; i++)
        {
          // set the enqueue time
          etime = msgprops[i].getEnqueueTime();
          long secs = etime.getTime ();
          ((AQjmsMessage)messages[i]).setEnqueueTime(secs);
          AQjmsOracleDebug.trace(5, 
              "AQjmsConsumer.bulkDequeue", "set AQ enqueue_time as "+secs);

          // set the message state
          ((AQjmsMessage)messages[i]).setMessageState(msgprops[i].getState());

          ((AQjmsMessage)messages[i]).setJMSMessageID (msgids[i]);

          messages[i].setJMSCorrelationID(msgprops[i].getCorrelation());

          messages[i].setJMSPriority(msgprops[i].getPriority());

          AQjmsOracleDebug.trace (5, "AQjmsConsumer.bulkDequeue",
             "msg_id: " + messages[i].getJMSMessageID() + 
             " corrid: " + msgprops[i].getCorrelation() + 
             " priority: " + msgprops[i].getPriority());

          ((AQjmsMessage)messages[i]).setDelay(msgprops[i].getDelay());
          AQjmsOracleDebug.trace(5, 
                         "AQjmsConsumer.bulkDequeue", "msg_delay(secs): "+msg_delay);

          messages[i].setJMSExpiration(msgprops[i].getExpiration().longValue());
          AQjmsOracleDebug.trace(5, 
                         "AQjmsConsumer.bulkDequeue", "exptime(secs): "+exp_time);

          ((AQjmsMessage)messages[i]).setAttempts(msgprops[i].getAttempts());
          AQjmsOracleDebug.trace(5, 
                         "AQjmsConsumer.bulkDequeue", "attempts: "+msgprops[i].getAttempts().intValue());

          ((AQjmsMessage)messages[i]).setExceptionQueue(msgprops[i].getExceptionQueue());
          AQjmsOracleDebug.trace(5,
               "AQjmsConsumer.bulkDequeue", "excp_q: "+msgprops[i].getExceptionQueue());

          ((AQjmsMessage)messages[i]).setSenderID(msgprops[i].getSenderId());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "Sender"+msgprops[i].getSenderId());

          ((AQjmsMessage)messages[i]).setOriginalMessageId (
                  msgprops[i].getOriginalMsgid());

          ((AQjmsMessage)messages[i]).setSignature (msgprops[i].getSignature());

          if (!dest_queue.isSharded()) {
              if (((AQjmsMessage)messages[i]).isJMSBody() && jms_sess.getCompliant())
                  messages[i].setJMSPriority(AQjmsMessage.toJMSPriority(messages[i].getJMSPriority()));
          }

          // anyd_msg stays null and anyd_jms false in this method, so the property list is
          // converted whenever no ADT factory is set; otherwise props_ht keeps its previous value.
          if (
          cd_factory == null &&
          od_factory == null &&
          orad_factory == null &&
          anyd_msg == null ||
          anyd_jms)
          {
            header_ext = ((AQjmsMessage)messages[i]).getMessageHeaderExt();
            prop_list = header_ext.getProperties();

            // convert the messageProperty list to the hashtable.
            if(prop_list == null)
              props_ht = new Hashtable();
            else
              props_ht = AQjmsMessage.convertPropertyListToHashtable(prop_list);

            ((AQjmsMessage)messages[i]).setPropertiesHashtable(props_ht);
          }

          if ( props_ht!= null && props_ht.get("JMS_OracleHeaderOnly") != null) {
            AQjmsOracleDebug.trace(5,"AQjmsConsumer.bulkDequeue"," Header only, Copying to generic msg");
            AQjmsMessage hdronly_msg = new AQjmsMessage((AQjmsMessage)messages[i]);
            messages[i] = null;
            messages[i] = hdronly_msg; 
            ((AQjmsMessage)messages[i]).setHeaderOnly();
          }

          if ( props_ht != null && props_ht.get("JMS_OracleDeliveryMode") != null)
          {
            messages[i].setJMSDeliveryMode(Integer.parseInt(messages[i].getStringProperty("JMS_OracleDeliveryMode")));
          }

          // Absolute expiration as in the single dequeue: 60 seconds with timestamp 1,000,000 ms
          // gives 1,060,000.
          if (messages[i].getJMSExpiration() <= 0)
              messages[i].setJMSExpiration(0);
          else
              messages[i].setJMSExpiration(
              messages[i].getJMSExpiration() * 1000L + messages[i].getJMSTimestamp());

          // receive time
          Date recv_time = new Date ();
          ((AQjmsMessage)messages[i]).setReceiveTime (recv_time.getTime ());
          if (attempts > 0)
            messages[i].setJMSRedelivered (true);
          else
            messages[i].setJMSRedelivered (false);
          AQjmsOracleDebug.trace (5, "AQjmsConsumer.bulkDequeue", "recv_time: " + recv_time);

          ((AQjmsMessage)messages[i]).setPropReadOnly (true);
          ((AQjmsMessage)messages[i]).setAccessMode (0);
          messages[i].setJMSDestination (dest_queue);
        }
      }

      // One commit covers the whole batch, only outside a listener and for acknowledge modes 1 and
      // 3.
      if (!in_listener)
        doCommit (jms_sess);
      if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null) {
        jms_sess.destroyStmt(deq_stmt);
      }
    }
    catch (SQLException sql_ex2)
    {
      // Any SQL failure destroys the statement; 25228 or 25263 outside mode 4 means no messages.
      jms_sess.destroyStmt(deq_stmt);
      if (((sql_ex2.getErrorCode() == 25228) ||
           (sql_ex2.getErrorCode() == 25263)) && 
	  (msg_dequeue_mode != 4))
        messages = null;
      else
        AQjmsError.throwEx(120, sql_ex2);
    }
    catch (Exception ex3)
    {
      jms_sess.destroyStmt(deq_stmt);
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.bulkDequeue-ex3", ex3);
      AQjmsError.throwEx(120, ex3);
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "exit-2");

    return messages;
  }

  // Returns {timeout in seconds, interval, iterations, last interval};
  // a timeout of -1 seconds means wait forever.
  private long[] calculateValuesForTimeout(long timeout) {
    // A timeout of 0 stays 0 seconds, a positive one is truncated to whole seconds with a floor of
    // 1 (1500 ms gives 1, 999 ms gives 1), and a negative one means unlimited (-1).
    long timeoutInSecond = 0;
    
    if (timeout == 0)
        timeoutInSecond = 0;
    else if(timeout > 0) { 
        /*
         * Truncate to whole seconds, with a minimum of one second.
         */
        timeoutInSecond = timeout / 1000;
        if (timeoutInSecond == 0)
            timeoutInSecond = 1;
    } else {
        timeoutInSecond = -1;
    }
    
  // The session's close-check interval is the slice length.
  long interval = jms_sess.getCloseCheckInterval();
  long iterations = 0;
  long lastInterval = 0;
  
  if (timeoutInSecond != -1) {
      // Example with interval 5: 12 s gives iterations 3 and lastInterval 2; 10 s gives 2 and 5; 3
      // s gives 1 and 3; 0 s gives 1 and 0. For -1 both stay 0, as the callers' unlimited loops do
      // not use them.
      if (timeoutInSecond > interval)  {
          iterations = timeoutInSecond/interval;
          lastInterval = timeoutInSecond % interval;
          if (lastInterval > 0)
            iterations++;
          else
            lastInterval = interval;
      } else {
          iterations = 1;
          lastInterval = timeoutInSecond;
      }
  }
  
  long[] results = new long[4];
  results[0] = timeoutInSecond;
  results[1] = interval;
  results[2] = iterations;
  results[3] = lastInterval;
  
  return results;
  } 

  /**
   * Notification registration used instead of a listener worker for sharded destinations over JDBC
   * thin with JMS notification; null when none.
   */
  private AQjmsNtfRegistration ntfReg = null;
  AQjmsNtfRegistration getNtfReg() {
    return ntfReg;
  }

  /**
   * The first call creates and registers a JDBC notification and only then stores it, attaches it
   * to this consumer and flags the session, so a failed registration leaves ntfReg null; later
   * calls swap the listener, and a null listener drops the reference.
   */
  private synchronized void setMessageListenerForNotification(MessageListener msgListener) throws JMSException {
    if (ntfReg == null) {
      AQjmsNtfRegistration reg = new AQjmsNtfRegistration(this, jms_sess, msgListener);
      try {
        reg.registerJdbcNotification();
        ntfReg = reg;
        // attach the jms registration to the list of active registrations
        attach(ntfReg);
        jms_sess.usedJMSRegistration = true;
      } catch (JMSException exp) {
        AQjmsOracleDebug.traceEx(5, "setMessageListenerForNotification", exp);
        throw exp;
      }
    } else {
      ntfReg.setMessageListener(msgListener);
      if (msgListener == null)
        ntfReg = null;
    }
  }

  /**
   * Only used for JMS notification.
   */
  @Override
  void startJMSNotification() throws JMSException {
    // No-op without a registration.
    if (ntfReg != null) {
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.startJMSNotification", "starting JMS Notification");
      ntfReg.startJMSNotification();
    }
  }

  /**
   * Only used for JMS notification.
   */
  @Override
  void stopJMSNotification() throws JMSException {
    // No-op without a registration.
    if (ntfReg != null) {
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.stopJMSNotification", "stopping JMS Notification");
      ntfReg.stopJMSNotification();
    }
  }
  /**
   * Only used for JMS notification. Returns <code>true</code> when there
   * is no registration.
   */
  boolean isRegistrationDisabled() throws JMSException {
      // Delegates to the registration when one exists.
      if (ntfReg != null) {
          AQjmsOracleDebug.trace(4, "AQjmsConsumer.isRegistrationDisabled", "check the status of the registration");
          return ntfReg.isRegistrationDisabled();
      }
      return true;
  }
  
  /**
   * Disables the exception listener of the notification registration, if any.
   */
  void disableConsumerExceptionListener() {
	  // Nothing to do without a registration.
	  if (ntfReg == null)
		  return;
	  
	  ntfReg.disableConsumerExceptionListener();
  }
}
