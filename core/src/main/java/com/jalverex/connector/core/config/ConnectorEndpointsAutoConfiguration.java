/*
 * Registers the workflows and leaderelection actuator endpoints when the Actuator Endpoint
 * annotation is on the classpath. Running after ConnectorAutoConfiguration lets the bean
 * conditions here see any WorkflowManager it defines.
 */
package com.jalverex.connector.core.config;

import com.jalverex.connector.core.actuator.LeaderElectionEndpoint;
import com.jalverex.connector.core.actuator.WorkflowsEndpoint;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.workflow.WorkflowManager;

import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.stream.binding.BindingService;
import org.springframework.context.annotation.Bean;

/**
 * The connector's actuator endpoints: workflows and leaderelection.
 */
@AutoConfiguration(after = ConnectorAutoConfiguration.class)
@ConditionalOnClass(Endpoint.class)
public class ConnectorEndpointsAutoConfiguration {

  /**
   * Needs the endpoint to be enabled and exposed, plus a WorkflowManager and a BindingService,
   * both of which WorkflowsEndpoint reads on every request.
   */
  @Bean
  @ConditionalOnAvailableEndpoint
  @ConditionalOnBean({WorkflowManager.class, BindingService.class})
  public WorkflowsEndpoint workflowsEndpoint(ConnectorProperties connectorProperties,
      WorkflowManager workflowManager, BindingService bindingService) {
    return new WorkflowsEndpoint(connectorProperties, workflowManager, bindingService);
  }

  /**
   * Depends on no other bean, so it is registered whenever the endpoint is available.
   */
  @Bean
  @ConditionalOnAvailableEndpoint
  public LeaderElectionEndpoint leaderElectionEndpoint() {
    return new LeaderElectionEndpoint();
  }
}
