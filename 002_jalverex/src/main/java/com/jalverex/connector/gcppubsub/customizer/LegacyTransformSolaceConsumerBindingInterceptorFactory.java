/*
 * Adds, to Solace consumer bindings whose workflow has its transform switched off, an interceptor
 * that reshapes each received message for publishing to Pub/Sub. The factory decides for each
 * binding the same way as its Pub/Sub counterpart, through WorkflowContext and
 * ConnectorProperties. The interceptor turns SDTMap and SDTStream payloads into JSON strings and
 * other payloads into plain Java values. It renames the target destination and delivery attempt
 * headers and drops the Solace headers listed in ignoredSolaceProperties.
 */
package com.jalverex.connector.gcppubsub.customizer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.service.WorkflowContext;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;

public class LegacyTransformSolaceConsumerBindingInterceptorFactory
		implements ConsumerBindingMessageInterceptorFactory {

	private final ConnectorProperties connectorProperties;
	private final WorkflowContext workflowContext;
	/**
	 * Solace headers removed from incoming messages. The set is public and immutable, and Set.of
	 * fails class initialization if an entry is duplicated.
	 */
	public static final Set<String> ignoredSolaceProperties = Set.of(
			"solace_deliveryCount",
			"solace_destination",
			"solace_discardIndication",
			"solace_isReply",
			"solace_receiveTimestamp",
			"solace_redelivered",
			"solace_replicationGroupMessageId",
			"solace_replyTo",
			"solace_timeToLive",
			"solace_dmqEligible",
			"solace_expiration",
			"solace_priority",
			"solace_scst_nullPayload");

	public LegacyTransformSolaceConsumerBindingInterceptorFactory(
			ConnectorProperties connectorProperties,
			WorkflowContext workflowContext) {
		this.connectorProperties = connectorProperties;
		this.workflowContext = workflowContext;
	}

	@Override
	@Nullable
	public ConsumerBindingMessageInterceptor createIfNecessary(String binderType,
			ConsumerProperties consumerProperties) {
		if (!"solace".equals(binderType)) {
			return null;
		}

		// Returns null when the workflow has transform enabled, so those Solace bindings are left
		// untouched.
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
	 * True means the workflow's transform is off. The binding must resolve to a workflow id that
	 * is present in getWorkflows().
	 */
	private boolean isLegacyTransformEnabled(String bindingName) {
		String workflowId = workflowContext.getWorkflowIdForBinding(bindingName);
		WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
		return !workflowProperties.getTransform().isEnabled();
	}

	private static class Interceptor implements ConsumerBindingMessageInterceptor {

		/**
		 * Each interceptor gets its own ObjectMapper with default settings, separate from the
		 * registry mapper used by the producer factory.
		 */
		private final ObjectMapper objectMapper = new ObjectMapper();

		@Override
		public Message<?> after(Message<?> message) {
			// Payload and headers are mapped independently and then combined into a fresh message.
			Object newPayload = mapPayload(message.getPayload());
			MessageHeaders newHeaders = mapHeaders(message.getHeaders());

			return new GenericMessage<>(newPayload, newHeaders);
		}

		private MessageHeaders mapHeaders(MessageHeaders headers) {
			MessageHeaderAccessor headerAccessor = MessageHeaderAccessor.fromMessageHeaders(headers);

			// The loop walks the original immutable headers while edits go to the accessor copy,
			// so removing entries does not disturb the iteration.
			for (Map.Entry<String, Object> header : headers.entrySet()) {
				// id and timestamp are never renamed or removed.
				if ("id".equals(header.getKey()) || "timestamp".equals(header.getKey())) {
					continue;
				}
				if (header.getKey().equals("scst_targetDestination")) {
					// The target destination moves to gcp_pubsub_topic: scst_targetDestination
					// "orders" becomes gcp_pubsub_topic "orders", and the old key is removed.
					headerAccessor.setHeader("gcp_pubsub_topic", header.getValue());
					headerAccessor.removeHeader("scst_targetDestination");
				} else if (header.getKey().equals(SolaceHeaderConstants.DELIVERY_ATTEMPT)) {
					// deliveryAttempt is renamed to solace_deliveryAttempt with the same value.
					headerAccessor.setHeader(SolaceHeaderConstants.SOLACE_DELIVERY_ATTEMPT, header.getValue());
					headerAccessor.removeHeader(SolaceHeaderConstants.DELIVERY_ATTEMPT);
				} else if (header.getKey().startsWith(SolaceHeaderConstants.SOLACE_HEADER_PREFIX)
						&& ignoredSolaceProperties.contains(header.getKey())) {
					// Only ignored Solace headers are dropped. Every other header is kept,
					// including other solace_ ones such as solace_correlationId.
					headerAccessor.removeHeader(header.getKey());
				}
			}

			return headerAccessor.getMessageHeaders();
		}

		private Object mapPayload(Object payload) {
			// Convert SDTMaps and SDTStreams to JSON strings, other payloads to java types
			try {
				// mapFromSolace must return a Map for an SDTMap and a List for an SDTStream;
				// otherwise the cast throws and the error is wrapped below.
				if (payload instanceof SDTMap) {
					Map<?, ?> mapPayload = (Map<?, ?>) LegacyTransformTypeMappingUtils
							.mapFromSolace(payload);
					return objectMapper.writeValueAsString(mapPayload);
				} else if (payload instanceof SDTStream) {
					List<?> listPayload = (List<?>) LegacyTransformTypeMappingUtils
							.mapFromSolace(payload);
					return objectMapper.writeValueAsString(listPayload);
				} else {
					// Any other payload is returned as mapFromSolace converts it, without JSON
					// serialization.
					return LegacyTransformTypeMappingUtils.mapFromSolace(payload);
				}
			} catch (Exception e) {
				// Every failure, checked or unchecked, is rethrown as a RuntimeException with the
				// original as its cause.
				throw new RuntimeException(e);
			}
		}
	}
}
