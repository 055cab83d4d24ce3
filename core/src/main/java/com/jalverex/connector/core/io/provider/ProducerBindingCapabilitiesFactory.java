package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.ProducerProperties;

/**
 * Describes the producer bindings of one binder type; used by the workflow of each producer
 * binding whose binder has this type.
 */
public interface ProducerBindingCapabilitiesFactory {

  /**
   * Compared with each producer binding's binder type to choose this factory.
   */
  String getBinderType();

  ProducerBindingCapabilities create(ProducerProperties producerProperties);
}
