/*
 * Builds a consumer interceptor for Solace bindings whose workflow has transform disabled. The
 * interceptor rewrites each received payload through LegacyTransformTypeMappingUtils.mapFromSolace
 * and keeps the headers. Bindings of any other binder type, or whose workflow has transform
 * enabled, get null and so no interceptor.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.service.WorkflowContext;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;

public class LegacyTransformSolaceConsumerBindingInterceptorFactory implements ConsumerBindingMessageInterceptorFactory {

    private final ConnectorProperties connectorProperties;
    private final WorkflowContext workflowContext;

    public LegacyTransformSolaceConsumerBindingInterceptorFactory(
            ConnectorProperties connectorProperties,
            WorkflowContext workflowContext
    ) {
        this.connectorProperties = connectorProperties;
        this.workflowContext = workflowContext;
    }

    @Nullable
    @Override
    public ConsumerBindingMessageInterceptor createIfNecessary(String binderType, ConsumerProperties consumerProperties) {
        if (!"solace".equals(binderType)) {
            return null;
        }

        if (!isLegacyTransformEnabled(consumerProperties.getBindingName())) {
            return null;
        }

        return new Interceptor();
    }

    @Override
    public int getOrder() {
        // Returns Integer.MAX_VALUE, the same order value as the SQS consumer factory.
        return Integer.MAX_VALUE;
    }

    /**
     * Returns true when the workflow's transform is switched off. The binding's workflow id must
     * have an entry in the workflows map, since a missing one makes get return null before
     * isEnabled is reached.
     */
    private boolean isLegacyTransformEnabled(String bindingName) {
        String workflowId = workflowContext.getWorkflowIdForBinding(bindingName);
        WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
        return !workflowProperties.getTransform().isEnabled();
    }

    private static class Interceptor implements ConsumerBindingMessageInterceptor {

        /**
         * Only the payload changes; the original headers are passed to the new GenericMessage as
         * they are.
         */
        @Override
        public Message<?> after(Message<?> message) {
            Object newPayload = LegacyTransformTypeMappingUtils.mapFromSolace(message.getPayload());
            return new GenericMessage<>(newPayload, message.getHeaders());
        }
    }
}
