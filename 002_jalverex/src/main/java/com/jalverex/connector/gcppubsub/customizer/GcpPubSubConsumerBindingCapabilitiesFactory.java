/*
 * Tells the connector core how a Pub/Sub consumer binding behaves. create wraps the binding's
 * ConsumerProperties in a small object that keeps only the binding name. That object reports
 * acknowledgment through a callback header. It also works out the error destination name by
 * looking up the binding's Pub/Sub extended properties on the binder each time it is asked.
 */
package com.jalverex.connector.gcppubsub.customizer;

import com.google.cloud.spring.stream.binder.pubsub.PubSubMessageChannelBinder;
import com.google.cloud.spring.stream.binder.pubsub.properties.PubSubConsumerProperties;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.ConsumerProperties;

public class GcpPubSubConsumerBindingCapabilitiesFactory
		implements ConsumerBindingCapabilitiesFactory {

	@Override
	public String getBinderType() {
		return "pubsub";
	}

	@Override
	public ConsumerBindingCapabilities create(ConsumerProperties consumerProperties) {
		return new GcpPubSubConsumerBindingCapabilities(consumerProperties);
	}

	private static final class GcpPubSubConsumerBindingCapabilities
			implements ConsumerBindingCapabilities {

		private final String bindingName;

		public GcpPubSubConsumerBindingCapabilities(ConsumerProperties consumerProperties) {
			this.bindingName = consumerProperties.getBindingName();
		}

		@Override
		public String getBindingName() {
			return bindingName;
		}

		@Override
		public ConsumerAckMode getAcknowledgmentMode() {
			return ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER;
		}

		@Override
		public String getErrorsBaseName(String destination, String group, Binder<?, ?, ?> binder) {
			// The binder must be a PubSubMessageChannelBinder, or this cast throws
			// ClassCastException.
			PubSubMessageChannelBinder pubSubBinder = (PubSubMessageChannelBinder) binder;

			PubSubConsumerProperties pubSubConsumerProperties = pubSubBinder
					.getExtendedConsumerProperties(bindingName);
			String subscriptionName = pubSubConsumerProperties.getSubscriptionName();
			// A set subscription name takes precedence: subscription "orders-sub" gives
			// "orders-sub.errors". With no subscription, destination "orders" gives
			// "orders.errors".
			if (subscriptionName != null) {
				return "%s.errors".formatted(subscriptionName);
			} else {
				return "%s.errors".formatted(destination);
			}
		}
	}
}
