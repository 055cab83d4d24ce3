/*
 * Publishes outgoing Spring messages to Salesforce through an async publisher, which the
 * constructor creates and registers under the producer destination name. start() configures the
 * publisher if it is inactive and sets the running flag. handleMessage refuses messages while that
 * flag is false. stop() closes an active publisher and clears the flag. start and stop share a
 * lock so their check-then-act steps don't interleave, and the volatile flag lets handleMessage
 * read the current state without locking.
 */
package com.jalverex.connector.core.io.outbound;

import com.jalverex.connector.core.io.sfdc.SFDCPubSub;
import com.jalverex.connector.core.io.sfdc.SalesforceAsyncPublisher;

import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.context.Lifecycle;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.ErrorMessage;
import org.springframework.util.StringUtils;

public class SFDCOutboundMessageHandler implements MessageHandler, Lifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger(SFDCOutboundMessageHandler.class);
    private final ProducerDestination producerDestination;
    private final MessageChannel errorChannel;
    private final String id = UUID.randomUUID().toString();
    private final Object lifecycleLock = new Object();
    /**
     * Written only under lifecycleLock, read without it by handleMessage and isRunning.
     */
    private volatile boolean running;
    private final SalesforceAsyncPublisher salesforceAsyncPublisher;

    public SFDCOutboundMessageHandler(ProducerDestination producerDestination, MessageChannel errorChannel,
                                      SFDCPubSub sfdcPubSub) {
        LOGGER.info("<MessageHandler ID: {}> Creating SFDCOutboundMessageHandler with Destination '{}'", id,
                producerDestination.getName());
        this.producerDestination = producerDestination;
        this.errorChannel = errorChannel;

        this.salesforceAsyncPublisher = sfdcPubSub.createAsyncPublisher();
        sfdcPubSub.registerPublisher(this.producerDestination.getName(), salesforceAsyncPublisher);
    }

    @Override
    public void handleMessage(Message<?> message) throws MessagingException {
        // The exception is also posted to the error channel by handleException before being
        // thrown.
        if (!isRunning()) {
            throw handleException(String.format("<MessageHandler ID: %s> Cannot send message since message handler is not running or has been instructed to stop", id));
        };

        // A new random ID per call, not taken from the message, used to correlate this call's log
        // lines and passed to the publisher.
        String messageId = UUID.randomUUID().toString();
        LOGGER.debug("<MessageHandler ID: {}> received message: {}", id, messageId);

        // Handles acknowledgment over the received message
        final PublishAcknowledgmentCallback publishAckCallback = message.getHeaders().get("solace_connector_scst_publishAcknowledgmentCallback", PublishAcknowledgmentCallback.class);

        try {
            String destination;
            // hasText needs at least one non-whitespace character, so a whitespace-only header
            // falls back to the binding destination. A used value is trimmed, for example "
            // Foo__e " becomes "Foo__e".
            if (StringUtils.hasText(message.getHeaders().get("scst_targetDestination", String.class))) {
                LOGGER.debug("<MessageHandler ID: {}> Dynamic Destination header is present on message: '{}'", id, messageId);
                destination = Objects.requireNonNull(message.getHeaders().get("scst_targetDestination", String.class)).trim();
            } else {
                // Use producer destination from the application configuration (Binding topic)
                destination = producerDestination.getName();
            }
            LOGGER.debug("<MessageHandler ID: {}> Publishing message: '{}' to a destination '{}'", id, messageId, destination);
            // Only exceptions thrown synchronously by this call reach the catch below.
            salesforceAsyncPublisher.publishMessage(destination, message, messageId);
        } catch (Exception e) {
            // When the message carries an acknowledgment callback, the failure goes only to that
            // callback: nothing is thrown and nothing is sent to the error channel.
            if (publishAckCallback != null) {
                publishAckCallback.onPublishFailure(e);
            } else {
                throw handleException(String.format("<MessageHandler ID: %s> Failed to publish message: %s", id, messageId), e);
            }

        }

    }

    @Override
    public void start() {
        LOGGER.info("<MessageHandler ID: {}> Starting salesforce producer...", id);
        synchronized (lifecycleLock) {
            if (isRunning()) {
                LOGGER.info("<MessageHandler ID: {}> Nothing to do, message handler is already running", id);
                return;
            }
            // Configures only an inactive publisher, so an already-active one is not configured
            // again on start.
            if (!salesforceAsyncPublisher.isActive()) {
                this.salesforceAsyncPublisher.configure(null);
            }
            running = true;
            LOGGER.info("<MessageHandler ID: {}> Started salesforce producer", id);
        }
    }

    @Override
    public void stop() {
        LOGGER.info("<MessageHandler ID: {}> Stopping salesforce producer to destination '{}'", id, this.producerDestination.getName());
        synchronized (lifecycleLock) {
            if (!isRunning()) {
                LOGGER.info("<MessageHandler ID: {}> Nothing to do as message handler is already stopped", id);
                return;
            }
            // The running flag is cleared even if the publisher was already inactive.
            if (salesforceAsyncPublisher.isActive()) {
                LOGGER.info("<MessageHandler ID: {}> Closing Salesforce Async Publisher", id);
                salesforceAsyncPublisher.close();
            }
            running = false;
        }
        LOGGER.info("<MessageHandler ID: {}> Stopped salesforce producer to destination '{}'", id, this.producerDestination.getName());
    }

    @Override
    public boolean isRunning() {
        return running;
    }


    private MessagingException handleException(String msg) {
        return handleException(msg, null);
    }

    /**
     * Builds the exception and posts it to the error channel when one exists, but returns rather
     * than throws; callers throw it themselves.
     */
    private MessagingException handleException(String msg, Exception cause) {
        MessagingException messagingException = cause != null ? new MessagingException(msg, cause) : new MessagingException(msg);
        if (errorChannel != null) {
            LOGGER.debug("<MessageHandler ID: {}> Publishing error to error channel: {}", id, messagingException.getMessage());
            errorChannel.send(new ErrorMessage(messagingException));
        }
        return messagingException;
    }
}
