/*
 * Root configuration schema for Solace producer bindings; it reuses the shared producer base
 * schema and orders destinationType before destination in JSON.
 */
package com.jalverex.connector.gcppubsub.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBaseSchema;

@RootConfigSchema
@JsonPropertyOrder({"destinationType", "destination"})
public interface SolaceBindingProducerSchema extends SolaceBindingProducerBaseSchema {
}
