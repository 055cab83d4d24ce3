/*
 * Supplies, for Pub/Sub producer bindings only, an interceptor that serializes Map and Collection
 * payloads to JSON strings before they are sent. The constructor fetches the JSON ObjectMapper
 * from MimeTypeObjectMapperRegistry once, and every interceptor the factory creates shares it. For
 * any other binder type the factory returns null, meaning no interceptor is added.
 */
package com.jalverex.connector.gcppubsub.customizer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;

import java.util.Collection;
import java.util.Map;

import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.util.MimeTypeUtils;

public class GcpPubSubProducerBindingInterceptorFactory
		implements ProducerBindingMessageInterceptorFactory {

	private final ObjectMapper objectMapper;

	public GcpPubSubProducerBindingInterceptorFactory(
			MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry) {
		objectMapper = mimeTypeObjectMapperRegistry
				.getTargetObjectMapper(MimeTypeUtils.APPLICATION_JSON);
	}

	@Override
	@Nullable
	public ProducerBindingMessageInterceptor createIfNecessary(String binderType,
			ProducerProperties producerProperties) {
		if (!"pubsub".equals(binderType)) {
			return null;
		}
		return new Interceptor(objectMapper);
	}

	@Override
	public int getOrder() {
		// Integer.MIN_VALUE is the smallest value any factory can return, so in an ascending sort
		// by order this factory comes first.
		return Integer.MIN_VALUE;
	}

	private static class Interceptor implements ProducerBindingMessageInterceptor {

		private final ObjectMapper objectMapper;

		private Interceptor(ObjectMapper objectMapper) {
			this.objectMapper = objectMapper;
		}

		/// Converts Map or Collection payloads to a JSON String payload for pub/sub.
		/// Other payloads are passed through unchanged.
		@Override
		public Message<?> before(Message<?> message) {
			Object payload = message.getPayload();

			// Strings, byte arrays and all other types skip serialization, and the original
			// message object is returned.
			if (!(payload instanceof Map || payload instanceof Collection)) {
				return message;
			}

			try {
				// Headers are carried over, so a Map {"a":1} becomes the String {"a":1}. A
				// serialization failure surfaces as MessagingException with the Jackson error as
				// its cause.
				return new GenericMessage<>(
						objectMapper.writeValueAsString(payload), message.getHeaders());
			} catch (JsonProcessingException e) {
				throw new MessagingException("Failed to convert payload to JSON String", e);
			}
		}
	}
}
