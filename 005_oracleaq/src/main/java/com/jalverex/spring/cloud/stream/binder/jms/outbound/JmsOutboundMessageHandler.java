/*
 * Shares one lazily opened connection, session and producer across all calls. handleMessage and
 * stop are synchronized, so one never closes these while the other uses them. Each call opens them
 * if needed, converts, sends, commits when transacted, and reports to the acknowledgment callback
 * taken from the message header. On failure all three are discarded so the next call reconnects,
 * and the failure is both reported and thrown.
 */
package com.jalverex.spring.cloud.stream.binder.jms.outbound;

import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.workflow.Workflow;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsProducerProperties;

import jakarta.jms.CompletionListener;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import org.springframework.context.Lifecycle;
import org.springframework.jms.support.JmsUtils;
import org.springframework.jms.support.converter.MessagingMessageConverter;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessageHandlingException;

/**
 * Sends each message of a producer binding to its queue or topic, over one connection and session
 * opened by the first send (again after a failure). A transacted session commits each send. Sends are
 * synchronous unless publish-async is set: then the send returns at once and its outcome goes to the
 * message's publish acknowledgment callback, when it has one.
 */
public class JmsOutboundMessageHandler implements MessageHandler, Lifecycle {

  private final ConnectionFactory connectionFactory;
  private final String destinationName;
  private final String bindingName;
  private final JmsProducerProperties properties;
  private final MessagingMessageConverter converter = new MessagingMessageConverter();
  /**
   * Changed only through setPublishAsync and read on each send, so a change takes effect from the
   * next message.
   */
  private volatile boolean publishAsync;
  private volatile boolean running;
  /**
   * These are null until the first send and again after close. The producer is set last, so a
   * non-null producer means all three are open.
   */
  private Connection connection;
  private Session session;
  private MessageProducer producer;

  public JmsOutboundMessageHandler(ConnectionFactory connectionFactory, String destinationName,
      String bindingName, JmsProducerProperties properties) {
    this.connectionFactory = connectionFactory;
    this.destinationName = destinationName;
    this.bindingName = bindingName;
    this.properties = properties;
  }

  public String getBindingName() {
    return bindingName;
  }

  public void setPublishAsync(boolean publishAsync) {
    this.publishAsync = publishAsync;
  }

  @Override
  public synchronized void handleMessage(Message<?> message) {
    PublishAcknowledgmentCallback callback = message.getHeaders()
        .get(Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, PublishAcknowledgmentCallback.class);
    try {
      open();
      jakarta.jms.Message jmsMessage = converter.toMessage(message, session);
      if (publishAsync) {
        // For an asynchronous send, the Completion listener reports the outcome instead of this
        // method. The callback it holds may be null.
        producer.send(jmsMessage, new Completion(callback));
      } else {
        producer.send(jmsMessage);
      }
      // A transacted session commits each message right after its send, so a transaction never
      // holds more than one message.
      if (session.getTransacted()) {
        session.commit();
      }
      if (!publishAsync && callback != null) {
        callback.onPublishSuccess();
      }
    } catch (JMSException | RuntimeException e) {
      // Drops the possibly broken connection, so the next message goes through open() again. An
      // uncommitted transacted send is discarded along with the session.
      close();
      MessageHandlingException failure = new MessageHandlingException(message,
          "Failed to send to JMS destination " + destinationName,
          e instanceof JMSException jmsException ? JmsUtils.convertJmsAccessException(jmsException) : e);
      if (callback != null) {
        callback.onPublishFailure(failure);
      }
      throw failure;
    }
  }

  private void open() throws JMSException {
    // If creating the session or producer throws, the producer stays null and handleMessage's
    // catch closes the half-opened connection.
    if (producer != null) {
      return;
    }
    connection = connectionFactory.createConnection();
    session = connection.createSession(properties.isTransacted(),
        properties.isTransacted() ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE);
    Destination destination = properties.isTopic() ? session.createTopic(destinationName)
        : session.createQueue(destinationName);
    producer = session.createProducer(destination);
  }

  private void close() {
    JmsUtils.closeConnection(connection);
    connection = null;
    session = null;
    producer = null;
  }

  @Override
  public void start() {
    // Only sets the flag; the connection is opened by the first message, not here.
    running = true;
  }

  @Override
  public synchronized void stop() {
    running = false;
    close();
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  /**
   * Passes the outcome of an asynchronous send to the message's callback.
   */
  private record Completion(PublishAcknowledgmentCallback callback) implements CompletionListener {

    @Override
    public void onCompletion(jakarta.jms.Message message) {
      if (callback != null) {
        callback.onPublishSuccess();
      }
    }

    @Override
    public void onException(jakarta.jms.Message message, Exception exception) {
      if (callback != null) {
        callback.onPublishFailure(exception);
      }
    }
  }
}
