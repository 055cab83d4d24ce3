// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.inbound;

import com.jalverex.spring.cloud.stream.binder.messaging.SolaceMessageMapper;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.FlowReceiver;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.XMLMessage.Outcome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.IntegrationMessageHeaderAccessor;
import org.springframework.integration.acks.AcknowledgmentCallback.Status;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.messaging.support.MessageBuilder;

/**
 * Receives a queue on a client-ack flow and sends each message to the binding's channel with an
 * acknowledgmentCallback header. Unless the receiver took over the acknowledgement
 * (noAutoAck), the message is accepted when the send returns and requeued when it throws.
 */
public class SolaceInboundChannelAdapter extends MessageProducerSupport {

  private static final Logger LOGGER = LoggerFactory.getLogger(SolaceInboundChannelAdapter.class);

  private final JCSMPSession session;
  private final Queue queue;
  private volatile FlowReceiver flow;
  private volatile Thread receiver;

  public SolaceInboundChannelAdapter(JCSMPSession session, Queue queue) {
    this.session = session;
    this.queue = queue;
  }

  @Override
  protected void doStart() {
    try {
      ConsumerFlowProperties flowProperties = new ConsumerFlowProperties();
      flowProperties.setEndpoint(queue);
      flowProperties.setAckMode("client_ack");
      flowProperties.addRequiredSettlementOutcomes(Outcome.ACCEPTED, Outcome.FAILED, Outcome.REJECTED);
      flow = session.createFlow(null, flowProperties);
      flow.start();
    } catch (JCSMPException e) {
      throw new IllegalStateException("Failed to receive from queue " + queue.getName(), e);
    }
    receiver = new Thread(this::receive, "solace-consumer-" + queue.getName());
    receiver.setDaemon(true);
    receiver.start();
  }

  @Override
  protected void doStop() {
    Thread thread = receiver;
    receiver = null;
    if (thread != null) {
      thread.interrupt();
    }
    if (flow != null) {
      flow.close();
    }
  }

  private void receive() {
    while (receiver == Thread.currentThread()) {
      BytesXMLMessage message;
      try {
        message = flow.receive(200);
      } catch (JCSMPException e) {
        if (receiver == Thread.currentThread()) {
          LOGGER.warn("Receiving from queue {} failed", queue.getName(), e);
        }
        continue;
      }
      if (message != null) {
        deliver(message);
      }
    }
  }

  private void deliver(BytesXMLMessage message) {
    SolaceAcknowledgmentCallback callback = new SolaceAcknowledgmentCallback(message);
    MessageBuilder<?> builder;
    try {
      builder = SolaceMessageMapper.toSpring(message);
    } catch (RuntimeException e) {
      LOGGER.warn("Message {} from queue {} cannot be mapped; rejecting", message.getMessageId(),
          queue.getName(), e);
      callback.acknowledge(Status.REJECT);
      return;
    }
    try {
      sendMessage(builder
          .setHeader(IntegrationMessageHeaderAccessor.ACKNOWLEDGMENT_CALLBACK, callback)
          .build());
      if (callback.isAutoAck()) {
        callback.acknowledge(Status.ACCEPT);
      }
    } catch (RuntimeException e) {
      LOGGER.warn("Message {} from queue {} failed; requeueing", message.getMessageId(),
          queue.getName(), e);
      callback.acknowledge(Status.REQUEUE);
    }
  }
}
