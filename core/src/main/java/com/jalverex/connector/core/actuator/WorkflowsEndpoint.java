/*
 * Reports every workflow configured in the connector properties, in that map's iteration order.
 * Each one gets its id, enabled flag, state, transform flag and async-publish flag. Workflows the
 * WorkflowManager created also get the names and binder types of their consumer and producer
 * bindings. A configured workflow with no created counterpart is DISABLED. Otherwise state looks
 * its bindings up in the BindingService and calls it RUNNING only when both are found and active.
 */
package com.jalverex.connector.core.actuator;

import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.workflow.Workflow;
import com.jalverex.connector.core.workflow.WorkflowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.cloud.stream.binder.Binding;
import org.springframework.cloud.stream.binder.DefaultBinding;
import org.springframework.cloud.stream.binding.BindingService;

/**
 * /actuator/workflows: each configured workflow, its bindings and its state (RUNNING when its
 * bindings run, STOPPED when not, DISABLED when the workflow is switched off).
 */
@Endpoint(id = "workflows")
public class WorkflowsEndpoint {

  private final ConnectorProperties connectorProperties;
  private final WorkflowManager workflowManager;
  private final BindingService bindingService;

  public WorkflowsEndpoint(ConnectorProperties connectorProperties, WorkflowManager workflowManager,
      BindingService bindingService) {
    this.connectorProperties = connectorProperties;
    this.workflowManager = workflowManager;
    this.bindingService = bindingService;
  }

  @ReadOperation
  public List<Map<String, Object>> workflows() {
    List<Map<String, Object>> result = new ArrayList<>();
    for (Map.Entry<String, WorkflowProperties> entry : connectorProperties.getWorkflows().entrySet()) {
      String id = entry.getKey();
      // LinkedHashMap keeps the keys in insertion order in the output.
      Map<String, Object> workflow = new LinkedHashMap<>();
      workflow.put("id", id);
      // Matched by id. Null means the manager has no workflow with this id; that is reported as
      // DISABLED, while enabled still shows the configured flag.
      Workflow running = workflowManager.getWorkflows().stream()
          .filter(w -> w.getId().equals(id)).findFirst().orElse(null);
      workflow.put("enabled", entry.getValue().isEnabled());
      workflow.put("state", running == null ? "DISABLED" : state(id));
      workflow.put("transformEnabled", entry.getValue().getTransform().isEnabled());
      workflow.put("publishAsync", entry.getValue().getAcknowledgment().isPublishAsync());
      if (running != null) {
        workflow.put("bindings", Map.of(
            "consumer", Map.of("name", MicroIntegrationTopology.consumerBindingName(id),
                "binderType", running.getConsumerBinding().getBinderType()),
            "producer", Map.of("name", MicroIntegrationTopology.producerBindingName(id),
                "binderType", running.getProducerBinding().getBinderType())));
      }
      result.add(workflow);
    }
    return result;
  }

  /**
   * A result of RUNNING needs more than one binding, which means the consumer and the producer
   * were both found, and every one of them must count as running. For example, a running consumer
   * with no producer found yields STOPPED.
   */
  private String state(String id) {
    // Copied into a new list so that the producer binding can be added to it.
    List<Binding<?>> bindings = new ArrayList<>(
        bindingService.getConsumerBindings(MicroIntegrationTopology.consumerBindingName(id)));
    // Producer bindings are kept under "<binder>:<binding>" when the binding names its binder.
    String producerName = MicroIntegrationTopology.producerBindingName(id);
    // Each producer binding name is resolved to its binding and compared on the binding's plain
    // name, because the stored key may carry a binder prefix.
    Binding<?> producer = Arrays.stream(bindingService.getProducerBindingNames())
        .map(bindingService::getProducerBinding)
        .filter(binding -> producerName.equals(binding.getBindingName()))
        .findFirst().orElse(null);
    if (producer != null) {
      bindings.add(producer);
    }
    // A binding without a lifecycle (state N/A, e.g. a producer whose handler cannot stop) is always on.
    return bindings.size() > 1 && bindings.stream().allMatch(binding -> binding.isRunning()
        || binding instanceof DefaultBinding<?> defaultBinding && "N/A".equals(defaultBinding.getState()))
        ? "RUNNING" : "STOPPED";
  }
}
