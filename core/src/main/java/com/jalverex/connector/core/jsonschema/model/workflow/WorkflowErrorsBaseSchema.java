package com.jalverex.connector.core.jsonschema.model.workflow;

/**
 * A workflow's configuration block with its error handling settings.
 */
public interface WorkflowErrorsBaseSchema extends WorkflowBaseSchema, WorkflowErrorsExtensionSchema {
}
