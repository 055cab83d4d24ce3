package com.jalverex.spring.cloud.stream.binder.jms.jsonschema.model;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A producer binding on the "jms" binder: its destination and whether it sends in a transacted
 * session. The destination type is left to the connector's schema.
 */
public interface JmsBindingProducerCoreBaseSchema {

  /**
   * Used as given as the queue or topic name.
   */
  @Schema(title = "Destination", description = "The JMS queue or topic to send to", requiredMode = REQUIRED)
  @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
  String getDestination();

  /**
   * Matches the default of JmsProducerProperties. When true, the handler commits right after each
   * send.
   */
  @Schema(title = "Transacted", description = "Send each message in a transaction of its own")
  @SolacePropertySchema(configurationProperty =
      "spring.cloud.stream.jms.bindings.{{core.bindingId}}.producer.transacted")
  default boolean isTransacted() {
    return false;
  }
}
