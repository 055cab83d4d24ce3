/*
 * Registers the inherited Solace producer binding schema as a root configuration schema, with
 * destinationType serialized before destination.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBaseSchema;

@RootConfigSchema
@JsonPropertyOrder({ "destinationType", "destination" })
public interface SolaceBindingProducerSchema extends SolaceBindingProducerBaseSchema {

}
