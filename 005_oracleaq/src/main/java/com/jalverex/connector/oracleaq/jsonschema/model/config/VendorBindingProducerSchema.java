/*
 * Defines the JMS producer binding schema for Oracle AQ. It adds a required destination type over
 * the shared JMS producer base and fixes the order of destination type, destination and
 * transacted.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.spring.cloud.stream.binder.jms.jsonschema.model.JmsBindingProducerCoreBaseSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
@JsonPropertyOrder({ "destinationType", "destination", "transacted" })
public interface VendorBindingProducerSchema extends JmsBindingProducerCoreBaseSchema {

    // Defaults to TOPIC, unlike the consumer schema's QUEUE default, and maps to the per-binding
    // producer destination-type key.
    @Schema(
            title = "Destination Type",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(
            configurationProperty = "spring.cloud.stream.jms.bindings.{{core.bindingId}}.producer.destination-type")
    default DestinationType getDestinationType() {
        return DestinationType.TOPIC;
    }
}
