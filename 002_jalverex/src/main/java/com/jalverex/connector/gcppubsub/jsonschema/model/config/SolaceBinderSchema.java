/*
 * Root configuration schema for the Solace binder, marked singleton and taking all of its
 * properties from the shared Solace binder base schema.
 */
package com.jalverex.connector.gcppubsub.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBinderBaseSchema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
public interface SolaceBinderSchema extends SolaceBinderBaseSchema {
}
