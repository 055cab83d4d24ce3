/*
 * Builds the producer interceptor for every SQS binding; the interceptor shapes outgoing messages
 * for SQS and reports publish outcomes. When the binding's workflow has transform disabled, before
 * serializes Map and Collection payloads to JSON and rebuilds the headers. A fixed set of headers
 * is kept, the reply-to destination and the replication group id become strings, the target
 * destination becomes aws_queue, and the remaining non-Solace headers are folded into one JSON
 * string. With transform enabled, the message passes through unchanged. In both cases, after
 * completes any publish acknowledgment callback found in the headers.
 */
package com.jalverex.connector.awssqs.customizer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalverex.connector.awssqs.util.HeaderMapperUtil;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.service.WorkflowContext;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.solacesystems.jcsmp.Destination;

import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.util.Strings;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.util.MimeTypeUtils;

public class SqsProducerBindingInterceptorFactory implements ProducerBindingMessageInterceptorFactory {

    private final ObjectMapper objectMapper;
    private final ConnectorProperties connectorProperties;
    private final WorkflowContext workflowContext;

    /**
     * Headers with this prefix are never folded into the user-properties JSON, and those not in
     * PROPERTIES_TO_KEEP are dropped.
     */
    public static final String SOLACE_HEADER_PREFIX = "solace_";
    /**
     * Only these keys are copied into the mapped headers before the conversion steps. Every other
     * header is either folded into the user-properties JSON or dropped.
     */
    public static final Set<String> PROPERTIES_TO_KEEP = Set.of(
            "solace_correlationId",
            "solace_expiration",
            "solace_applicationMessageId",
            "solace_replyTo",
            "solace_replicationGroupMessageId",
            "aws_queue",
            "sqs_groupId",
            "sqs_deduplicationId",
            Constants.SOLACE_USER_PROPERTIES,
            "solace_connector_scst_publishAcknowledgmentCallback"
    );

    public SqsProducerBindingInterceptorFactory(
            MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry,
            ConnectorProperties connectorProperties,
            WorkflowContext workflowContext
    ) {
        // The JSON mapper is resolved once and shared by every interceptor this factory creates.
        this.objectMapper = mimeTypeObjectMapperRegistry.getTargetObjectMapper(MimeTypeUtils.APPLICATION_JSON);
        this.connectorProperties = connectorProperties;
        this.workflowContext = workflowContext;
    }

    @Nullable
    @Override
    public ProducerBindingMessageInterceptor createIfNecessary(
            String binderType,
            ProducerProperties properties
    ) {
        if (!"sqs".equals(binderType)) {
            return null;
        }

        // Unlike the consumer factories, this factory gives any SQS binding an interceptor. The
        // transform flag only decides whether before rewrites the message.
        return new Interceptor(objectMapper, isTransformEnabled(properties.getBindingName()));
    }

    @Override
    public int getOrder() {
        // Returns Integer.MIN_VALUE, the lowest possible order value.
        return Integer.MIN_VALUE;
    }

    private boolean isTransformEnabled(String bindingName) {
        String workflowId = workflowContext.getWorkflowIdForBinding(bindingName);
        WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
        return workflowProperties.getTransform().isEnabled();
    }

    private static class Interceptor implements ProducerBindingMessageInterceptor {

        private final ObjectMapper objectMapper;
        private final boolean isTransformEnabled;

        public Interceptor(ObjectMapper objectMapper, boolean isTransformEnabled) {
            this.objectMapper = objectMapper;
            this.isTransformEnabled = isTransformEnabled;
        }

        @Override
        public Message<?> before(Message<?> message) {
            // The disabled-transform case is the one that rewrites, and the returned message
            // carries only the mapped headers.
            if(!isTransformEnabled) {
                 return new GenericMessage<>(mapPayload(message.getPayload()), mapHeaders(message.getHeaders()));
            }

            return message;
        }

        @Override
        public void after(Message<?> message, boolean sent, @Nullable Exception ex) {
            // Failure is reported whenever an exception is passed, and success otherwise. Without
            // the header, nothing is reported.
            PublishAcknowledgmentCallback publishAckCallback =
                    message.getHeaders().get("solace_connector_scst_publishAcknowledgmentCallback", PublishAcknowledgmentCallback.class);

            if (publishAckCallback != null) {
                if (ex != null) {
                    publishAckCallback.onPublishFailure(ex);
                } else {
                    publishAckCallback.onPublishSuccess();
                }
            }
        }

        private Object mapPayload(Object payload) {
            // For example, a Map holding a to 1 becomes the string {"a":1}. Other payloads, such
            // as strings or byte arrays, are returned as they are, and serialization errors become
            // a MessagingException.
            if (payload instanceof Map || payload instanceof Collection) {
                try {
                    return objectMapper.writeValueAsString(payload);
                } catch (JsonProcessingException e) {
                    throw new MessagingException("Failed to convert payload to JSON String", e);
                }
            }
            return payload;
        }

        public Map<String, Object> mapHeaders(MessageHeaders headers) {
            final Map<String, Object> mappedHeaders = new HashMap<>();

            // Kept headers are copied first so that the later steps can convert or overwrite them.
            // The user-properties step runs last and replaces any copied solace_user_properties
            // value when it produces a non-empty JSON.
            copyPrioritizedHeaders(headers, mappedHeaders);

            mapReplyToDestinationIfPresent(mappedHeaders);
            mapTargetDestinationToAwsQueue(mappedHeaders, headers);
            mapReplicationGroupId(mappedHeaders);
            mapUserProperties(mappedHeaders, headers);

            return mappedHeaders;
        }

        private void copyPrioritizedHeaders(MessageHeaders headers, Map<String, Object> mappedHeaders) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                if (PROPERTIES_TO_KEEP.contains(entry.getKey())) {
                    mappedHeaders.put(entry.getKey(), entry.getValue());
                }
            }
        }

        private void mapReplyToDestinationIfPresent(Map<String, Object> mappedHeaders) {
            // The value must be a jcsmp Destination; any other type fails the cast with
            // ClassCastException.
            mappedHeaders.computeIfPresent("solace_replyTo", (key,value) ->
                    HeaderMapperUtil.getDestinationAsString((Destination) value));
        }

        private void mapTargetDestinationToAwsQueue(Map<String, Object> mappedHeaders, MessageHeaders headers) {
            // A non-null target destination overwrites any aws_queue header copied earlier.
            if(Objects.nonNull(headers.get("scst_targetDestination"))){
                mappedHeaders.put("aws_queue", headers.get("scst_targetDestination"));
            }
        }

        private void mapReplicationGroupId(Map<String, Object> mappedHeaders) {
            mappedHeaders.computeIfPresent("solace_replicationGroupMessageId", (key, value) -> value.toString());
        }

        private void mapUserProperties(Map<String, Object> mappedHeaders, MessageHeaders headers) {
            ObjectNode userPropertiesJson = objectMapper.createObjectNode();

            for (Map.Entry<String, Object> header : headers.entrySet()) {
                // This also covers kept keys without the prefix, such as aws_queue and
                // sqs_groupId, so their values can appear in both places.
                if (!header.getKey().startsWith(SOLACE_HEADER_PREFIX)) {
                    // all other headers are put in one json
                    addPropertyToJson(userPropertiesJson, header);
                }
            }
            // An empty object adds no header, so a message with no qualifying headers keeps any
            // copied solace_user_properties value.
            if (!userPropertiesJson.isEmpty()) {
                mappedHeaders.put(Constants.SOLACE_USER_PROPERTIES, userPropertiesJson.toString());
            }
        }

        private void addPropertyToJson(ObjectNode userPropertiesJson, Map.Entry<String, Object> header) {
            String property = header.getKey();
            Object value = header.getValue();
            // The timestamp header is skipped here, and so is an empty or null key.
            if (Strings.isEmpty(property) || isHeaderIgnored(property)) {
                return;
            }

            // Scalars are stored as strings, so a header value of 5 becomes "5". A byte array {1,
            // 2, 3} is stored Base64-encoded as "AQID", empty arrays are left out, and values of
            // any other type, such as the UUID message id, are skipped.
            if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Character) {
                userPropertiesJson.put(property, value.toString());
            } else if (value instanceof byte[] bytes) {
                if (bytes.length > 0) {
                    userPropertiesJson.put(property, Base64.getEncoder().encodeToString(bytes));
                }
            }
        }

        private boolean isHeaderIgnored(String property) {
            return MessageHeaders.TIMESTAMP.equals(property);
        }
    }
}
