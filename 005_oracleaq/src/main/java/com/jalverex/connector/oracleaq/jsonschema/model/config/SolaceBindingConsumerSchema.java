/*
 * Root schema for Solace consumer bindings, adding nothing to the shared base consumer schema.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingConsumerBaseSchema;

@RootConfigSchema
public interface SolaceBindingConsumerSchema extends SolaceBindingConsumerBaseSchema {

}
