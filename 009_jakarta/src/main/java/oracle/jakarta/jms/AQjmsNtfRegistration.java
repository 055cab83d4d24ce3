/*
 * Bridges a JMS consumer's MessageListener to a JDBC-level AQ notification registration.
 * registerJdbcNotification builds the registration name and options and registers them through the
 * session. It then attaches the inner notification listener and a consumer exception listener, and
 * starts delivery when the connection is already started. Each notification is turned into an
 * AQjmsMessage and handed to the MessageListener under the session lock; in AUTO or DUPS_OK mode
 * it is then acknowledged with COMMIT or ROLLBACK, followed by a session commit or rollback. The
 * notification callback and the synchronized methods lock the same instance, and lastMessageID
 * carries the delivered message id from delivery to acknowledgement.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MessageListener;
import jakarta.jms.Session;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.jdbc.internal.JMSNotificationEvent;
import oracle.jdbc.internal.JMSNotificationListener;
import oracle.jdbc.internal.JMSNotificationRegistration;
import oracle.jdbc.internal.OracleConnection;
import oracle.jdbc.util.RepConversion;

class AQjmsNtfRegistration extends AQjmsObject
{
  private AQjmsSession session = null;

  private AQjmsConsumer consumer;

  private MessageListener msgListener;

  private JMSNotificationRegistration registration;

  private AQjmsNotificationListener aqjmsListener;

  private AQjmsConsumerExceptionListener consumerExcpListener;

  /**
   * Id of the last message handed to the listener that has not been acknowledged yet; set just
   * before onMessage and cleared only after a successful ack.
   */
  private byte[] lastMessageID;

  /**
   * Read once in the constructor from the session; onJMSNotification uses this copy to decide
   * whether to acknowledge automatically, so later changes on the session are not seen here.
   */
  int mode = -1;

  AQjmsNtfRegistration(AQjmsConsumer c, AQjmsSession sess,
    MessageListener l) throws JMSException
  {
    super("AQjmsNtfRegistration",c);
    consumer = c;
    session = sess;
    msgListener = l;
    // Created here but attached to a JDBC registration only by registerJdbcNotification.
    aqjmsListener = new AQjmsNotificationListener();
    mode = session.getAcknowledgeMode();
  }

  synchronized void registerJdbcNotification() throws JMSException
  {
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.registerJdbcNotification",
      "entry");
    // get the name of the queue or topic for which the app has requested
    // notification on.
    AQjmsDestination dest    = consumer.cons_dest;
    String destName = dest.getCompleteName();
    String name= null;
    // A topic registration is keyed by destination and consumer name joined with a colon, e.g.
    // topic "T" with consumer "SUB1" gives "T:SUB1"; a queue uses its complete name alone.
    if (dest.isTopic())
      name = destName + ":" + consumer.cons_name;
    else
      name = destName;
    String names[] = new String[1];
    names[0] = name;

    // Keyed by registration name, plus an optional "NOTIFICATION" entry for settings not tied to
    // one registration.
    Map<String, Properties> opts = new HashMap<String, Properties>();

    Properties opt = new Properties();
    // Every registration is requested with these four flags, each passed as the string "true".
    opt.setProperty("NTF_AQ_PAYLOAD", "true");

    opt.setProperty("NTF_QOS_SECURE", "true");

    opt.setProperty("NTF_ASYNC_DEQ", "true");

    opt.setProperty("NTF_QOS_TX_ACK", "true");

    try
    {
      // When the system property is unset, no "NOTIFICATION" entry is added; any exception while
      // reading it is ignored and registration goes on without that limit.
      String maxConnStr = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.max_ntf_connections");
      if (maxConnStr != null)
      {
        Properties ntfProp = new Properties();
        ntfProp.setProperty("MAX_NTF_CONNECTIONS", maxConnStr);
        opts.put("NOTIFICATION", ntfProp);
      }
    }
    catch (Exception e)
    {

    }

    opts.put(name, opt);

    Map<String, JMSNotificationRegistration> regs = null;

    try
    {
      AQjmsOracleDebug.trace(5,
        "AQjmsNtfRegistration.registerJdbcNotification",
        "before session.registerJMSNotification, name: " +names[0]);
      // Only a queue consumer with a selector passes a rule; topic consumers always pass null.
      String selectorRule = null;
      if (consumer.cons_dest.isTopic() == false &&
        consumer.getAQjmsSelector() != null)
      {
        selectorRule = consumer.getAQjmsSelector().getRule();
      }
      AQjmsOracleDebug.trace(5,
        "AQjmsNtfRegistration.registerJdbcNotification",
        "selectorRule: " + selectorRule);

      regs = session.registerJMSNotification(names, opts, selectorRule);

      // Looked up with the same name that keyed the options, so the map entry and this field refer
      // to one registration.
      registration = regs.get(name);
      AQjmsOracleDebug.trace(5,
        "AQjmsNtfRegistration.registerJdbcNotification",
        "after session.registerJMSNotification, registration: "
        + registration);


      registration.addListener(aqjmsListener);

      AQjmsOracleDebug.trace(5,
        "AQjmsNtfRegistration.registerJdbcNotification",
        "listener added for the registration: " + registration);

      // Now add the ConsumerExceptionListener to registration object and
      // then add this listener to the session's list of consumer exception
      // listeners
      consumerExcpListener = new AQjmsConsumerExceptionListener(this,
        session);
      registration.setConsumerExceptionListener(consumerExcpListener);
      // The same exception listener is set on the registration, where onJMSNotification checks it
      // before each delivery, and is also added to the session's list.
      session.addConsumerExcpLsnr(consumerExcpListener);

      // When the connection is not started, nothing is started here; registration and listeners
      // stay attached without delivery being started.
      if (isStarted())
      {
        session.startJMSNotification(registration);

        AQjmsOracleDebug.trace(5,
          "AQjmsNtfRegistration.registerJdbcNotification",
          "state of the registration " + registration.getState());
      }
      else
      {
        AQjmsOracleDebug.trace(5,
          "AQjmsNtfRegistration.registerJdbcNotification",
          "connection is not yet started, starting the JMS Notification "
            + "is deferred to the start of the Connection");
      }
    }
    catch (SQLException sqlEx)
    {
      // The SQLException is wrapped as a JMSException; if it came after the lookup, registration
      // and its listeners are already set.
      AQjmsError.throwEx("Failed to register notification", sqlEx);
    }
  }

  /**
   * Does nothing when registerJdbcNotification has not yet created the exception listener.
   */
  void disableConsumerExceptionListener()
  {
    if (consumerExcpListener == null) return;
    consumerExcpListener.disable();
  }

  /**
   * registration is cleared only when the session call succeeds, which makes onJMSNotification
   * drop any later notification; on failure the field keeps its value.
   */
  private void unregisterJdbcNotification() throws JMSException
  {
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.unregisterJdbcNotification",
      "entry");

    AQjmsOracleDebug.trace(5,
      "AQjmsNtfRegistration.unregisterJdbcNotification",
      "registration: " + registration);

    try
    {
      session.unregisterJMSNotification(registration);
      AQjmsOracleDebug.trace(5,
        "AQjmsNtfRegistration.unregisterJdbcNotification",
        "session.unregisterJMSNotification is done for registration: "
          + registration);
      registration = null;
    }
    catch (SQLException sqlEx)
    {
      AQjmsError.throwEx("Failed to unregister notification", sqlEx);
    }
  }

  /**
   * A non-null listener just replaces the old one and the registration stays; null closes this
   * object.
   */
  synchronized void setMessageListener(MessageListener l) throws JMSException
  {
    msgListener = l;
    if (msgListener == null)
      close();
  }

  synchronized MessageListener getMessageListener()
  {
    return msgListener;
  }

  /**
   * These two accessors are not synchronized, unlike the listener accessors.
   */
  byte[] getLastMessageId()
  {
    return lastMessageID;
  }

  void setLastMessageId(byte[] _messageID)
  {
    lastMessageID = _messageID;
  }

  JMSNotificationRegistration getJDBCRegistration()
  {
    return registration;
  }


  /**
   * The listener is cleared before unregistering, so if unregistering fails, notifications still
   * arriving are dropped at the null listener check. Being synchronized, this cannot run while a
   * notification is being processed.
   */
  protected synchronized void localClose() throws JMSException
  {
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.localClose",
      "entry");
    msgListener = null;
    unregisterJdbcNotification();
  }

  /**
   * The hint is COMMIT after a successful onMessage and ROLLBACK after a failed one. With no
   * registration or no pending id, it returns without contacting the session. The id is cleared
   * only after the ack succeeds, so a failed ack leaves it pending.
   */
  private void ackLastJMSNotification(
    JMSNotificationRegistration.Directive hint) throws JMSException
  {
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.ackLastJMSNotification",
      "entry registration=" + registration + " lastMessageID=" +
      (lastMessageID == null ? "null" :
      RepConversion.bArray2String(lastMessageID)));

    if (registration == null || lastMessageID == null)
    {
      AQjmsOracleDebug.trace(4,
        "AQjmsNtfRegistration.ackLastJMSNotification",
        "no registration or last message id is null, nothing "
          +"needs to be done");
      return;
    }

    try
    {
      session.ackJMSNotification(registration, lastMessageID, hint);
      AQjmsOracleDebug.trace(4,
        "AQjmsNtfRegistration.ackLastJMSNotification",
        "after called session.ackJMSNotification");
      lastMessageID = null;
    }
    catch (SQLException sqlEx)
    {
      AQjmsError.throwEx("failed to ack last notified message", sqlEx);
    }
  }

  /**
   * Unlike registerJdbcNotification, starts delivery through the OracleConnection rather than the
   * session, for a registration already created.
   */
  protected void startJMSNotification() throws JMSException
  {
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.startJMSNotification",
      "entry");
    try
    {
      OracleConnection conn =
        (OracleConnection)(session.getDBConnection());
      conn.startJMSNotification(registration);
      AQjmsOracleDebug.trace(5,
        "AQjmsNtfRegistration.startJMSNotification",
        "state of the registration " + registration.getState());
    }
    catch (SQLException sqlException)
    {
      AQjmsError.throwEx("failed to start the JMS Notification", sqlException);
    }
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.startJMSNotification",
      "exit");
  }

  /**
   * Only stops delivery through the connection; the registration and its listeners stay attached.
   */
  protected void stopJMSNotification() throws JMSException
  {
    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.stopJMSNotification",
      "entry");
    try
    {
      OracleConnection conn =
        (OracleConnection)(session.getDBConnection());
      conn.stopJMSNotification(registration);
    }
    catch (SQLException sqlException)
    {
      AQjmsError.throwEx("failed to stop the JMS Notification", sqlException);
    }

    AQjmsOracleDebug.trace(4,
      "AQjmsNtfRegistration.stopJMSNotification",
      "exit");
  }

  /**
   * Compares the state's string form with "DISABLED" ignoring case; any other state gives false.
   * registration must be non-null here.
   */
  protected boolean isRegistrationDisabled()
    throws JMSException
  {
    AQjmsOracleDebug.trace(5,
      "AQjmsNtfRegistration.isRegistrationDisabled",
      "state of the registration " + registration.getState());

    if ("DISABLED".equalsIgnoreCase(registration.getState().toString()))
    {
      return true;
    }
    else
      return false;
  }

  /**
   * Receives each notification from the JDBC layer and runs the whole delivery: build message,
   * call onMessage, acknowledge.
   */
  private class AQjmsNotificationListener implements JMSNotificationListener
  {
    public void onJMSNotification(JMSNotificationEvent event)
    {
      AQjmsOracleDebug.trace(4,
        "AQjmsNotificationListener.onJMSNotification",
        "entry registration" + registration);

      // the notification may arrive after the consumer has been closed;
      // such a message is not processed any more
      if (isClosed())
        return;

      // Holding the outer instance's monitor serializes delivery with register, unregister,
      // setMessageListener and localClose, so a close cannot interleave with a message being
      // processed.
      synchronized(AQjmsNtfRegistration.this)
      {
        // the notification may arrive after unregisterJdbcNotification
        // has been called; such a message is not processed any more
        if (registration == null)
        {
          AQjmsOracleDebug.trace(4,
            "AQjmsNotificationListener.onJMSNotification",
            "Received messaged after unregistration");
          return;
        }

        // Declared outside the try so that the delivery and acknowledgement steps below can use
        // them.
        byte[] msgId = null;
        AQjmsMessage message = null;
        AQjmsConsumerExceptionListener cel = null;

        // Any failure while building the message becomes a RuntimeException thrown to the caller;
        // onMessage is not called and nothing is acknowledged.
        try
        {
          // skip the message if the consumer exception listener
          // has been disabled
          cel = (AQjmsConsumerExceptionListener)
            registration.getConsumerExceptionListener();
          if (cel != null)
          {
            // Check whether this listener is enabled
            if (cel.isActive() == false)
            {
              // An inactive exception listener means the message is skipped: no delivery, no ack,
              // and lastMessageID unchanged.
              return;
            }
          }
          msgId = event.getMessageId();
          byte[] payload = event.getPayload();
          JMSMessageProperties jmsMsgProps = event.getJMSMessageProperties();
          AQMessageProperties aqMsgProps = event.getMessageProperties();

          String headerProperties = jmsMsgProps.getHeaderProperties();
          String userProperties = jmsMsgProps.getUserProperties();

          JMSMessageProperties.JMSMessageType msgType =
            jmsMsgProps.getJMSMessageType();
          int type = msgType.getCode();
          int priority = aqMsgProps.getPriority();
          int expiration = aqMsgProps.getExpiration();
          String corrId = aqMsgProps.getCorrelation();

          AQjmsOracleDebug.trace(5,
            "AQjmsNotificationListener.onJMSNotification",
            "msg_id: "+RepConversion.bArray2String(msgId)+
            " type: " + type +
            " corrid: " + corrId +
            " priority: " + priority +
            " headerProperties: " + headerProperties +
            " userProperties: " + userProperties);

          // convert from AQMessage to jms message
          message = AQjmsConsumer.convertToAQjmsMessages(session, type,
            payload, headerProperties,
            userProperties, msgId, priority,
            corrId, expiration);
          // Now set the additional properties.
          Timestamp timestampEnqTime = aqMsgProps.getEnqueueTime();
          // Enqueue time is stored as milliseconds since the epoch.
          long enqTime = timestampEnqTime.getTime();
          message.setEnqueueTime(enqTime);
          message.setMessageState(aqMsgProps.getState().getCode());
          int msgDelay = aqMsgProps.getDelay();
          message.setDelay(msgDelay);

          // set the JMSExpiration in seconds
          int expTime = aqMsgProps.getExpiration();

          // Holds seconds for now; converted to an absolute time in milliseconds further down.
          message.setJMSExpiration(expTime);

          int attempts = aqMsgProps.getDequeueAttemptsCount();
          message.setAttempts(attempts);
          // A dequeue attempt count above zero marks redelivery, e.g. a first delivery with 0
          // attempts is not redelivered.
          if (attempts > 0)
            message.setJMSRedelivered(true);
          else
            message.setJMSRedelivered(false);
          String exceptionQueue = aqMsgProps.getExceptionQueue();
          message.setExceptionQueue(exceptionQueue);
          AQAgent jdbcAQAgent = aqMsgProps.getSender();
          // the sender is only set when the agent has a non-empty name
          if (jdbcAQAgent != null && jdbcAQAgent.getName() != null &&
            !jdbcAQAgent.getName().equals(""))
          {
            AQjmsAgent sender = new AQjmsAgent(jdbcAQAgent.getName(),
              jdbcAQAgent.getAddress(), jdbcAQAgent.getProtocol());
            message.setSenderID(sender);
          }

          message.setOriginalMessageId(aqMsgProps.getPreviousQueueMessageId());
          // A non-positive expiration becomes 0, which JMS treats as never expiring. Otherwise
          // seconds are turned into an absolute time, e.g. 60 seconds with JMSTimestamp 1,000,000
          // gives 60 * 1000 + 1,000,000 = 1,060,000 ms.
          if (message.getJMSExpiration() <= 0)
            message.setJMSExpiration(0);
          else
          {
            // Message expiration is specified in seconds.
            // Message.JMSExpiration measures in milliseconds.
            message.setJMSExpiration(
              (message.getJMSExpiration() * 1000) +
              message.getJMSTimestamp());
          }
          long recvTime = System.currentTimeMillis();
          // Now set the receive time into message
          message.setReceiveTime(recvTime);
          // Properties become read-only, as on a received JMS message.
          message.setPropReadOnly(true);
          message.setJMSDestination(consumer.cons_dest);
        }
        catch (Exception exp)
        {
          AQjmsOracleDebug.traceEx(3,
            "AQjmsNotificationListener.onJMSNotification: Got "
              + "Exception when fetching message from JMSNotificationEvent "
              + event, exp);
          throw new RuntimeException(exp);
        }

        // declare the exception thrown by onMessage
        Exception oe = null;

        try
        {
          // Checked again after the message is built; returning here skips the ack and leaves the
          // session unlocked.
          if (isClosed() || msgListener == null) {
            AQjmsOracleDebug.trace(3,
              "AQjmsNotificationListener.onJMSNotification",
              "consumer is closed or listener is set to null");
            return;
          }

          // set before onMessage is invoked, since for CLIENT_ACKNOWLEDGE
          // AQjmsConsumer.acknowledge() gets called from within onMessage
          lastMessageID = msgId;

          try
          {
            // The session needs to be locked before calling onMessage method
            session.lock(
              "AQjmsNotificationListener.onJMSNotification", -1);
            AQjmsOracleDebug.trace(3,
              "AQjmsNotificationListener.onJMSNotification",
              "locked the session");
          }
          catch (jakarta.jms.IllegalStateException ise)
          {
            AQjmsOracleDebug.traceEx(3,
              "AQjmsNotificationListener.onJMSNotification: "
                + "Got IllegalStateException when try to lock session",
              ise);
            return;
          }

          session.startListener();
          AQjmsOracleDebug.trace(3,
            "AQjmsNotificationListener.onJMSNotification",
            "before calling onMessage method");
          // Any Throwable from onMessage, Errors included, is captured into oe instead of
          // propagating, and decides between COMMIT and ROLLBACK below.
          msgListener.onMessage(message);
          AQjmsOracleDebug.trace(3,
            "AQjmsNotificationListener.onJMSNotification",
            "after calling onMessage method");
        }
        catch (Throwable t)
        {
          oe = new AQjmsException("Error in onMessage Method", t);
          AQjmsOracleDebug.traceEx(3,
            "AQjmsNotificationListener.onJMSNotification: "
              +"error in onMessage of MessageListener class", oe);
        }
        finally
        {
          session.stopListener();
        }

        try
        {
          AQjmsOracleDebug.trace(3,
            "AQjmsNotificationListener.onJMSNotification",
            "session.getAcknowledgeMode: " + mode);

          // Only AUTO and DUPS_OK acknowledge here; in any other mode nothing is acked and
          // lastMessageID stays set.
          if (mode == Session.AUTO_ACKNOWLEDGE ||
              mode == Session.DUPS_OK_ACKNOWLEDGE) {
            if (oe == null) {
              // declare the transaction successful
              ackLastJMSNotification(
                JMSNotificationRegistration.Directive.COMMIT);
              // The notification ack comes first; if it throws, the session commit is skipped and
              // the error handling below runs.
              session.commitNoCheck();
              AQjmsOracleDebug.trace(3,
                "AQjmsNotificationListener.onJMSNotification",
                "acknowledged the message just received");
            }
            // onMessage did not return successfully
            else {
              ackLastJMSNotification(
                JMSNotificationRegistration.Directive.ROLLBACK);
              // Failure path: the ack uses ROLLBACK, then the session is rolled back without
              // further checks.
              session.forceRollback();
              AQjmsOracleDebug.trace(3,
                "AQjmsNotificationListener.onJMSNotification",
                "recovered the message just received");
            }
          }
        }
        // consumer closed (24035) and destination closed (24010) errors are
        // reported to the consumer exception listener
        catch (JMSException jmsExp)
        {
          // The error is rethrown unless a consumer exception listener exists and the linked
          // SQLException carries one of the two handled codes. errcode stays 0 when the linked
          // exception is not an SQLException, which always rethrows. E.g. code CONSUMER_CLOSE_ERR
          // with a listener present raises the consumer-closed exception and the callback returns
          // normally. A failure while raising also rethrows.
          boolean throwError = false;
          try
          {
            AQjmsOracleDebug.traceEx(3,
              "AQjmsNotificationListener.onJMSNotification: "
                + "error in acknowledgement or recovery after onMessage",
              jmsExp);
            int errcode = 0;
            Exception linkedExcp = jmsExp.getLinkedException();
            if (linkedExcp instanceof SQLException)
            {
              SQLException sqlExp = (SQLException)linkedExcp;
              errcode = sqlExp.getErrorCode();
            }
            if ((cel != null) && (errcode == AQjmsConstants.CONSUMER_CLOSE_ERR))
            {
              cel.raiseConsumerClosedException(session, linkedExcp.getMessage());
            }
            else if ((cel != null) && (errcode == AQjmsConstants.DEST_CLOSE_ERR))
            {
              cel.raiseDestinationClosedException(session, linkedExcp.getMessage());
            }
            else
            {
              throwError = true;
            }
          }
          catch (Exception excp)
          {
            throwError = true;
          }

          if (throwError)
          {
            throw new RuntimeException(jmsExp);
          }
        }
        catch (Exception exp)
        {
          AQjmsOracleDebug.traceEx(3,
            "AQjmsNotificationListener.onJMSNotification: "
              +"error in acknowledgement or recovery after onMessage",
            exp);
          throw new RuntimeException(exp);
        }
        finally
        {
          // Runs for every path that got past the lock, including ack failures, so the session
          // never stays locked after a delivered message.
          session.unlock("AQjmsNotificationListener.onJMSNotification");
          AQjmsOracleDebug.trace(3,
            "AQjmsNotificationListener.onJMSNotification",
            "unlocked the session");
        }


      }
    }
  }
}
