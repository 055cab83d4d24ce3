// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.outbound;

import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.workflow.Workflow;
import com.jalverex.spring.cloud.stream.binder.messaging.SolaceMessageMapper;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.DeliveryMode;
import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.PublishAckHandler;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.XMLMessageProducer;

import org.springframework.cloud.stream.binder.BinderHeaders;
import org.springframework.context.Lifecycle;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.util.StringUtils;

/**
 * Sends each message as a persistent broker message to the binding's destination, or to the
 * destination named by the scst_targetDestination header (of the same kind). The broker's publish
 * acknowledgement is handed to the PublishAcknowledgmentCallback in the header
 * solace_connector_scst_publishAcknowledgmentCallback, when there is one.
 */
public class SolaceOutboundMessageHandler implements MessageHandler, Lifecycle {

  private final JCSMPSession session;
  private final Destination destination;
  private volatile XMLMessageProducer producer;

  public SolaceOutboundMessageHandler(JCSMPSession session, Destination destination) {
    this.session = session;
    this.destination = destination;
  }

  @Override
  public void handleMessage(Message<?> message) throws MessagingException {
    XMLMessageProducer current = producer;
    if (current == null) {
      throw new MessagingException(message, "Producer to " + destination.getName() + " is stopped");
    }
    PublishAcknowledgmentCallback callback = message.getHeaders()
        .get(Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, PublishAcknowledgmentCallback.class);
    try {
      BytesXMLMessage solaceMessage = SolaceMessageMapper.toSolace(message);
      solaceMessage.setDeliveryMode(DeliveryMode.PERSISTENT);
      solaceMessage.setCorrelationKey(callback);
      current.send(solaceMessage, targetDestination(message));
    } catch (JCSMPException | RuntimeException e) {
      MessagingException failure = new MessagingException(message,
          "Failed to send to " + destination.getName(), e);
      if (callback != null) {
        callback.onPublishFailure(failure);
      }
      throw failure;
    }
  }

  private Destination targetDestination(Message<?> message) {
    String target = message.getHeaders().get(BinderHeaders.TARGET_DESTINATION, String.class);
    if (!StringUtils.hasText(target)) {
      return destination;
    }
    return destination instanceof Queue ? JCSMPFactory.onlyInstance().createQueue(target.trim())
        : JCSMPFactory.onlyInstance().createTopic(target.trim());
  }

  @Override
  public synchronized void start() {
    if (producer == null) {
      try {
        producer = session.getMessageProducer(new PublishAckHandler() {
          @Override
          public void onAck(Object correlationKey) {
            if (correlationKey instanceof PublishAcknowledgmentCallback callback) {
              callback.onPublishSuccess();
            }
          }

          @Override
          public void onNack(Object correlationKey, JCSMPException cause) {
            if (correlationKey instanceof PublishAcknowledgmentCallback callback) {
              callback.onPublishFailure(cause);
            }
          }
        });
      } catch (JCSMPException e) {
        throw new IllegalStateException("Failed to create a producer to " + destination.getName(), e);
      }
    }
  }

  @Override
  public synchronized void stop() {
    if (producer != null) {
      producer.close();
      producer = null;
    }
  }

  @Override
  public boolean isRunning() {
    return producer != null;
  }
}
