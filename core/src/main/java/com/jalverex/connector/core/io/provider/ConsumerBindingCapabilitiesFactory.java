package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.ConsumerProperties;

/**
 * Describes the consumer bindings of one binder type; used by the workflow of each consumer
 * binding whose binder has this type.
 */
public interface ConsumerBindingCapabilitiesFactory {

  /**
   * Compared with each consumer binding's binder type to choose this factory.
   */
  String getBinderType();

  ConsumerBindingCapabilities create(ConsumerProperties consumerProperties);
}
