package com.jalverex.connector.core.service;

import com.jalverex.connector.core.topology.MicroIntegrationTopology;

/**
 * Answers which workflow a binding belongs to, from the same topology the workflows are built on.
 */
public class WorkflowContext {

  private final MicroIntegrationTopology topology;

  public WorkflowContext(MicroIntegrationTopology topology) {
    this.topology = topology;
  }

  /**
   * Throws IllegalArgumentException for any name other than input-<id> or output-<id>, such as a
   * binding that belongs to no workflow.
   */
  public String getWorkflowIdForBinding(String bindingName) {
    return topology.binding(bindingName).workflowId();
  }
}
