package com.jalverex.connector.core.properties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The connector's workflows, keyed by workflow id: workflow N joins the consumer binding input-N
 * to the producer binding output-N.
 */
@ConfigurationProperties(ConnectorProperties.PREFIX)
public class ConnectorProperties {

  public static final String PREFIX = "solace.connector";

  /**
   * The LinkedHashMap keeps configuration order, which the workflows endpoint follows;
   * setWorkflows replaces it with whatever map it is given.
   */
  private Map<String, WorkflowProperties> workflows = new LinkedHashMap<>();

  public Map<String, WorkflowProperties> getWorkflows() {
    return workflows;
  }

  public void setWorkflows(Map<String, WorkflowProperties> workflows) {
    this.workflows = workflows;
  }
}
