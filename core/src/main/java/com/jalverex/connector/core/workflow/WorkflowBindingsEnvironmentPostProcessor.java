/*
 * Reads the workflows map straight from the environment, before any configuration property bean
 * exists. For each enabled workflow it adds defaults that declare one consumer binding and one
 * producer binding, and switch on native encoding for the producer. The defaults go in a property
 * source added last, so a value for the same key in any other property source wins.
 */
package com.jalverex.connector.core.workflow;

import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * Declares the bindings of the enabled workflows (input-N and output-N for workflow N) unless the
 * configuration lists the bindings itself, and lets the producer bindings take payloads as the
 * workflow hands them on (native encoding) unless configured otherwise.
 */
public class WorkflowBindingsEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {

  @Override
  public void postProcessEnvironment(ConfigurableEnvironment environment,
      SpringApplication application) {
    // A workflow that sets no enabled flag counts as enabled, because WorkflowProperties defaults
    // it to true; if no workflows are configured, an empty map is used.
    List<String> workflowIds = Binder.get(environment)
        .bind(ConnectorProperties.PREFIX + ".workflows",
            Bindable.mapOf(String.class, WorkflowProperties.class))
        .orElseGet(Map::of)
        .entrySet().stream()
        .filter(entry -> entry.getValue().isEnabled())
        .map(Map.Entry::getKey)
        .toList();
    // With no enabled workflow the environment is left untouched.
    if (workflowIds.isEmpty()) {
      return;
    }
    Map<String, Object> defaults = new HashMap<>();
    // Lists are joined with semicolons; enabled workflows 0 and 2 give input-0;input-2 here and
    // output-0;output-2 below.
    defaults.put("spring.cloud.stream.input-bindings", String.join(";",
        workflowIds.stream().map(MicroIntegrationTopology::consumerBindingName).toList()));
    defaults.put("spring.cloud.stream.output-bindings", String.join(";",
        workflowIds.stream().map(MicroIntegrationTopology::producerBindingName).toList()));
    // Native encoding makes the output binding skip Spring Cloud Stream's message conversion, so
    // the payload the workflow narrowed reaches the binder unchanged.
    workflowIds.forEach(id -> defaults.put("spring.cloud.stream.bindings.%s.producer.use-native-encoding"
        .formatted(MicroIntegrationTopology.producerBindingName(id)), true));
    environment.getPropertySources().addLast(new MapPropertySource("connectorWorkflowBindings", defaults));
  }

  @Override
  public int getOrder() {
    // Lowest precedence runs this after the other environment post-processors, so the property
    // sources they add already exist when the workflows are bound.
    return Ordered.LOWEST_PRECEDENCE;
  }
}
