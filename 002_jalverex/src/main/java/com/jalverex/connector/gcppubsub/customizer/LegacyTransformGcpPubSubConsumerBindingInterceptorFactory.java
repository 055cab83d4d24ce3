/*
 * Adds, to Pub/Sub consumer bindings whose workflow has its transform switched off, an interceptor
 * that reshapes each received message into the types used on the Solace side. createIfNecessary
 * finds the binding's workflow through WorkflowContext and reads its transform flag from
 * ConnectorProperties. The interceptor's after step rewrites the headers listed in
 * SolaceHeaderMeta.META on a mutable copy. It then converts the payload with
 * LegacyTransformTypeMappingUtils.mapToSolace and builds a new message from both.
 */
package com.jalverex.connector.gcppubsub.customizer;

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
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;

public class LegacyTransformGcpPubSubConsumerBindingInterceptorFactory
		implements ConsumerBindingMessageInterceptorFactory {

	private final ConnectorProperties connectorProperties;
	private final WorkflowContext workflowContext;
	/**
	 * Solace headers kept through the round trip. The last three are also in
	 * ignoredSolaceProperties of the Solace-side factory, which strips them from messages consumed
	 * from Solace, so here they survive only if the incoming message carries them.
	 */
	private static final Set<String> FORWARDED_SOLACE_PROPERTIES = Set.of("solace_applicationMessageId",
			"solace_applicationMessageType", "solace_correlationId", "solace_httpContentEncoding",
			"solace_dmqEligible", "solace_expiration", "solace_priority");

	public LegacyTransformGcpPubSubConsumerBindingInterceptorFactory(
			ConnectorProperties connectorProperties,
			WorkflowContext workflowContext) {
		this.connectorProperties = connectorProperties;
		this.workflowContext = workflowContext;
	}

	@Override
	@Nullable
	public ConsumerBindingMessageInterceptor createIfNecessary(String binderType,
			ConsumerProperties consumerProperties) {
		if (!"pubsub".equals(binderType)) {
			return null;
		}

		// A Pub/Sub binding whose workflow has transform enabled gets no interceptor, and its
		// messages pass through unchanged.
		if (!isLegacyTransformEnabled(consumerProperties.getBindingName())) {
			return null;
		}
		return new Interceptor();
	}

	@Override
	public int getOrder() {
		// Integer.MAX_VALUE is the largest order value, so in an ascending sort this factory comes
		// after every other.
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns true when the workflow's transform is disabled, the inverse of the transform flag.
	 * The binding name must resolve to a workflow id that is present in getWorkflows().
	 */
	private boolean isLegacyTransformEnabled(String bindingName) {
		String workflowId = workflowContext.getWorkflowIdForBinding(bindingName);
		WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
		return !workflowProperties.getTransform().isEnabled();
	}

	private static class Interceptor implements ConsumerBindingMessageInterceptor {

		@Override
		public Message<?> after(Message<?> message) {
			MessageHeaderAccessor headerAccessor = MessageHeaderAccessor
					.fromMessageHeaders(message.getHeaders());

			// Headers are rewritten on the accessor copy before getMessageHeaders() is read, so
			// the new message carries the changes.
			mapHeaders(headerAccessor);
			Object newPayload = LegacyTransformTypeMappingUtils.mapToSolace(message.getPayload());

			return new GenericMessage<>(newPayload, headerAccessor.getMessageHeaders());
		}

		/// Converts forwarded Solace headers back to their declared types and removes
		/// all other known Solace headers.
		private void mapHeaders(MessageHeaderAccessor headerAccessor) {
			// Only headers named in META are touched; every other header stays as it is.
			for (Map.Entry<String, SolaceHeaderMeta<?>> header : SolaceHeaderMeta.META.entrySet()) {
				String headerKey = header.getKey();
				Object value = headerAccessor.getHeader(headerKey);
				if (value == null) {
					continue;
				}

				if (FORWARDED_SOLACE_PROPERTIES.contains(headerKey)) {
					Class<?> headerType = header.getValue().getType();
					// A value that already has the declared type is left alone.
					if (headerType.isInstance(value)) {
						continue;
					}

					// Parse string values back into the header's declared type
					if (Long.class.isAssignableFrom(headerType) && value instanceof String) {
						// For example, the String "4" on an Integer-typed header becomes 4.
						// Non-numeric text makes parseLong or parseInt throw
						// NumberFormatException. parseBoolean yields false for anything but "true"
						// in any case. A non-String value of the wrong type is kept unchanged.
						headerAccessor.setHeader(headerKey, Long.parseLong(value.toString()));
					} else if (Integer.class.isAssignableFrom(headerType) && value instanceof String) {
						headerAccessor.setHeader(headerKey, Integer.parseInt(value.toString()));
					} else if (Boolean.class.isAssignableFrom(headerType) && value instanceof String) {
						headerAccessor.setHeader(headerKey, Boolean.parseBoolean(value.toString()));
					}
				} else {
					// Every other known Solace header present on the message is removed.
					headerAccessor.removeHeader(headerKey);
				}
			}
		}
	}
}
