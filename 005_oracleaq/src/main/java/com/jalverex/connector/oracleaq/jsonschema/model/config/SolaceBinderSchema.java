/*
 * Root configuration schema for the Solace binder, reusing the base schema unchanged and marked as
 * a singleton root.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBinderBaseSchema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
public interface SolaceBinderSchema extends SolaceBinderBaseSchema {

}
