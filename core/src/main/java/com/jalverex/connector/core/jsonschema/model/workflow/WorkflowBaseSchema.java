package com.jalverex.connector.core.jsonschema.model.workflow;

/**
 * A workflow's configuration block.
 */
public interface WorkflowBaseSchema {
}
