/*
 * Adds a header-rewriting interceptor to "sns" producer bindings whose workflow has transform
 * disabled. createIfNecessary returns null for any other binder type, or when transform is
 * enabled, so those bindings get no interceptor. The binding name is resolved through the topology
 * to a workflow id. That id selects the workflow's properties from the connector configuration.
 */
package com.jalverex.connector.awssns.interceptors;

import com.jalverex.connector.awssns.utils.LegacyMapperUtil;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;

import org.jspecify.annotations.Nullable;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.core.Ordered;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;

public class SnsProducerBindingInterceptorFactory implements ProducerBindingMessageInterceptorFactory {
  private static final String BINDER_TYPE = "sns";
  private final ConnectorProperties connectorProperties;
  private final MicroIntegrationTopology topology;

  public SnsProducerBindingInterceptorFactory(ConnectorProperties connectorProperties,
      MicroIntegrationTopology topology) {
    this.connectorProperties = connectorProperties;
    this.topology = topology;
  }

  @Override
  public @Nullable ProducerBindingMessageInterceptor createIfNecessary(String binderType,
      ProducerProperties properties) {
    if (!BINDER_TYPE.equals(binderType)) {
      return null;
    }

    // Header mapping is added only when the workflow's own transform step is turned off.
    if (!isLegacyTransformEnabled(properties.getBindingName())) {
      return null;
    }

    return new Interceptor();
  }

  @Override
  public int getOrder() {
    // Lowest precedence, so this factory is ordered after any factory with a higher priority.
    return Ordered.LOWEST_PRECEDENCE;
  }

  /**
   * Gets the workflow id from the topology entry for the binding name, uses it as the key into the
   * connector's workflow map, and returns true when that workflow's transform is disabled.
   */
  @SuppressWarnings("java:S6917")
  private boolean isLegacyTransformEnabled(String bindingName) {
    String workflowId = topology.binding(bindingName).workflowId();
    WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
    return !workflowProperties.getTransform().isEnabled();
  }

  private static class Interceptor implements ProducerBindingMessageInterceptor {

    @Override
    public Message<?> before(Message<?> message) {
      // Builds a new message that keeps the payload and replaces the headers with the mapped set;
      // new MessageHeaders receive a fresh id and timestamp.
      return new GenericMessage<>(message.getPayload(), LegacyMapperUtil.mapHeaders(message.getHeaders()));
    }
  }
}
