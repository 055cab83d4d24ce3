package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * A consumer binding on the broker binder, which each connector's consumer schema extends.
 */
public interface SolaceBindingConsumerBaseSchema {
}
