/*
 * Destination kinds that a JMS binding may target in the connector's configuration schema.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

public enum DestinationType {

    TOPIC, QUEUE
}
