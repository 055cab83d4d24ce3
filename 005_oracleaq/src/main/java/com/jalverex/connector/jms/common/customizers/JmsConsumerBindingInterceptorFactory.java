/*
 * Adds an interceptor to consumer bindings of the "jms" binder, but only when the workflow behind
 * the binding has its transform turned off. createIfNecessary looks up the workflow through the
 * topology and the connector properties and returns null in every other case. The interceptor
 * rewrites each received message in after: it strips every header with the JMS prefix, maps the
 * five known ones to broker header names, converts the payload to broker types and wraps the
 * result in a new message.
 */
package com.jalverex.connector.jms.common.customizers;

import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;

import java.util.Map;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.jms.support.JmsHeaders;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;

/**
 * For "jms" inputs of a workflow with its transform turned off: turns the JMS headers into the
 * broker headers they stand for, drops the other JMS headers and maps the payload to broker types.
 * User properties stay headers as they are.
 */
public class JmsConsumerBindingInterceptorFactory implements ConsumerBindingMessageInterceptorFactory {

  /**
   * JMS header to broker header.
   */
  static final Map<String, String> SOLACE_HEADERS = Map.of(
      JmsHeaders.CORRELATION_ID, "solace_correlationId",
      JmsHeaders.TYPE, "solace_applicationMessageType",
      JmsHeaders.MESSAGE_ID, "solace_applicationMessageId",
      JmsHeaders.PRIORITY, "solace_priority",
      JmsHeaders.EXPIRATION, "solace_expiration");

  /**
   * Hold the workflow settings and the binding-to-workflow lookup used on each createIfNecessary
   * call.
   */
  private final ConnectorProperties connectorProperties;
  private final MicroIntegrationTopology topology;

  public JmsConsumerBindingInterceptorFactory(ConnectorProperties connectorProperties,
      MicroIntegrationTopology topology) {
    this.connectorProperties = connectorProperties;
    this.topology = topology;
  }

  @Nullable
  @Override
  public ConsumerBindingMessageInterceptor createIfNecessary(String binderType,
      ConsumerProperties consumerProperties) {
    // Null means no interceptor for this binding; other binder types are left alone.
    if (!"jms".equals(binderType)) {
      return null;
    }
    // Assumes the binding belongs to a workflow that has an entry in the connector's workflow map.
    String workflowId = topology.binding(consumerProperties.getBindingName()).workflowId();
    WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
    // With the transform on, messages pass through unchanged here.
    if (workflowProperties.getTransform().isEnabled()) {
      return null;
    }
    return new Interceptor();
  }

  @Override
  public int getOrder() {
    return Integer.MAX_VALUE;
  }

  private static class Interceptor implements ConsumerBindingMessageInterceptor {

    @Override
    public Message<?> after(Message<?> message) {
      // Edits go to the accessor while the loop reads the message's own headers.
      MessageHeaderAccessor headerAccessor = MessageHeaderAccessor.fromMessageHeaders(message.getHeaders());
      for (Map.Entry<String, Object> header : message.getHeaders().entrySet()) {
        // Only headers with the JMS prefix are touched; user properties and all other headers stay
        // as they are.
        if (!header.getKey().startsWith(JmsHeaders.PREFIX)) {
          continue;
        }
        // Removed in every case, so unmapped JMS headers are dropped; e.g. jms_priority 4 becomes
        // solace_priority 4, while a JMS header not in the map disappears.
        headerAccessor.removeHeader(header.getKey());
        String solaceHeader = SOLACE_HEADERS.get(header.getKey());
        // An expiration of 0 means the message never expires: it gets no expiration header.
        if (solaceHeader != null && !(header.getValue() instanceof Long expiration && expiration == 0)) {
          headerAccessor.setHeader(solaceHeader, header.getValue());
        }
      }
      // The payload is mapped to its broker type before the new message is built.
      Object newPayload = LegacyTransformTypeMappingUtils.mapToSolace(message.getPayload());
      return new GenericMessage<>(newPayload, headerAccessor.getMessageHeaders());
    }
  }
}
