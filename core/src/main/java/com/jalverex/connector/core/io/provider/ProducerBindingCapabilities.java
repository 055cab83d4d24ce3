package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.Binder;

/**
 * What a producer binding supports; the acknowledgment mode tells the workflow when a publish is
 * done, and the payload policy which payload types the binding accepts.
 */
public interface ProducerBindingCapabilities {

  String getBindingName();

  ProducerAckMode getAcknowledgmentMode();

  default String getErrorsBaseName(String destination, Binder<?, ?, ?> binder) {
    // Destination "orders" gives "orders.errors"; unlike a consumer, a producer has no group in
    // the name.
    return "%s.errors".formatted(destination);
  }

  default PayloadDataTypePolicy payloadDataTypePolicy() {
    // By default every payload is kept and none is narrowed.
    return PayloadDataTypePolicy.keepAll();
  }

  enum ProducerAckMode {
    /**
     * The publish is done when the send returns.
     */
    SYNC,
    /**
     * The publish is done when the binder calls the PublishAcknowledgmentCallback found in the
     * header solace_connector_scst_publishAcknowledgmentCallback.
     */
    ASYNC_BY_CALLBACK_HEADER
  }
}
