package com.jalverex.connector.core.customizer;

import com.jalverex.connector.core.properties.WorkflowProperties;

import java.util.List;

/**
 * Checks one workflow's bindings at start-up; every bean of this type runs for every enabled
 * workflow, and an IllegalArgumentException stops the application from starting.
 */
@FunctionalInterface
public interface ConfigurationValidation {

  /**
   * Gets every consumer and producer binding of one enabled workflow; returning normally accepts
   * them.
   */
  void validateConfiguration(List<ConsumerBinding> consumerBindings,
      WorkflowProperties workflowProperties, List<ProducerBinding> producerBindings)
      throws IllegalArgumentException;
}
