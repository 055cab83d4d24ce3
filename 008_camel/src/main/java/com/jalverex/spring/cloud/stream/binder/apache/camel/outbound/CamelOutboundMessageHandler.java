/*
 * Sends Spring messages into a Camel route through a ProducerTemplate at the producer
 * destination's direct endpoint. start and stop start and stop that route under a lock and flip
 * the running flag that handleMessage checks first. A send either blocks or, when the async
 * extension property is set, returns at once with a future. When that future completes, it reports
 * to an optional publish ack callback taken from the message headers. Failures are wrapped in
 * MessagingException and also posted to the error channel when one was given. Headers may be
 * rewritten by an OutboundMessageHeaderCustomizer bean looked up once at construction.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.outbound;

import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelProducerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelProducerDestination;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelExecutionException;
import org.apache.camel.ProducerTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.Lifecycle;
import org.springframework.integration.StaticMessageHeaderAccessor;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.ErrorMessage;
import org.springframework.util.StringUtils;

public class CamelOutboundMessageHandler implements MessageHandler, Lifecycle {
	private static final Logger LOGGER = LoggerFactory.getLogger(CamelOutboundMessageHandler.class);
	private final CamelProducerDestination producerDestination;
	private final ExtendedProducerProperties<CamelProducerProperties> producerProperties;
	private final MessageChannel errorChannel;
	private final CamelContext camelContext;
	private final ProducerTemplate producerTemplate;
    private final String id = UUID.randomUUID().toString();
	private final Object lifecycleLock = new Object();
    /**
     * Volatile because handleMessage reads it without taking lifecycleLock.
     */
    private volatile boolean running;
	/**
	 * Null when there is no application context or no single matching bean.
	 */
	private final OutboundMessageHeaderCustomizer headerCustomizer;

	public CamelOutboundMessageHandler(CamelProducerDestination producerDestination,
											 ExtendedProducerProperties<CamelProducerProperties> producerProperties,
											 MessageChannel errorChannel, CamelContext camelContext,
											 ApplicationContext applicationContext, ProducerTemplate producerTemplate) {
		LOGGER.info("<MessageHandler ID: {}> Creating CamelOutboundMessageHandler with Destination '{}'", id, producerDestination.getName());
		this.producerDestination = producerDestination;
		this.producerProperties = producerProperties;
		this.errorChannel = errorChannel;
		this.camelContext = camelContext;
		this.producerTemplate = producerTemplate;
		this.headerCustomizer = getOutboundMessageHeaderCustomizer(applicationContext);
	}

	@Override
	public void handleMessage(Message<?> message) throws MessagingException {
		// The exception is posted to the error channel, if one exists, before it is thrown.
		if (!isRunning()) {
			throw handleException(String.format("<MessageHandler ID: %s> Cannot send message since message handler is not running or has been instructed to stop", id));
		}

		LOGGER.debug("<MessageHandler ID: {}> received message: {}", id, StaticMessageHeaderAccessor.getId(message));
		String destinationName = producerDestination.getName();

		try {
			// Use the target destination header as the destination name if present
			if (StringUtils.hasText(
                message.getHeaders().get("scst_targetDestination", String.class))) {

				LOGGER.debug("<MessageHandler ID: {}> Publishing to a dynamic destination based on " +
                                "header values '{}' and '{}' (if present)", id, "scst_targetDestination",
                        "solace_connector_scst_targetDestinationType");
				// Trimmed, so " orders " becomes "orders". requireNonNull cannot fail here because
				// hasText already passed.
				destinationName = Objects.requireNonNull(
								message.getHeaders().get("scst_targetDestination", String.class))
						.trim();
			}

			// TODO Need to decide how we want to provide this ack callback within Camel
			PublishAcknowledgmentCallback publishAckCallback =
                    message.getHeaders().get(
                            "solace_connector_scst_publishAcknowledgmentCallback",
                            PublishAcknowledgmentCallback.class);
			LOGGER.debug("<MessageHandler ID: {}> Sending message to destination [ {} ]", id, destinationName);

			// Only the async branch returns before the route finishes. Both branches check
			// publishAckCallback for null, since the header is optional.
			if(producerProperties.getExtension().isAsync()){
				CompletableFuture<Object> future = producerTemplate.asyncRequestBodyAndHeaders(
                        producerDestination.getCamelRouteInfo().directEndpointUri(),
						message.getPayload(),customizeHeaders(message.getHeaders()));
				// Runs on whichever thread completes the future. handleException still posts to
				// the error channel, but its return value is dropped because the caller has
				// already returned.
				future.whenComplete((mayBeExchange,throwable) -> {
					if(throwable != null) {
						if(publishAckCallback != null){
							publishAckCallback.onPublishFailure(throwable);
							LOGGER.debug("<MessageHandler ID: {}> Nacked, message publishing failed due to:{}", id, throwable);	
						}
						handleException("asynchronous publishing failed", (Exception) throwable);
					} else if(publishAckCallback != null) {
						publishAckCallback.onPublishSuccess();
						LOGGER.debug("<MessageHandler ID: {}>: Acked", id);
					}
				});
			}
			else{
				try {
					// Blocks until the route has processed the exchange, so success is reported
					// only after it returns; a failed exchange surfaces as
					// CamelExecutionException.
					producerTemplate.sendBodyAndHeaders(
							producerDestination.getCamelRouteInfo().directEndpointUri(),
							message.getPayload(), customizeHeaders(message.getHeaders()));
					if(publishAckCallback != null){
						publishAckCallback.onPublishSuccess();
					}
				} catch (CamelExecutionException e) {
					if(publishAckCallback != null){
						publishAckCallback.onPublishFailure(e);
					}
					// Rethrown to the outer catch, which wraps it and posts it to the error
					// channel.
					throw e;
				}
			}
		} catch (Exception e) {
			// Every failure in the send path ends here, including the rethrown
			// CamelExecutionException.
			throw handleException(String.format(
					"<MessageHandler ID: %s> Failed to send message", id), e);
		}
	}

	@Override
	public void start() {
		LOGGER.info("<MessageHandler ID: {}> Starting camel producer...", id);
		// Holding the lock makes the running check and the route start one step with respect to a
		// concurrent stop.
		synchronized (lifecycleLock) { // TODO Should we replace sync block with a reentrant lock w/ tryLock() and timeout?
			if (isRunning()) {
				LOGGER.info("<MessageHandler ID: {}> Nothing to do, message handler is already running", id);
				return;
			}
			try {
				camelContext.getRouteController().startRoute(producerDestination.getCamelRouteInfo().routeId());
				// Set only once startRoute has returned, so a failed start leaves the handler not
				// running.
				running = true;
			} catch (Exception e) {
				RuntimeException startException = new RuntimeException(
						String.format("<MessageHandler ID: %s> Failed to start camel producer", id), e);
				try {
					stop();
				} catch (Exception stopException) {
					startException.addSuppressed(stopException);
				}
				throw startException;
			}
		}

		LOGGER.info("<MessageHandler ID: {}> Started camel producer", id);
	}

	@Override
	public void stop() {
		LOGGER.info("<MessageHandler ID: {}> Stopping camel producer to destination '{}'", id, producerDestination.getName()); // TODO Update logging to include VPN info
		synchronized (lifecycleLock) {
			if (!isRunning()) {
				LOGGER.info("<MessageHandler ID: {}> Nothing to do as message handler is already stopped", id);
				return;
			}
			try {
				camelContext.getRouteController().stopRoute(producerDestination.getCamelRouteInfo().routeId());
				// If stopRoute throws, running stays true.
				running = false;
			} catch (Exception e) {
				throw new RuntimeException(String.format(
						"<MessageHandler ID: %s> Failed to stop camel producer", id), e);
			}
		}

		LOGGER.info("<MessageHandler ID: {}> Stopped camel producer to destination '{}'",
				id, producerDestination.getName());
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	private MessagingException handleException(String msg) {
		return handleException(msg, null);
	}

	/**
	 * Builds the exception and, as a side effect, publishes it as an ErrorMessage when an error
	 * channel exists.
	 */
	private MessagingException handleException(String msg, Exception cause) {
		MessagingException messagingException = cause != null ? new MessagingException(msg, cause) : new MessagingException(msg);
		if (errorChannel != null) {
			LOGGER.debug("<MessageHandler ID: {}> Publishing error to the error channel: {}", id, messagingException.getMessage());
			errorChannel.send(new ErrorMessage(messagingException));
		}
		return messagingException;
	}

	/**
	 * Without a customizer, the original headers are passed through unchanged.
	 */
	private MessageHeaders customizeHeaders(MessageHeaders original) {
		if (headerCustomizer == null) {
			return original;
		} else {
			return headerCustomizer.customizeHeaders(original);
		}
	}

	private static OutboundMessageHeaderCustomizer getOutboundMessageHeaderCustomizer(ApplicationContext applicationContext) {
		if (applicationContext == null) {
			return null;
		}

		try {
			// BeansException covers both a missing bean and more than one match, so either case
			// yields null and no customizing.
			return applicationContext.getBean(OutboundMessageHeaderCustomizer.class);
		} catch (BeansException e) {
			return null;
		}
	}
}
