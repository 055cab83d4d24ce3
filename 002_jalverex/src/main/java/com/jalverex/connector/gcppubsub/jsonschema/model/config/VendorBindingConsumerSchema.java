/*
 * Describes one Pub/Sub consumer binding as a JSON schema. Each getter maps to a Spring Cloud
 * Stream key templated with {{core.bindingId}}, so every binding gets its own keys. Two getters
 * have default bodies that return fixed values, and the JSON property order is destination,
 * subscriptionName, then autoCreateResources.
 */
package com.jalverex.connector.gcppubsub.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaVisibility;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
@JsonPropertyOrder({"destination", "subscriptionName", "autoCreateResources"})
public interface VendorBindingConsumerSchema {

    // This property is read-only and hidden, and pubsub is its only allowable value. That pins
    // every consumer binding to the Pub/Sub binder, and the default body returns that same value.
    @Schema(title = "Binder",
            requiredMode = Schema.RequiredMode.REQUIRED,
            accessMode = Schema.AccessMode.READ_ONLY,
            allowableValues = { "pubsub" })
    @SolacePropertySchema(
            configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.binder",
            visibility = SolaceSchemaVisibility.HIDDEN)
    default String getBinder() {
        return "pubsub";
    }

    // The pattern ^[^,]+$ needs at least one character and no comma: orders passes, while an empty
    // name or a,b fails.
    @Schema(title = "Destination",
            description = "The Google Pub/Sub topic name.",
            requiredMode = Schema.RequiredMode.REQUIRED,
            pattern = "^[^,]+$")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
    String getDestination();

    // Follows the same non-empty, comma-free rule as the destination and is written to the
    // subscription-name consumer key.
    @Schema(title = "Subscription Name",
            description = "The Google Pub/Sub subscription name.",
            requiredMode = Schema.RequiredMode.REQUIRED,
            pattern = "^[^,]+$")
    @SolacePropertySchema(configurationProperty =
            "spring.cloud.stream.gcp.pubsub.bindings.{{core.bindingId}}.consumer.subscription-name")
    String getSubscriptionName();

    // This property is optional, and the default body returns false when it is not overridden. Its
    // value goes to the consumer auto-create-resources key.
    @Schema(title = "Auto-Create Resources",
            description = "Automatically create the topic and/or subscription if it doesn't exist.",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SolacePropertySchema(configurationProperty =
            "spring.cloud.stream.gcp.pubsub.bindings.{{core.bindingId}}.consumer.auto-create-resources")
    default boolean getAutoCreateResources() {
        return false;
    }
}
