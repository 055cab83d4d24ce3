/*
 * Defines per-binding consumer settings: a fixed, hidden binder name and the required source
 * queue. Both are written to Spring Cloud Stream binding properties keyed by the binding ID
 * placeholder.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaVisibility;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
@Schema
public interface VendorBindingConsumerSchema {
	/**
	 * The default method and the single allowable value pin the binder to sqs, and it is read-only
	 * and hidden from users.
	 */
	@Schema(title = "Binder", description = "The binder name (always 'sqs')",
			requiredMode = Schema.RequiredMode.REQUIRED,
			accessMode = Schema.AccessMode.READ_ONLY,
			allowableValues = {"sqs"})
	@SolacePropertySchema(
			configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.binder",
			visibility = SolaceSchemaVisibility.HIDDEN)
	public default String getBinder() {
		return "sqs";
	}

	/**
	 * The pattern rejects any comma and needs at least one character, so orders passes but
	 * orders,audit fails.
	 */
	@Schema(
			title = "Queue Name",
			description = "The source SQS queue name.",
			requiredMode = Schema.RequiredMode.REQUIRED,
			pattern = "^[^,]+$")
	@SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
	public String getDestination();
}
