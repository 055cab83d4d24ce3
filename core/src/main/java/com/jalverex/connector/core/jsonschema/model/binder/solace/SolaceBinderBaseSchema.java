package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * The broker binder's configuration block, which each connector's binder schema extends.
 */
public interface SolaceBinderBaseSchema {
}
