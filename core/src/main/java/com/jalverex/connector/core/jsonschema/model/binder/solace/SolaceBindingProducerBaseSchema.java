package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * A producer binding on the broker binder: the destination's type and name.
 */
public interface SolaceBindingProducerBaseSchema {

  /**
   * Read together with getDestination(): the type qualifies the name.
   */
  String getDestinationType();

  String getDestination();
}
