/*
 * Defines the JMS consumer binding schema for Oracle AQ on top of the shared JMS consumer base.
 * The destination type defaults to QUEUE. A schema condition makes the durable subscription name
 * both defined and required when the type is TOPIC, so a topic consumer without one fails
 * validation while a queue consumer needs none.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.condition.SchemaCondition;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.spring.cloud.stream.binder.jms.jsonschema.model.JmsBindingConsumerCoreBaseSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@SchemaCondition(
        ifOneOf = {
                VendorBindingConsumerSchema.OnConditionTopicDestinationType.class
        },
        thenAllOf = {
                JmsBindingConsumerCoreBaseSchema.DefinePropertyDurableSubscriptionName.class,
                JmsBindingConsumerCoreBaseSchema.DefineRequiredPropertyDurableSubscriptionName.class
        })
@RootConfigSchema
@JsonPropertyOrder({ "destinationType", "destination", "durableSubscriptionName", "binder" })
public interface VendorBindingConsumerSchema extends JmsBindingConsumerCoreBaseSchema {

    // The value is written to the per-binding consumer destination-type key, which is templated on
    // core.bindingId.
    @Schema(
            title = "Destination Type",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(
            configurationProperty = "spring.cloud.stream.jms.bindings.{{core.bindingId}}.consumer.destination-type")
    default DestinationType getDestinationType() {
        return DestinationType.QUEUE;
    }

    // Condition shape matched by the ifOneOf clause; it holds only when destinationType is TOPIC.
    public interface OnConditionTopicDestinationType {

        @Schema(allowableValues = "TOPIC")
        DestinationType getDestinationType();
    }
}
