/*
 * Describes one Pub/Sub producer binding as a JSON schema. Each getter maps to a Spring Cloud
 * Stream key templated with {{core.bindingId}}, and the JSON property order is destination, then
 * autoCreateResources.
 */
package com.jalverex.connector.gcppubsub.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
@JsonPropertyOrder({"destination", "autoCreateResources"})
public interface VendorBindingProducerSchema {

    // This property is read-only with pubsub as its only allowable value, and the default body
    // returns that same value, so the binding always targets the Pub/Sub binder.
    @Schema(title = "Binder",
            requiredMode = Schema.RequiredMode.REQUIRED,
            accessMode = Schema.AccessMode.READ_ONLY,
            allowableValues = { "pubsub" })
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.binder")
    default String getBinder() {
        return "pubsub";
    }

    // The value must be non-empty and comma-free per ^[^,]+$; for example, events is accepted and
    // a,b is rejected.
    @Schema(title = "Destination",
            description = "The Google Pub/Sub topic name to publish to. Alternatively, you can set a Smart Topic " +
                    "Destination on the Mapping step, which will override this destination.",
            requiredMode = Schema.RequiredMode.REQUIRED,
            pattern = "^[^,]+$")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
    String getDestination();

    // This property is optional and returns false unless overridden. Its value goes to the
    // producer auto-create-resources key.
    @Schema(title = "Auto-Create Resources",
            description = "Automatically create the topic if it doesn't exist.",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SolacePropertySchema(configurationProperty =
            "spring.cloud.stream.gcp.pubsub.bindings.{{core.bindingId}}.producer.auto-create-resources")
    default boolean getAutoCreateResources() {
        return false;
    }
}
