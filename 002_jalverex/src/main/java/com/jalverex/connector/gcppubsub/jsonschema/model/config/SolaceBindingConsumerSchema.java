/*
 * Root configuration schema for Solace consumer bindings, taking every property from the shared
 * consumer base schema.
 */
package com.jalverex.connector.gcppubsub.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingConsumerBaseSchema;

@RootConfigSchema
public interface SolaceBindingConsumerSchema extends SolaceBindingConsumerBaseSchema {
}
