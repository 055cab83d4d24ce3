package com.jalverex.connector.core.jsonschema.model.workflow;

/**
 * The error handling settings of a workflow, added to its base block.
 */
public interface WorkflowErrorsExtensionSchema {
}
