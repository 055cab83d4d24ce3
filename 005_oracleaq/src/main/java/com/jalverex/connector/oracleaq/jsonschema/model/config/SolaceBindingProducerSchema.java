/*
 * Root schema for Solace producer bindings, combining the base producer schema with the batch
 * extension so that producer batching settings are part of the configuration.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBaseSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBatchExtensionSchema;

@RootConfigSchema
public interface SolaceBindingProducerSchema extends SolaceBindingProducerBaseSchema,
        SolaceBindingProducerBatchExtensionSchema {

}
