/*
 * Runs one background thread per start. Its outer loop opens a connection, a transacted session
 * and a consumer. Its inner loop receives and commits batches until stop or failure. The volatile
 * receiver field is the stop signal shared with doStop: both loops continue only while it still
 * refers to the current thread, so clearing it ends the thread without a separate flag. Converted
 * messages reach the output channel through sendMessage.
 */
package com.jalverex.spring.cloud.stream.binder.jms.inbound;

import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsConsumerProperties;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.jms.support.JmsUtils;
import org.springframework.jms.support.converter.MessagingMessageConverter;
import org.springframework.messaging.Message;
import org.springframework.util.StringUtils;

/**
 * Receives a consumer binding's queue or topic (a durable subscription when it names one) on its
 * own thread, in a transacted session: the messages received are committed in batches of at most
 * batch-max-size, once all of them were handed on, and rolled back for redelivery when handing one
 * on fails. A failing connection is reopened after the receive timeout.
 */
public class JmsInboundChannelAdapter extends MessageProducerSupport {

  private static final Logger LOGGER = LoggerFactory.getLogger(JmsInboundChannelAdapter.class);

  private final ConnectionFactory connectionFactory;
  private final String destinationName;
  private final JmsConsumerProperties properties;
  private final MessagingMessageConverter converter = new MessagingMessageConverter();
  private volatile Thread receiver;

  public JmsInboundChannelAdapter(ConnectionFactory connectionFactory, String destinationName,
      JmsConsumerProperties properties) {
    this.connectionFactory = connectionFactory;
    this.destinationName = destinationName;
    this.properties = properties;
  }

  @Override
  protected void doStart() {
    // A new thread is created on each start. It is a daemon thread, so it cannot keep the JVM
    // alive by itself.
    Thread thread = new Thread(this::receive, "jms-inbound-" + destinationName);
    thread.setDaemon(true);
    receiver = thread;
    thread.start();
  }

  @Override
  protected void doStop() {
    Thread thread = receiver;
    // The field is cleared before the interrupt, so the receiving thread sees the change and exits
    // without logging a reconnect or pausing.
    receiver = null;
    if (thread != null) {
      thread.interrupt();
      try {
        // Waits at most one receive timeout plus five seconds, e.g. 6000 ms with the default 1000
        // ms timeout. The thread may still be alive when this wait ends.
        thread.join(properties.getReceiveTimeout() + 5000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private void receive() {
    while (receiver == Thread.currentThread()) {
      Connection connection = null;
      try {
        connection = connectionFactory.createConnection();
        Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
        MessageConsumer consumer = createConsumer(session);
        connection.start();
        while (receiver == Thread.currentThread()) {
          receiveBatch(session, consumer);
        }
      } catch (JMSException | RuntimeException e) {
        // A failure that happens after stop was requested is neither logged nor followed by a
        // pause.
        if (receiver == Thread.currentThread()) {
          LOGGER.error("Receiving from JMS destination {} failed, reconnecting", destinationName, e);
          pause();
        }
      } finally {
        // Closing the connection also closes its session and consumer and rolls back any
        // uncommitted batch, so those messages are redelivered on the next connection.
        JmsUtils.closeConnection(connection);
      }
    }
  }

  private MessageConsumer createConsumer(Session session) throws JMSException {
    if (!properties.isTopic()) {
      return session.createConsumer(session.createQueue(destinationName));
    }
    Topic topic = session.createTopic(destinationName);
    return StringUtils.hasText(properties.getDurableSubscriptionName())
        ? session.createDurableSubscriber(topic, properties.getDurableSubscriptionName())
        : session.createConsumer(topic);
  }

  private void receiveBatch(Session session, MessageConsumer consumer) throws JMSException {
    // The first receive blocks for up to the timeout and the rest poll with receiveNoWait. A batch
    // therefore ends at the first empty poll or at batchMaxSize: with 3 messages waiting and size
    // 255, one batch of 3 is committed. A size of zero or less still takes one message per batch.
    jakarta.jms.Message jmsMessage = consumer.receive(properties.getReceiveTimeout());
    int received = 0;
    try {
      while (jmsMessage != null) {
        sendMessage((Message<?>) converter.fromMessage(jmsMessage));
        if (++received >= properties.getBatchMaxSize()) {
          break;
        }
        jmsMessage = consumer.receiveNoWait();
      }
    } catch (RuntimeException e) {
      LOGGER.error("Handing on a message of JMS destination {} failed, rolling back", destinationName, e);
      session.rollback();
      return;
    }
    if (received > 0) {
      session.commit();
    }
  }

  private void pause() {
    try {
      Thread.sleep(properties.getReceiveTimeout());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
