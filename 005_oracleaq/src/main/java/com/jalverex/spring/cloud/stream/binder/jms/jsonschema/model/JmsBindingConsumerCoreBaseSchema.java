package com.jalverex.spring.cloud.stream.binder.jms.jsonschema.model;

import static com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaVisibility.HIDDEN;
import static io.swagger.v3.oas.annotations.media.Schema.AccessMode.READ_ONLY;
import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A consumer binding on the "jms" binder: its destination and binder. The destination type is left
 * to the connector's schema, whose conditions may add the durable subscription name below.
 */
public interface JmsBindingConsumerCoreBaseSchema {

  /**
   * Used as given as the queue or topic name; the binder creates no destination.
   */
  @Schema(title = "Destination", description = "The JMS queue or topic to receive from",
      requiredMode = REQUIRED)
  @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
  String getDestination();

  /**
   * Fixed to "jms" and hidden, so every binding of this schema uses the JMS binder.
   */
  @Schema(title = "Binder", requiredMode = REQUIRED, accessMode = READ_ONLY, allowableValues = "jms")
  @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.binder",
      visibility = HIDDEN)
  default String getBinder() {
    return "jms";
  }

  /**
   * Defines the durable subscription name of a topic consumer.
   */
  public interface DefinePropertyDurableSubscriptionName {

    /**
     * Used only when the destination type is topic. Left empty, the binding receives through a
     * non-durable subscriber.
     */
    @Schema(title = "Durable Subscription Name",
        description = "The durable subscription to receive the topic through")
    @SolacePropertySchema(configurationProperty =
        "spring.cloud.stream.jms.bindings.{{core.bindingId}}.consumer.durable-subscription-name")
    String getDurableSubscriptionName();
  }

  /**
   * Makes the durable subscription name required.
   */
  public interface DefineRequiredPropertyDurableSubscriptionName {

    /**
     * Declares the required mode alone, for schemas that demand the name.
     */
    @Schema(requiredMode = REQUIRED)
    String getDurableSubscriptionName();
  }
}
