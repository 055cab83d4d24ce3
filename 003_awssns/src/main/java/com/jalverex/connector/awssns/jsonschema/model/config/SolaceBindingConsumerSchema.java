/*
 * Registers the shared Solace consumer binding schema unchanged as a root configuration section
 * for this connector.
 */
package com.jalverex.connector.awssns.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingConsumerBaseSchema;

@RootConfigSchema
public interface SolaceBindingConsumerSchema extends SolaceBindingConsumerBaseSchema {
}
