/*
 * Adds an interceptor to every producer binding of the "jms" binder, with the factory's JSON
 * ObjectMapper from the MIME type registry. In before, the interceptor removes each header named
 * with the solace_ prefix except the publish acknowledgment callback header. Of the removed
 * headers, correlation id and application message type are set again under their JMS names. The
 * payload is then mapped from broker types, and maps and collections are written as JSON strings.
 */
package com.jalverex.connector.jms.common.customizers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.jalverex.connector.core.workflow.Workflow;

import java.util.Collection;
import java.util.Map;

import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.jms.support.JmsHeaders;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;
import org.springframework.util.MimeTypeUtils;

/**
 * For "jms" outputs: broker map and stream payloads are sent as JSON text, the broker's correlation
 * id and message type become the JMS ones, and the other broker headers are dropped rather than
 * sent as JMS properties. User headers go on as JMS properties.
 */
public class JmsProducerBindingInterceptorFactory implements ProducerBindingMessageInterceptorFactory {

  /**
   * Broker header to JMS header.
   */
  static final Map<String, String> JMS_HEADERS = Map.of(
      "solace_correlationId", JmsHeaders.CORRELATION_ID,
      "solace_applicationMessageType", JmsHeaders.TYPE);

  /**
   * Headers with this prefix are treated as broker headers; all others pass through as user
   * headers.
   */
  private static final String SOLACE_HEADER_PREFIX = "solace_";

  private final ObjectMapper objectMapper;

  public JmsProducerBindingInterceptorFactory(MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry) {
    // Looked up once in the factory and shared by every interceptor it creates.
    this.objectMapper = mimeTypeObjectMapperRegistry.getTargetObjectMapper(MimeTypeUtils.APPLICATION_JSON);
  }

  @Nullable
  @Override
  public ProducerBindingMessageInterceptor createIfNecessary(String binderType,
      ProducerProperties producerProperties) {
    // Null means no interceptor; only the "jms" binder gets one.
    if (!"jms".equals(binderType)) {
      return null;
    }
    return new Interceptor(objectMapper);
  }

  @Override
  public int getOrder() {
    return Integer.MIN_VALUE;
  }

  private static class Interceptor implements ProducerBindingMessageInterceptor {

    private final ObjectMapper objectMapper;

    private Interceptor(ObjectMapper objectMapper) {
      this.objectMapper = objectMapper;
    }

    @Override
    public Message<?> before(Message<?> message) {
      MessageHeaderAccessor headerAccessor = MessageHeaderAccessor.fromMessageHeaders(message.getHeaders());
      for (Map.Entry<String, Object> header : message.getHeaders().entrySet()) {
        String name = header.getKey();
        // The publish acknowledgment callback header is left in place along with every header
        // outside the solace_ prefix.
        if (!name.startsWith(SOLACE_HEADER_PREFIX)
            || Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER.equals(name)) {
          continue;
        }
        // Each broker header is removed; e.g. solace_correlationId "c1" goes back on as the JMS
        // correlation id "c1", while solace_priority is just dropped.
        headerAccessor.removeHeader(name);
        String jmsHeader = JMS_HEADERS.get(name);
        if (jmsHeader != null) {
          headerAccessor.setHeader(jmsHeader, header.getValue());
        }
      }
      return new GenericMessage<>(mapPayload(message.getPayload()), headerAccessor.getMessageHeaders());
    }

    private Object mapPayload(Object payload) {
      // Broker types are mapped first, so the JSON check below sees the mapped value.
      Object mapped = LegacyTransformTypeMappingUtils.mapFromSolace(payload);
      // A Map or Collection becomes JSON text, e.g. a map of k to v becomes {"k":"v"}; any other
      // payload passes through unchanged.
      if (mapped instanceof Map || mapped instanceof Collection) {
        try {
          return objectMapper.writeValueAsString(mapped);
        } catch (JsonProcessingException e) {
          // Wrapped in an unchecked MessagingException, so the send fails instead of going ahead
          // with a payload that was not converted.
          throw new MessagingException("Failed to convert payload to JSON String", e);
        }
      }
      return mapped;
    }
  }
}
