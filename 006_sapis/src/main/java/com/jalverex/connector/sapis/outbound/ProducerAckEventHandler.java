package com.jalverex.connector.sapis.outbound;

import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.PublishAckHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Completes the {@link PubAckCallbackHolder} a guaranteed message carried as correlation key: with null on
 * the broker's acknowledgement, with the exception on a negative one.
 */
public class ProducerAckEventHandler implements PublishAckHandler {
  private static final Logger LOG = LoggerFactory.getLogger(ProducerAckEventHandler.class);

  @Override
  public void onAck(Object correlationKey) {
    // Null keys and keys of any other type are ignored.
    if (correlationKey instanceof PubAckCallbackHolder) {
      ((PubAckCallbackHolder) correlationKey).getFuture().complete(null);
    }
  }

  @Override
  public void onNack(Object correlationKey, JCSMPException cause) {
    // Logged whatever the correlation key is.
    LOG.warn("Negative publish acknowledgement received: {}", cause.getMessage());
    if (correlationKey instanceof PubAckCallbackHolder) {
      ((PubAckCallbackHolder) correlationKey).getFuture().complete(cause);
    }
  }
}
