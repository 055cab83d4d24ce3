/*
 * Merges the base workflow schema and the errors extension into one root configuration section,
 * adding no properties of its own.
 */
package com.jalverex.connector.awssns.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowBaseSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowErrorsExtensionSchema;

@RootConfigSchema
public interface WorkflowConfigurationSchema extends WorkflowBaseSchema, WorkflowErrorsExtensionSchema {
}
