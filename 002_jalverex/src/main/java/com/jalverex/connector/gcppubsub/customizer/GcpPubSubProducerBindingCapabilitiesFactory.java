/*
 * Tells the connector core how a Pub/Sub producer binding behaves. create reads the Pub/Sub sync
 * flag from the binding's extended properties once and picks an acknowledgment mode from it. It
 * stores that mode with the binding name in an immutable capabilities object. The error
 * destination name is always the destination plus ".errors".
 */
package com.jalverex.connector.gcppubsub.customizer;

import com.google.cloud.spring.stream.binder.pubsub.properties.PubSubProducerProperties;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities.ProducerAckMode;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;

public class GcpPubSubProducerBindingCapabilitiesFactory
		implements ProducerBindingCapabilitiesFactory {

	@Override
	public String getBinderType() {
		return "pubsub";
	}

	@Override
	public ProducerBindingCapabilities create(ProducerProperties producerProperties) {
		// The unchecked cast assumes the core passes ExtendedProducerProperties whose extension is
		// PubSubProducerProperties. Anything else fails with ClassCastException, at the latest
		// when getExtension() is read.
		@SuppressWarnings("unchecked")
		ExtendedProducerProperties<PubSubProducerProperties> extendedProducerProperties =
				(ExtendedProducerProperties<PubSubProducerProperties>) producerProperties;

		// A sync extension maps to SYNC and anything else to ASYNC_BY_CALLBACK_HEADER. The mode is
		// fixed at creation, so later changes to the extension are not seen.
		ProducerAckMode producerAckMode = extendedProducerProperties.getExtension().isSync() ?
				ProducerAckMode.SYNC :
				ProducerAckMode.ASYNC_BY_CALLBACK_HEADER;

		return new GcpPubSubProducerBindingCapabilities(producerProperties.getBindingName(),
				producerAckMode);
	}

	private static final class GcpPubSubProducerBindingCapabilities
			implements ProducerBindingCapabilities {

		private final String bindingName;
		private final ProducerAckMode producerAckMode;

		private GcpPubSubProducerBindingCapabilities(String bindingName,
				ProducerAckMode producerAckMode) {
			this.bindingName = bindingName;
			this.producerAckMode = producerAckMode;
		}

		@Override
		public String getBindingName() {
			return bindingName;
		}

		@Override
		public ProducerAckMode getAcknowledgmentMode() {
			return producerAckMode;
		}

		@Override
		public String getErrorsBaseName(String destination, Binder<?, ?, ?> binder) {
			// Unlike the consumer side, no subscription lookup is made: destination "orders" gives
			// "orders.errors".
			return "%s.errors".formatted(destination);
		}
	}
}
