/*
 * Root workflow schema that combines the base workflow settings with the errors extension and adds
 * no members of its own.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowBaseSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowErrorsExtensionSchema;

@RootConfigSchema
public interface WorkflowConfigurationSchema extends WorkflowBaseSchema, WorkflowErrorsExtensionSchema {

}
