/*
 * Registers the inherited workflow error settings as a root configuration schema, adding no
 * properties of its own.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowErrorsBaseSchema;

@RootConfigSchema
public interface WorkflowConfigurationSchema extends WorkflowErrorsBaseSchema {

}
