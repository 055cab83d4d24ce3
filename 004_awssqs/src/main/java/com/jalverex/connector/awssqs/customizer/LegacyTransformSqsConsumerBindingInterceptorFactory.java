/*
 * Builds a consumer interceptor for SQS bindings whose workflow has transform disabled, and
 * prepares each received message for Solace-style handling. The interceptor drops the SQS headers
 * listed in unserializableSQSProperties and turns string header values into the Long, Integer or
 * Boolean types declared in SolaceHeaderMeta.META. It then rebuilds the reply-to destination from
 * its string form and maps the payload with LegacyTransformTypeMappingUtils.mapToSolace. Other
 * binder types, and workflows with transform enabled, get null.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.awssqs.util.HeaderMapperUtil;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.service.WorkflowContext;
import com.jalverex.spring.cloud.stream.binder.messaging.SolaceHeaderMeta;

import java.util.Map;
import java.util.Set;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;

public class LegacyTransformSqsConsumerBindingInterceptorFactory implements ConsumerBindingMessageInterceptorFactory {

    private final ConnectorProperties connectorProperties;
    private final WorkflowContext workflowContext;

    // SQS headers that are removed because they cannot be serialized
    public static final Set<String> unserializableSQSProperties = Set.of(
            "Sqs_VisibilityTimeout",
            "Sqs_SourceData",
            "Sqs_QueueAttributes"
    );

    public LegacyTransformSqsConsumerBindingInterceptorFactory(
            ConnectorProperties connectorProperties,
            WorkflowContext workflowContext
    ) {
        this.connectorProperties = connectorProperties;
        this.workflowContext = workflowContext;
    }

    @Override
    public ConsumerBindingMessageInterceptor createIfNecessary(String binderType, ConsumerProperties consumerProperties) {
        if (!"sqs".equals(binderType)) {
            return null;
        }

        if (!isLegacyTransformEnabled(consumerProperties.getBindingName())) {
            return null;
        }

        return new Interceptor();
    }

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    /**
     * True means transform is off for the binding's workflow. The workflow id is expected to exist
     * in the workflows map.
     */
    private boolean isLegacyTransformEnabled(String bindingName) {
        String workflowId = workflowContext.getWorkflowIdForBinding(bindingName);
        WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
        return !workflowProperties.getTransform().isEnabled();
    }

    private static class Interceptor implements ConsumerBindingMessageInterceptor {

        @Override
        public Message<?> after(Message<?> message) {

            // Headers are edited through the accessor, and the result is attached to the new
            // message together with the mapped payload.
            var headerAccessor = MessageHeaderAccessor.fromMessageHeaders(message.getHeaders());
            mapHeaders(headerAccessor);

            Object newPayload = LegacyTransformTypeMappingUtils.mapToSolace(message.getPayload());
            return new GenericMessage<>(newPayload, headerAccessor.getMessageHeaders());
        }

        private void mapHeaders(MessageHeaderAccessor headerAccessor) {
            // The reply-to string is read before the other header steps and is turned into a
            // destination last, replacing whatever the key holds at that point.
            Object replyTo = headerAccessor.getHeader("solace_replyTo");

            unserializableSQSProperties.forEach(headerAccessor::removeHeader);

            for (Map.Entry<String, SolaceHeaderMeta<?>> header : SolaceHeaderMeta.META.entrySet()) {
                String headerKey = header.getKey();
                Object value = headerAccessor.getHeader(headerKey);
                Class<?> headerType = header.getValue().getType();
                // Only String values whose declared type differs are converted; for example, a
                // META entry typed Long whose value arrives as "42" becomes 42L. Non-numeric text
                // makes parseLong or parseInt throw NumberFormatException, while parseBoolean
                // gives false for anything except "true" in any letter case. Declared types other
                // than these three keep their string value.
                if (value != null && !headerType.isInstance(value) && value instanceof String) {
                    if (Long.class.isAssignableFrom(headerType)) {
                        headerAccessor.setHeader(headerKey, Long.parseLong(value.toString()));
                    } else if (Integer.class.isAssignableFrom(headerType)) {
                        headerAccessor.setHeader(headerKey, Integer.parseInt(value.toString()));
                    } else if (Boolean.class.isAssignableFrom(headerType)) {
                        headerAccessor.setHeader(headerKey, Boolean.parseBoolean(value.toString()));
                    }
                }
            }
            if (replyTo!=null) {
                headerAccessor.setHeader("solace_replyTo",
                        HeaderMapperUtil.getDestinationFromString(replyTo.toString()));
            }
        }
    }
}
