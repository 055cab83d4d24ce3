package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * Batch publishing settings of a producer binding on the broker binder.
 */
public interface SolaceBindingProducerBatchExtensionSchema {
}
