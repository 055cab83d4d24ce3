/*
 * Defines per-binding producer settings for Spring Cloud Stream: a binder name fixed to sqs and
 * hidden from users, plus the required target queue name. Both map to binding properties under the
 * binding ID placeholder.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaVisibility;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
@Schema
public interface VendorBindingProducerSchema {

    /**
     * The binder is pinned the same way as in the consumer binding: the default method returns
     * sqs, which matches the only allowable value.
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
     * Unlike the consumer queue name, no pattern restricts this value, so the schema does not
     * reject commas.
     */
    @Schema(
            title = "Queue Name",
            description = "The target SQS queue name. Alternatively, you can set a Smart Topic Destination on the Mapping step, which will override this destination.",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
    public String getDestination();
}
