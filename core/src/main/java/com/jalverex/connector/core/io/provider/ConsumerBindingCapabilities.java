package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.Binder;

/**
 * What a consumer binding supports; the acknowledgment mode decides how the workflow settles each
 * consumed message.
 */
public interface ConsumerBindingCapabilities {

  String getBindingName();

  /**
   * Decides whether the binder or the workflow settles each consumed message.
   */
  ConsumerAckMode getAcknowledgmentMode();

  /**
   * The base name of the binding's error channel, as Spring Cloud Stream names it by default.
   */
  default String getErrorsBaseName(String destination, String group, Binder<?, ?, ?> binder) {
    // With destination "orders" and group "g1" this gives "orders.g1.errors"; the binder is
    // ignored here but available to overrides.
    return "%s.%s.errors".formatted(destination, group);
  }

  enum ConsumerAckMode {
    /**
     * The binder settles the message when the workflow returns (or throws).
     */
    AUTO_ACK,
    /**
     * The workflow settles the message itself through its acknowledgmentCallback header.
     */
    CLIENT_ACK_BY_CALLBACK_HEADER
  }
}
