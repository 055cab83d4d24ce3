package oracle.jakarta.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.ConnectionMetaData;
import jakarta.jms.Destination;
import jakarta.jms.ExceptionListener;
import jakarta.jms.IllegalStateRuntimeException;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.InvalidDestinationRuntimeException;
import jakarta.jms.JMSConsumer;
import jakarta.jms.JMSContext;
import jakarta.jms.JMSException;
import jakarta.jms.JMSProducer;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.XAConnection;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class implements the JMSContext Interface
 *
 */
public class AQjmsJMSContext implements JMSContext, AutoCloseable {

    private final AQjmsConnection connection;
    private final int sessionMode;
    /**
     * The default is true. This class only stores the value and reports it through getAutoStart.
     */
    private boolean autoStart = true;
    /**
     * This is shared by all instances. createSession increments it and close decrements it once
     * per context. It is reported in trace output.
     */
    private static AtomicLong sessionCount = new AtomicLong(0);
    /**
     * Open sessions per connection. close uses it to decide when the connection may be closed.
     */
    private static final ConcurrentHashMap<AQjmsConnection, Long> connectionSessionCounts =
        new ConcurrentHashMap<>();
    /**
     * It is volatile so that the session assigned in the constructor is visible to other threads
     * that use this context.
     */
    private volatile Session session;
    private MessageProducer  innerProducer;
    private boolean xa;
    private boolean closed;

//------------------------------------------------------------------------------
//  constructor
//------------------------------------------------------------------------------

   /**
    * Constructs an AQjmsJMSContext from a connection object.
    *
    * @param paramConnection
    *                The connection object
    * @param paramSessionMode
    *                Indicates which of four possible session modes will be used.
    * @exception JMSException
    */
    AQjmsJMSContext(AQjmsConnection paramConnection, int paramSessionMode) throws JMSException {
      this.connection = paramConnection;
      this.sessionMode = paramSessionMode;
      // The session is created eagerly, so a constructed context always holds one session and has
      // already added it to the shared count.
      createSession();
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.constructor","SessionCount: "+sessionCount) ;
    }

   /**
    * Acknowledges all consumed messages of the session of this JMSContext.
    *
    * @exception JMSRuntimeException
    */
    public void acknowledge() {
      try {
        ((AQjmsSession) session).acknowledge();
      } catch (JMSException e) {
        AQjmsOracleDebug.traceEx(5, "AQjmsJMSContext.acknowledge() failed ", e);
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Closes the JMSContext.
    *
    * @exception JMSRuntimeException
    */
    @Override
    public void close() {
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.close", "entry");
      try {
        // The closed flag keeps a repeated close from closing the session twice and decrementing
        // the shared count twice. A repeated close still reaches the count check below.
        if (!closed && session != null) {
          session.close();
          // The count is decremented only after session.close succeeds. If close throws, the count
          // keeps this session.
          sessionCount.decrementAndGet();
          connectionSessionCounts.computeIfPresent(connection, (k, v) -> v <= 1 ? null : v - 1);
        }
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.close", "sessionCount : "+sessionCount);
      // The connection is closed only when no open session remains on this connection, which
      // means every context sharing it has been closed.
      if(!connectionSessionCounts.containsKey(connection)) {
        try {
          AQjmsOracleDebug.trace(5, "AQjmsJMSContext.close", "close connection");
          connection.close();
        } catch (JMSException e) {
          throw AQjmsUtil.convertToRuntimeException(e);
        }
      }
      // This is set only after the session and the connection steps have both finished. If either
      // step throws, the flag stays false.
      closed = true;
      AQjmsOracleDebug.trace(5,"AQjmsJMSContext.close", "exit");
    }

  /**
    * Commits all messages done on this session in the transaction
    *
    * @exception JMSRuntimeException
    */

    public void commit() {
      try {
        // With no session there is nothing to commit, and the call returns quietly.
        if (session != null) {
          session.commit();
        }
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    *  Create a QueueBrowser that represents the AQjmsImplQueueBrowser class
    *
    * @exception JMSRuntimeException
    * @exception InvalidDestinationRuntimeException
    * @return QueueBrowser
    */
    public QueueBrowser createBrowser(Queue paramDestination) {
      try {
        return session.createBrowser(paramDestination);
      } catch (JMSException e) {
        // An invalid destination is rethrown as the specific runtime subtype before the generic
        // conversion. Only this overload does that mapping.
        if(e instanceof InvalidDestinationException) {
          throw new InvalidDestinationRuntimeException(e.getMessage(), e.getErrorCode(), e);
        }
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    *  Create a QueueBrowser that represents the AQjmsImplQueueBrowser class
    *
    * @exception JMSRuntimeException
    * @return QueueBrowser
    */
    public QueueBrowser createBrowser(Queue paramDestination,
                                         String paramMessageSelector) {
      try {
          return session.createBrowser(paramDestination, paramMessageSelector);
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Create a BytesMessage that represents the AQjmsBytesMessage Class
    *
    * @exception JMSRuntimeException
    * @return BytesMessage
    */
    public BytesMessage createBytesMessage()  {
      try {
        return session.createBytesMessage();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * creates a JMSConsumer that can be used to receive messages from the queue
    * or topic.
    *
    * @exception JMSRuntimeException
    * @return JMSConsumer
    */
    public JMSConsumer createConsumer(Destination paramDestination) {
      try {
        // The consumer is given this context along with the session consumer it wraps.
        return new AQjmsJMSConsumer(this, session.createConsumer(paramDestination));
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Create a JMSConsumer that can be used to receive messages from the queue
    * or topic when the message passes the selector for the consumer.
    *
    * @exception JMSRuntimeException
    * @return JMSConsumer
    */
    public JMSConsumer createConsumer(Destination paramDestination,
            String paramMessageSelector)  {
      try {
      return new AQjmsJMSConsumer(this, session.createConsumer(paramDestination, paramMessageSelector));
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Create a JMSConsumer that can be used to receive messages from the queue
    * or topic when the message passes the selector for the consumer.
    *
    * @exception JMSRuntimeException
    * @return JMSConsumer
    */
    public JMSConsumer createConsumer(Destination paramDestination,
            String paramMessageSelector,
            boolean paramNoLocal) {
      try {
      AQjmsJMSConsumer jmsConsumer = new AQjmsJMSConsumer(this,
            session.createConsumer(paramDestination, paramMessageSelector, paramNoLocal));
      return jmsConsumer;
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }
  /**
    * Create a JMSContext that uses the same connection.
    *
    * @param paramSessionMode
    * @exception JMSRuntimeException
    * @return JMSContext
    */
    public JMSContext createContext(int paramSessionMode) {
    try {
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.createContext","entry");
      // A closed context may not create siblings. Error 114 is raised as an illegal state, which
      // the catch below converts.
      if (closed || connection == null) {
        AQjmsError.throwIllegalStateEx(114, null);
        return null;
      }
      // The new context shares this connection and adds one to the shared session count. The
      // connection then stays open until that context is closed as well.
      return new AQjmsJMSContext(connection, paramSessionMode);
    } catch (JMSException je) {
      AQjmsOracleDebug.traceEx(1, "AQjmsJMSContext.createContext", je);
      throw AQjmsUtil.convertToRuntimeException(je);
    }
  }

  /**
    * Create a JMSConsumer for receiving messages either directly or indirectly
    * from a subscription to a topic.
    *
    * @exception JMSRuntimeException
    * @return JMSConsumer
    */
    public JMSConsumer createDurableConsumer(Topic paramTopic,
              String paramName) {
      try {
        return new AQjmsJMSConsumer(this, session.createDurableConsumer(paramTopic, paramName));
      } catch (JMSException e){
          throw AQjmsUtil.convertToRuntimeException(e);
      }
   }

  /**
    * Create a JMSConsumer for receiving messages either directly or indirectly
    * from a subscription to a topic.
    *
    * @exception JMSRuntimeException
    * @return JMSConsumer
    */
    public JMSConsumer createDurableConsumer(Topic paramTopic, String paramName,
                                                   String paramMessageSelector,
                                                   boolean paramNoLocal) {
      try {
        AQjmsJMSConsumer jmsConsumer = new AQjmsJMSConsumer(this,
              session.createDurableConsumer(paramTopic, paramName, paramMessageSelector, paramNoLocal));
        return jmsConsumer;
      } catch (JMSException e) {
          throw AQjmsUtil.convertToRuntimeException(e);
      }
  }

  /**
    * Creates a MapMessage that represents the AQjmsMapMessage class.
    *
    * @exception JMSRuntimeException
    * @return MapMessage
    */
    public MapMessage createMapMessage() {
      try {
        return session.createMapMessage();
      } catch (JMSException e){
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a Message that represents the AQjmsMessage class.
    *
    * @exception JMSRuntimeException
    * @return Message
    */
    public Message createMessage() {
      try {
        return session.createMessage();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates an ObjectMessage that represents the AQjmsObjectMessage class.
    *
    * @exception JMSRuntimeException
    * @return ObjectMessage
    */
    public ObjectMessage createObjectMessage() {
      try {
        return session.createObjectMessage();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates an ObjectMessage that contains a Java serializable object.
    *
    * @param paramObject
    * @exception JMSRuntimeException
    * @return ObjectMessage
    */
    public ObjectMessage createObjectMessage(Serializable paramObject) {
      try {
        return session.createObjectMessage(paramObject);
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a JMSProducer backed by this context's shared internal
    * message producer.
    *
    * @exception JMSRuntimeException
    * @return JMSProducer
    */
    public JMSProducer createProducer() {
    try {
      // Every JMSProducer from this context wraps the same MessageProducer, so they share its
      // state.
      return new AQjmsJMSProducer(session, getInternalProducer(), this);
    } catch (JMSException e) {
      throw AQjmsUtil.convertToRuntimeException(e);
    }
  }

  // Lazily creates a single unidentified producer shared by all JMSProducers of this context
  private synchronized MessageProducer getInternalProducer() throws JMSException {
    if(innerProducer == null) {
      innerProducer = session.createProducer(null);
    }
    return innerProducer;
  }

  /**
    * Creates a Queue identity given a Queue name.
    *
    * @param paramQueueName
    * @exception JMSRuntimeException
    * @return Queue
    */
    public Queue createQueue(String paramQueueName) {
      try {
        return session.createQueue(paramQueueName);
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Shared non-durable subscriptions are not supported; always returns null.
    *
    * @param topic The JMS Topic
    * @param sharedSubscriptionName JMS Subscription Name
    * @return null
    */
    public JMSConsumer createSharedConsumer(Topic topic,
                  String sharedSubscriptionName) {
      // Shared non-durable consumers always yield null, so callers must check the result before
      // use.
      return null;
    }

  /**
    * Shared non-durable subscriptions are not supported; always returns null.
    *
    * @param topic The JMS Topic
    * @param sharedSubscriptionName JMS Subscription Name
    * @param messageSelector Message Selector
    * @return null
    */
    public JMSConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName,
               String messageSelector) {
      // This selector overload also always returns null.
      return null;
    }

  /**
    * Create a shared durable subscription with the specified name on the
    * specified topic or updates a shared durable subscription
    *
    * @param paramTopic The JMS Topic
    * @param paramName  JMS Subscription Name
    * @exception JMSRuntimeException
    * @return JMSConsumer
     */
    public JMSConsumer createSharedDurableConsumer(Topic paramTopic, String paramName) {
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.createSharedDurableConsumer", "entry");
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.createSharedDurableConsumer", "name : "+paramName);
      try {
        AQjmsJMSConsumer jmsConsumer =
            new AQjmsJMSConsumer(this, session.createSharedDurableConsumer(paramTopic, paramName));
        return jmsConsumer;
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
  }

  /**
    * Create a shared durable subscription with the specified name on the
    * specified topic and specified message selector, or updates a shared durable
    * subscription
    *
    * @param paramTopic           The JMS Topic
    * @param paramName            JMS Subscription Name
    * @param paramMessageSelector Message Selector
    * @exception JMSRuntimeException
    * @return JMSConsumer
     */
    public JMSConsumer createSharedDurableConsumer(Topic paramTopic, String paramName,
                  String paramMessageSelector) {
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.createSharedDurableConsumer", "entry");
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.createSharedDurableConsumer", "name : "+paramName);
      AQjmsOracleDebug.trace(5, "AQjmsJMSContext.createSharedDurableConsumer", "selector : "+paramMessageSelector);
      try {
        AQjmsJMSConsumer jmsConsumer =
            new AQjmsJMSConsumer(this, session.createSharedDurableConsumer(paramTopic, paramName, paramMessageSelector));
	return jmsConsumer;
      } catch(JMSException e){
        AQjmsOracleDebug.traceEx(5, "AQjmsJMSContext.createSharedDurableConsumer() failed ", e);
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a StreamMessage.
    *
    * @exception JMSRuntimeException
    * @return StreamMessage
     */
    public StreamMessage createStreamMessage(){
      try {
        return session.createStreamMessage();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a TemporaryQueue with a unique name.
    *
    * @exception JMSRuntimeException
    * @return TemporaryQueue
    */
    public TemporaryQueue createTemporaryQueue() {
      try {
        return session.createTemporaryQueue();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a TemporaryTopic with a unique name.
    *
    * @exception JMSRuntimeException
    * @return TemporaryTopic
    */
    public TemporaryTopic createTemporaryTopic() {
      try {
        return session.createTemporaryTopic();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a Text Message that represents the AQjmsTextMessage class
    *
    * @exception JMSRuntimeException
    * @return TextMessage
    */
    public TextMessage createTextMessage() {
      try {
        return session.createTextMessage();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Creates a Text Message that represents the AQjmsTextMessage class
    *
    * @exception JMSRuntimeException
    * @return TextMessage
    */
    public TextMessage createTextMessage(String paramText) {
      try {
        return session.createTextMessage(paramText);
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

   /**
    * Creates a Topic Identity given a Topic Name.
    *
    * @param paramTopicName
    * @exception JMSRuntimeException
    * @return Topic
    */
    public Topic createTopic(String paramTopicName) {
      try {
        return session.createTopic(paramTopicName);
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Get the autoStart attribute of a JMSContext
    *
    * @return boolean
    */
    public boolean getAutoStart() {
      return autoStart;
    }

  /**
    * Get the client of a JMSContext
    *
    * @exception JMSRuntimeException
    * @return String
    */
    public String getClientID() {
      try {
        // The client ID, exception listener and metadata all belong to the shared connection, not
        // to this context's session.
        return connection.getClientID();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Get the exception listener of a JMSContext
    *
    * @exception JMSRuntimeException
    * @return ExceptionListener
    */
    public ExceptionListener getExceptionListener() {
      try {
        return connection.getExceptionListener();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Get the metadata for a JMSContext
    *
    * @exception JMSRuntimeException
    * @return ConnectionMetaData
    */
    public ConnectionMetaData getMetaData() {
      try {
        return connection.getMetaData();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Get the session mode for a JMSContext
    *
    * @return int
    */
    public int getSessionMode() {
      return  sessionMode;
    }

  /**
    * Return a boolean value to indicate whether a session is in transaction
    *
    * @return boolean
    */
    public boolean getTransacted(){
      // If the session call fails, the stack trace is printed and false is returned, so callers
      // cannot tell a failure from a non-transacted session.
      boolean transacted = false;
      try {
        transacted = session.getTransacted();
      } catch (JMSException e) {
        e.printStackTrace();
      }
      return transacted;
    }

  /**
    * Stops message delivery in the session, marks the beggining of the database
    * recovery operations and restarts message delivery sequence
    */
    public void recover() {
      try {
        // A failure is converted to a runtime exception and rethrown.
        session.recover();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Rolls back any messages include in session's current transaction
    */
    public void rollback() {
      try {
        // A failure is converted to a runtime exception and rethrown.
        session.rollback();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Set the autoStart attribute of a JMSContext
    *
    * @param paramAutoStart
    */
    public void setAutoStart(boolean paramAutoStart) {
      autoStart = paramAutoStart;
    }

  /**
    * Set the clientId attribute of a JMSContext
    *
    * @param paramClientId
    * @exception IllegalStateRuntimeException
    * @exception JMSRuntimeException
    */
    public void setClientID(String paramClientId) {
      try {
        connection.setClientID(paramClientId);
      } catch (JMSException e) {
        // An IllegalStateException from the connection, for example when the client ID can no
        // longer be set, keeps its type as IllegalStateRuntimeException. All other failures go
        // through the generic conversion.
        if(e instanceof jakarta.jms.IllegalStateException) {
          throw new IllegalStateRuntimeException(e.getMessage(), e.getErrorCode(), e);
        }
          throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Set the ExceptionListener attribute of a JMSContext
    *
    * @param paramExceptionListener
    * @exception JMSRuntimeException
    */
    public void setExceptionListener(ExceptionListener paramExceptionListener) {
      try {
        connection.setExceptionListener(paramExceptionListener);
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Start message delivery for the JMSContext's connection
    *
    * @exception JMSRuntimeException
    */
    public void start() {
      // Start and stop act on the whole connection, so they affect every context that shares it.
      try {
        connection.start();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

  /**
    * Stop message delivery for the JMSContext's connection
    *
    * @exception JMSRuntimeException
    */
    public void stop(){
      try {
        connection.stop();
      } catch (JMSException e) {
        throw AQjmsUtil.convertToRuntimeException(e);
      }
    }

    /**
     * Unsubscribing goes through this context's session. A JMSException is converted to a runtime
     * exception like the other calls.
     */
    @Override
    public void unsubscribe(String paramName) {
     try {
       session.unsubscribe(paramName);
     } catch (JMSException e) {
         throw AQjmsUtil.convertToRuntimeException(e);
     }
    }

    /**
     * This is called once, from the constructor. A failure here surfaces as a runtime exception,
     * not as the declared JMSException.
     */
    private void createSession() {
      AQjmsOracleDebug.trace(5,"AQjmsJMSContext.checkSession", "entry");
      try {
        // The xa flag chooses between an XA session from the connection cast to XAConnection and a
        // plain session in sessionMode. On the XA path, sessionMode is not passed.
        if(xa) {
          session = ((XAConnection)connection).createXASession();
        } else {
          session = connection.createSession(sessionMode);
        }
        // The count is incremented only after a session was actually created, so a failed creation
        // leaves the count unchanged.
        sessionCount.getAndIncrement();
        connectionSessionCounts.merge(connection, 1L, Long::sum);
      } catch (JMSException je) {
        AQjmsOracleDebug.traceEx(3, "AQjmsJMSContext.checkSession", je);
        throw AQjmsUtil.convertToRuntimeException(je);
      }
      AQjmsOracleDebug.trace(5,"AQjmsJMSContext.checkSession","exit");
    }
}
