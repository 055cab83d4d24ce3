/*
 * Connects Camel routes to a Spring Integration flow. The constructor registers two routes on the
 * given CamelContext, and both start disabled. The error route passes the caught exception to the
 * adapter's error handling. The handler route uses ConsumerProcessor to turn each Camel message
 * into a Spring message and send it on. doStart starts the error, handler and source routes in
 * that order, and doStop stops them in reverse. Each exchange is finished through a
 * CamelAcknowledgmentCallback, and a thread-local holder carries error-message attributes from
 * mapping to any error message built on the same thread.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.inbound;

import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.acknowledge.CamelAcknowledgmentCallback;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelConsumerDestination;

import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.camel.AsyncCallback;
import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.support.AsyncProcessorSupport;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.RequeueCurrentMessageException;
import org.springframework.core.AttributeAccessor;
import org.springframework.integration.IntegrationMessageHeaderAccessor;
import org.springframework.integration.StaticMessageHeaderAccessor;
import org.springframework.integration.acks.AckUtils;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.context.OrderlyShutdownCapable;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;

public class CamelInboundChannelAdapter extends MessageProducerSupport implements OrderlyShutdownCapable {
	/**
	 * Random per instance; it appears only in log lines and exception messages, to tell adapters
	 * apart.
	 */
	private final String id = UUID.randomUUID().toString();
	private final CamelConsumerDestination consumerDestination;
	private final ExtendedConsumerProperties<CamelConsumerProperties> consumerProperties;
	private final CamelContext camelContext;
	/**
	 * Holds the three route ids in start order; it is built once in the constructor as an
	 * immutable List.of.
	 */
	private final List<String> routeIds;

	private static final Logger LOGGER = LoggerFactory.getLogger(CamelInboundChannelAdapter.class);
	/**
	 * Static, so every adapter instance shares it. It is keyed by thread only, which is why
	 * process clears it in its finally block: otherwise a later exchange on the same thread would
	 * pick up stale attributes.
	 */
	private static final ThreadLocal<AttributeAccessor> errorMessageAttributesHolder = new ThreadLocal<>();

	public CamelInboundChannelAdapter(CamelConsumerDestination consumerDestination,
									  ExtendedConsumerProperties<CamelConsumerProperties> consumerProperties,
									  CamelContext camelContext) {
		this.consumerDestination = consumerDestination;
		this.consumerProperties = consumerProperties;
		this.camelContext = camelContext;

		// The handler route id is the source route id with a prefix, so a source route "orders"
		// gives "messageHandler:orders".
		String messageHandlerRouteId = "messageHandler:" +
			consumerDestination.getCamelRouteInfo().routeId();
		try {
			camelContext.addRoutes(new RouteBuilder() {
				@Override
				public void configure() throws Exception {
					// The error route reads the Spring Message from the exchange body and the
					// exception from the EXCEPTION_CAUGHT property. autoStartup(false) keeps it
					// idle until doStart starts it.
					from(consumerDestination.getCamelErrorRouteInfo().directEndpointUri())
						.routeId(consumerDestination.getCamelErrorRouteInfo().routeId())
						.autoStartup(false)
						.process(exchange -> CamelInboundChannelAdapter.this.sendErrorMessageIfNecessary(
							exchange.getMessage(Message.class),
							exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class)));
					// Consumes the direct endpoint named in the source route info and hands every
					// exchange to a new ConsumerProcessor.
					from(consumerDestination.getCamelRouteInfo().directEndpointUri())
						.routeId(messageHandlerRouteId)
						.autoStartup(false)
						.process(new ConsumerProcessor());
				}
			});
		} catch (Exception e) {
			// A failure while adding either route ends construction. The message names the handler
			// route id even when the error route was the one that failed.
			throw new RuntimeException(String.format("Failed to create camel route %s", messageHandlerRouteId), e);
		}

		// Start order: the error and handler routes first, then the source route, so a consumer is
		// ready on each direct endpoint before messages are produced into it.
		routeIds = List.of(consumerDestination.getCamelErrorRouteInfo().routeId(), messageHandlerRouteId,
				consumerDestination.getCamelRouteInfo().routeId());
	}

	public CamelConsumerDestination getConsumerDestination() {
		return consumerDestination;
	}

	public ExtendedConsumerProperties<CamelConsumerProperties> getConsumerProperties() {
		return consumerProperties;
	}

	public CamelContext getCamelContext() {
		return camelContext;
	}

	@Override
	protected void doStart() {
		LOGGER.info("Starting inbound adapter {}", id);
		if (isRunning()) {
			LOGGER.warn("Nothing to do. Inbound message channel adapter {} is already running", id);
			return;
		}

		try {
			for (String routeId : routeIds) {
				LOGGER.trace("Starting route {}", routeId);
				camelContext.getRouteController().startRoute(routeId);
				camelContext.getRoute(routeId).setRouteController(camelContext.getRouteController());
			}
		} catch (Exception e) {
			// Wraps any start failure with the adapter id. stop() is tried before rethrowing, and
			// an exception from it is attached as suppressed so the start failure stays the
			// primary cause.
			RuntimeException startException = new RuntimeException(
					String.format("<MessageHandler ID: %s> Failed to start camel consumer", id), e);
			try {
				stop();
			} catch (Exception stopException) {
				startException.addSuppressed(stopException);
			}
			throw startException;
		}

		LOGGER.info("Started inbound adapter {}", id);
	}

	@Override
	protected void doStop() {
		if (!isRunning()) {
			return;
		}

		LOGGER.info("Stopping inbound adapter {}", id);

		try {
			//Need to stop routes in the reverse order
            ListIterator<String> routeIdIterator = routeIds.listIterator(routeIds.size());
			// Walks source, then handler, then error, so the source stops first and no message is
			// pushed into a direct endpoint whose consumer has already stopped.
			while (routeIdIterator.hasPrevious()) {
				String routeId = routeIdIterator.previous();
				LOGGER.trace("Stopping route {}", routeId);
				camelContext.getRouteController().stopRoute(routeId);
			}
		} catch (Exception e) {
			throw new RuntimeException(String.format("<MessageHandler ID: %s> Failed to stop camel consumer", id), e);
		}

		LOGGER.info("Stopped inbound adapter {}", id);
	}

	@Override
	public int beforeShutdown() {
		// Stops all three routes in the first phase of an orderly shutdown; nothing further is
		// done afterwards.
		stop();
		return 0;
	}

	@Override
	public int afterShutdown() {
		return 0;
	}

	@Override
	protected AttributeAccessor getErrorMessageAttributes(@Nullable Message<?> message) {
		// While process is running on this thread, error messages built by
		// sendErrorMessageIfNecessary get the attributes it stored, which include the raw Camel
		// message. Otherwise the default attributes from the superclass are used.
		AttributeAccessor attributes = errorMessageAttributesHolder.get();
		return attributes == null ? super.getErrorMessageAttributes(message) : attributes;
	}

	/**
	 * Processes an exchange asynchronously. The returned boolean tells Camel whether
	 * asyncCallback.done has already been called.
	 */
	private class ConsumerProcessor extends AsyncProcessorSupport {
		private static final Logger LOGGER = LoggerFactory.getLogger(ConsumerProcessor.class);

		@Override
		public boolean process(Exchange exchange, AsyncCallback asyncCallback) {
			// Created on the Camel thread, so this callback sees itself as synchronous here.
			CamelAcknowledgmentCallback acknowledgmentCallback = new CamelAcknowledgmentCallback(exchange, asyncCallback);
			try {
				Message<?> message;
				try {
					// Attributes are stored before mapping, so an error message for a mapping
					// failure still carries the source message and the ack callback.
					setErrorMessageAttributes(acknowledgmentCallback, exchange.getMessage());
					message = map(exchange.getMessage(), acknowledgmentCallback);
					// Replaces the first attribute set with one built for the mapped message; this
					// time only the source data is added.
					setErrorMessageAttributes(message, exchange.getMessage());
				} catch (RuntimeException e) {
					// I/O or user content mapper error
					boolean processedByErrorHandler = sendErrorMessageIfNecessary(null, e); // TODO Pass in a message when possible
					if (processedByErrorHandler) {
						AckUtils.autoAck(acknowledgmentCallback);
						return true;
					}

					LOGGER.warn("Failed to map a Apache Camel message to a Spring Message and no error channel was configured. Message will be rejected.", e);
					AckUtils.reject(acknowledgmentCallback);
					return true;
				}

				// Attempt to increment delivery attempt
				AtomicInteger deliveryAttempt = StaticMessageHeaderAccessor.getDeliveryAttempt(message);
				if (deliveryAttempt != null) {
					deliveryAttempt.incrementAndGet();
				}

				sendMessage(message);  // SI/integration code

				// Accepts only when auto-ack is still enabled and nothing downstream has already
				// acknowledged.
				AckUtils.autoAck(acknowledgmentCallback);
			} catch (Exception e) {
				try {
					// Searches the whole cause chain, subclasses included. The callback then
					// handles REQUEUE the same way as REJECT.
					if (ExceptionUtils.indexOfType(e, RequeueCurrentMessageException.class) > -1) {
						LOGGER.debug("Exception thrown while processing message. Message will be requeued.", e);
						AckUtils.requeue(acknowledgmentCallback);
					} else {
						LOGGER.warn("Exception thrown while processing message. Message will be rejected.", e);
						AckUtils.reject(acknowledgmentCallback);
					}
				} catch (Throwable t) {
					// If acknowledging throws, the processing exception is attached to that
					// failure, which then leaves process.
					t.addSuppressed(e);
					throw t;
				}
			} finally {
				errorMessageAttributesHolder.remove();
			}

			// True when done was already called on this thread. False when the ack was deferred
			// with noAutoAck, so Camel waits for a later acknowledge from another thread.
			return acknowledgmentCallback.isAcknowledged();
		}

		/**
		 * A null body becomes an empty byte array plus a flag header. Camel headers are copied,
		 * the ack callback header always overwrites any copy, and the delivery attempt is set only
		 * when it is absent.
		 */
		private Message<?> map(org.apache.camel.Message camelMessage, AcknowledgmentCallback acknowledgmentCallback) {
			Object payload = camelMessage.getBody();
			boolean isNullPayload = payload == null;
			if (isNullPayload) {
				payload = new byte[0];
			}

			MessageBuilder<?> messageBuilder = MessageBuilder
					.withPayload(payload)
					.copyHeaders(camelMessage.getHeaders())
					.setHeader(
							"acknowledgmentCallback",
							acknowledgmentCallback)
					.setHeaderIfAbsent(
							IntegrationMessageHeaderAccessor.DELIVERY_ATTEMPT,
							new AtomicInteger(0));

			// DELIVERY_ATTEMPT may arrive as a string; convert it to an AtomicInteger when possible
			Object deliveryAttempt = messageBuilder.getHeaders().get(IntegrationMessageHeaderAccessor.DELIVERY_ATTEMPT);
			// A String header "3" becomes AtomicInteger(3), which process then raises to 4.
			if (deliveryAttempt instanceof String) {

				try {
					messageBuilder.setHeader(
							IntegrationMessageHeaderAccessor.DELIVERY_ATTEMPT,
							new AtomicInteger(Integer.parseInt(((String) deliveryAttempt))));
				} catch (NumberFormatException e) {
					LOGGER.warn("Failed to parse DELIVERY_ATTEMPT ignoring", e);
				}
			}

			if (isNullPayload) {
				LOGGER.debug("Null payload detected, setting Spring header {}",
						"camel_scst_nullPayload");
				// Lets downstream code tell an empty byte array that stood in for a null body from
				// a real empty payload.
				messageBuilder.setHeader("camel_scst_nullPayload", true);
			}

			return messageBuilder.build();
		}

		private void setErrorMessageAttributes(AcknowledgmentCallback acknowledgmentCallback,
											   org.apache.camel.Message camelMessage) {
			// Must be removed first; otherwise the overridden getErrorMessageAttributes would
			// return the previous thread-local instead of building fresh attributes.
			errorMessageAttributesHolder.remove();
			AttributeAccessor attributes = getErrorMessageAttributes(null);
			errorMessageAttributesHolder.set(attributes);
			attributes.setAttribute(
					"Camel_acknowledgmentCallback",
					acknowledgmentCallback);
			attributes.setAttribute("Camel_sourceData", camelMessage);
		}

		private void setErrorMessageAttributes(Message<?> message,
											   org.apache.camel.Message camelMessage) {
			errorMessageAttributesHolder.remove();
			AttributeAccessor attributes = getErrorMessageAttributes(message);
			errorMessageAttributesHolder.set(attributes);
			attributes.setAttribute("Camel_sourceData", camelMessage);
		}
	}
}
