// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.inbound;

import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.XMLMessage.Outcome;

import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.messaging.MessagingException;

/**
 * Settles one received message: ACCEPT removes it from its queue, REQUEUE gives it back for
 * redelivery, REJECT drops it.
 */
public class SolaceAcknowledgmentCallback implements AcknowledgmentCallback {

  private final BytesXMLMessage message;
  private volatile boolean autoAck = true;
  private volatile boolean acknowledged;

  public SolaceAcknowledgmentCallback(BytesXMLMessage message) {
    this.message = message;
  }

  @Override
  public synchronized void acknowledge(Status status) {
    if (acknowledged) {
      return;
    }
    try {
      switch (status) {
        case ACCEPT -> message.settle(Outcome.ACCEPTED);
        case REQUEUE -> message.settle(Outcome.FAILED);
        case REJECT -> message.settle(Outcome.REJECTED);
      }
      acknowledged = true;
    } catch (JCSMPException e) {
      throw new MessagingException("Failed to settle message " + message.getMessageId(), e);
    }
  }

  @Override
  public boolean isAcknowledged() {
    return acknowledged;
  }

  @Override
  public void noAutoAck() {
    autoAck = false;
  }

  @Override
  public boolean isAutoAck() {
    return autoAck;
  }
}
