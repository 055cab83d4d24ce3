/*
 * Declares the singleton root configuration schema for the Solace binder, adding nothing to the
 * inherited base schema's properties.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBinderBaseSchema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
public interface SolaceBinderSchema extends SolaceBinderBaseSchema {

}
