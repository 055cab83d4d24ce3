/*
 * Marks the inherited Solace consumer binding schema as a root configuration schema, using the
 * annotation's default repeatability.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingConsumerBaseSchema;

@RootConfigSchema
public interface SolaceBindingConsumerSchema extends SolaceBindingConsumerBaseSchema {

}
