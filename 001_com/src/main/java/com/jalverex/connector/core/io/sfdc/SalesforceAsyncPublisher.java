package com.jalverex.connector.core.io.sfdc;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.RemovalListener;
import com.salesforce.eventbus.protobuf.ProducerEvent;
import com.salesforce.eventbus.protobuf.PubSubGrpc;
import com.salesforce.eventbus.protobuf.PublishRequest;
import com.salesforce.eventbus.protobuf.PublishResponse;
import com.salesforce.eventbus.protobuf.PublishResult;
import com.salesforce.eventbus.protobuf.SchemaInfo;
import com.salesforce.eventbus.protobuf.SchemaRequest;
import com.salesforce.eventbus.protobuf.TopicInfo;
import com.salesforce.eventbus.protobuf.TopicRequest;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceErrorType;
import com.jalverex.connector.core.io.sfdc.exception.SalesforcePublisherException;
import com.jalverex.connector.core.io.util.SalesforceHelper;

import io.grpc.Metadata;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.Message;

/**
 * SalesforceAsyncPublisher is a wrapper class for the Salesforce PubSubAsynStubClient and Salesforce PubSubBlockingStubClient.
 * It publishes messages to the Salesforce Event Bus asynchronously.
 * <p>
 * This class provides functionality to:
 * - Create and manage publish streams with Salesforce
 * - Handle schema information for topics
 * - Publish messages with correlation IDs for tracking
 * - Manage stream lifecycle (creation, recreation, cleanup)
 * - Handle publish responses and errors
 * </p>
 */
public class SalesforceAsyncPublisher {
    private static final Logger LOGGER = LoggerFactory.getLogger(SalesforceAsyncPublisher.class);

    private static final String ERROR_CODE_KEY = "error-code";
    private static final String LOG_PREFIX = "Publisher {} ";

    private static final int MESSAGE_TIMEOUT_MINUTES = 5;

    @Getter
    private final String id;
    private final PubSubGrpc.PubSubStub pubsubAsyncStubClient;
    private final PubSubGrpc.PubSubBlockingStub pubsubBlockingStubClient;
    private volatile ClientCallStreamObserver<PublishRequest> requestStream;
    private final Cache<String, SalesforceMessage> pendingMessages;
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final Map<String, SchemaInfo> destinationSchemaInfoMap = new ConcurrentHashMap<>();

    @Getter
    private final AtomicInteger currentRetryAttempt = new AtomicInteger(0);
    @Getter
    private final AtomicBoolean inRetryCycle = new AtomicBoolean(false);
    private ScheduledExecutorService retryScheduler = Executors.newSingleThreadScheduledExecutor();
    private final ReentrantLock streamLock = new ReentrantLock();
    private final Condition streamAvailable = streamLock.newCondition();
    private volatile PublishCallback currentPublishCallback;

    public SalesforceAsyncPublisher(PubSubGrpc.PubSubStub pubsubAsyncStubClient, PubSubGrpc.PubSubBlockingStub pubsubBlockingStubClient) {
        this.id = UUID.randomUUID().toString();
        this.pubsubAsyncStubClient = pubsubAsyncStubClient;
        this.pubsubBlockingStubClient = pubsubBlockingStubClient;
        // Entries expire 5 minutes after they are put, and a resend does not re-put them, so the
        // timer keeps running from the first publish. On expiry MessageExpiryHandler fails the
        // message's acknowledgment callback, so a message that never gets a PublishResult is still
        // settled.
        this.pendingMessages = Caffeine.newBuilder()
                .expireAfterWrite(MESSAGE_TIMEOUT_MINUTES, TimeUnit.MINUTES)
                .removalListener(new MessageExpiryHandler())
                .build();
    }

    /**
     * Configure the publisher with a callback that will handle responses and manage the stream lifecycle
     * @param publishCallback callback to handle publish responses and errors
     */
    public void configure(PublishCallback publishCallback) {
        LOGGER.info(LOG_PREFIX + "Configuring SalesforceAsyncPublisher", id);
        // Create a new retryScheduler if the old one was shutdown
        if (retryScheduler == null || retryScheduler.isShutdown() || retryScheduler.isTerminated()) {
            this.retryScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        this.currentPublishCallback = publishCallback;
        createPublishStream(publishCallback);
    }

    private void validateTopicName(String topicName) {
        if (StringUtils.isBlank(topicName)) {
            throw new IllegalArgumentException("Topic name cannot be null, empty or blank");
        }
    }



    /**
     * Create a publish stream with Salesforce
     * @param publishCallback callback to handle publish responses
     */
    public void createPublishStream(PublishCallback publishCallback) {
        streamLock.lock();
        try {
            // Close existing stream if it exists
            if (requestStream != null) {
                LOGGER.debug(LOG_PREFIX + "Request stream already exists, closing it before creating a new one", id);
                // The old stream is completed while streamLock is held, so a concurrent recreation
                // or close cannot complete the same stream twice. Completing it does not touch
                // pending messages; those are resent by attemptStreamRecreation.
                requestStream.onCompleted();
            }
            
            LOGGER.debug(LOG_PREFIX + "Creating publish stream", id);
            // The observer captures the callback passed in here, so every stream has its own
            // PublishResponseObserver. An observer from an older stream can still deliver
            // callbacks for that stream.
            requestStream = (ClientCallStreamObserver<PublishRequest>)
                    pubsubAsyncStubClient.publishStream(new PublishResponseObserver(publishCallback));
            LOGGER.debug(LOG_PREFIX + "Publish stream created successfully", id);
            // Marking the stream active also ends the retry cycle and resets the attempt counter.
            // That is what releases publishers waiting in waitIfStreamNotAvailable once signalAll
            // runs.
            setActiveState(true);
            // Signal that the stream is now available
            streamAvailable.signalAll();
        } finally {
            streamLock.unlock();
        }
    }

    /**
     * Attempt to recreate the publish stream after a failure
     */
    protected void attemptStreamRecreation(PublishCallback publishCallback) {
        try {
            LOGGER.info(LOG_PREFIX + "Attempting to recreate publish stream", id);
            
            // Recreate the stream with the original callback
            createPublishStream(publishCallback);
            LOGGER.info(LOG_PREFIX + "Successfully recreated publish stream", id);
            
            // Resend any pending messages
            resendPendingMessages();
        } catch (Exception e) {
            // After a failed recreation, the publisher is left inactive and out of the retry
            // cycle, and nothing schedules another attempt. Threads waiting in
            // waitIfStreamNotAvailable only notice this when their 30 second await times out,
            // because nothing signals streamAvailable on this path. They then throw.
            LOGGER.error(LOG_PREFIX + "Failed to recreate publish stream: {}", id, e.getMessage(), e);
            setActiveState(false);
            
            // Reset retry state
            inRetryCycle.set(false);
        }
    }

    /**
     * Resend all pending messages after stream recreation
     */
    private void resendPendingMessages() {
        if (pendingMessages.estimatedSize() > 0) {
            LOGGER.info(LOG_PREFIX + "Resending {} pending messages after stream recreation", 
                       id, pendingMessages.estimatedSize());
            
            // Get a snapshot of pending messages to avoid concurrent modification
            Map<String, SalesforceMessage> messagesToResend = new HashMap<>(pendingMessages.asMap());
            
            messagesToResend.forEach((correlationId, salesforceMessage) -> {
                try {
                    LOGGER.debug(LOG_PREFIX + "Resending message with correlation ID {}", id, correlationId);
                    // The stored PublishRequest is sent again unchanged, with the same correlation
                    // key, so a response to either the original or the resent copy settles the
                    // cache entry.
                    streamLock.lock();
                    try {
                        requestStream.onNext(salesforceMessage.publishRequest());
                    } finally {
                        streamLock.unlock();
                    }
                } catch (Exception e) {
                    LOGGER.error(LOG_PREFIX + "Failed to resend message with correlation ID {}: {}", 
                               id, correlationId, e.getMessage(), e);
                    // Individual message resend failures are logged but do not fail the entire process
                }
            });
        }
    }

    /**
     * Publish a message to Salesforce Event Bus
     * @param destination the topic destination
     * @param message the Spring Message to publish
     * @param correlationId unique identifier for tracking the message
     */
    public void publishMessage(String destination, Message<?> message, String correlationId) {
        // Wait for stream to be available if in retry cycle
        waitIfStreamNotAvailable();
        
        LOGGER.debug(LOG_PREFIX + "Publishing message to destination: {} with correlationId: {}", id, destination, correlationId);

        // computeIfAbsent stores nothing when the loader throws, so a failed schema lookup is
        // tried again on the next publish to that destination. The loader makes two blocking
        // calls, getTopic and then getSchema, the first time each destination is used.
        SchemaInfo schemaInfo = destinationSchemaInfoMap.computeIfAbsent(destination, this::createAndCacheSchemaInfoFromTopicName);
        
        LOGGER.trace(LOG_PREFIX + "Using schema: {}", id, schemaInfo.getSchemaJson());
        try {
            ProducerEvent producerEvent = SalesforceHelper.createProducerEvent(schemaInfo, message.getPayload(), correlationId);
            PublishRequest publishRequest = PublishRequest.newBuilder().setTopicName(destination).addEvents(producerEvent).build();
            
            PublishAcknowledgmentCallback publishAckCallback = message.getHeaders()
                    .get("solace_connector_scst_publishAcknowledgmentCallback", PublishAcknowledgmentCallback.class);
            LOGGER.trace(LOG_PREFIX + "Retrieved publish acknowledgment callback", id);

            SalesforceMessage salesforceMessage = new SalesforceMessage(publishRequest, publishAckCallback, correlationId);
            // The message must be in the cache before onNext sends it. Otherwise a response that
            // arrives quickly would find no entry for its correlation key and be dropped as
            // unknown, and the acknowledgment callback would never run. A duplicate correlationId
            // replaces the earlier entry, so the earlier message's callback is never called.
            pendingMessages.put(correlationId, salesforceMessage);
            LOGGER.trace(LOG_PREFIX + "Added message correlation ID {} to pending messages cache", id, correlationId);
            
            streamLock.lock();
            try {
                requestStream.onNext(publishRequest);
            } finally {
                streamLock.unlock();
            }
            LOGGER.debug(LOG_PREFIX + "Sent publish request to request stream", id);
        } catch (Exception e) {
            String errorMsg = String.format("Publisher %s failed to publish the message with correlation ID %s to destination %s", id, correlationId, destination);
            throw new SalesforcePublisherException(errorMsg, e);
        }
    }

    /**
     * Wait for the stream to become available if it's in a retry cycle
     */
    private void waitIfStreamNotAvailable() {
        // This fast path reads inRetryCycle without the lock. A publish that starts just before
        // onError sets the flag can still reach requestStream.onNext on the failed stream, and
        // that failure is turned into a SalesforcePublisherException by publishMessage.
        if (!inRetryCycle.get()) {
            return; // Not in retry cycle, no need to wait
        }
        
        // Wait until stream becomes available or we're no longer in retry cycle
        streamLock.lock();
        try {
            while (inRetryCycle.get() && !active.get()) {
                LOGGER.debug(LOG_PREFIX + "Waiting for stream to become available during retry cycle", id);
                try {
                    // The timeout is not a failure on its own. The loop checks the flags again, so
                    // a wait lasts until the stream becomes active or the retry cycle ends. A
                    // timeout only adds a warning each time round.
                    boolean signaled =  streamAvailable.await(30, TimeUnit.SECONDS); // 30 second timeout
                    if (!signaled) {
                        LOGGER.warn(LOG_PREFIX + "Timeout waiting for stream availability during retry", id);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new SalesforcePublisherException(
                        String.format("Publisher %s interrupted while waiting for stream availability", id), e);
                }
            }
        } finally {
            streamLock.unlock();
        }
        
        // The loop ends either because the stream became active or because the retry cycle ended
        // without recovery. Only the first case allows publishing, so the second throws.
        if (active.get()) {
            LOGGER.info(LOG_PREFIX + "Stream is now available for publishing", id);
            return;
        }
        throw new SalesforcePublisherException(
            String.format("Publisher %s failed to recreate PublishStream and it's not active nor in retry cycle, cannot publish messages.", id));
    }

    /**
     * Fetch SchemaInfo from Salesforce Blocking Stub Client using the topic's schema id.
     *
     * @param topicName the topic name to fetch schema for
     * @return SchemaInfo containing the schema JSON
     * @throws SalesforcePublisherException if schema fetching fails
     * @throws IllegalArgumentException if topic is not available for publishing
     */
    private SchemaInfo createAndCacheSchemaInfoFromTopicName(String topicName) {
        try {
            validateTopicName(topicName);
            
            TopicInfo topicInfo = pubsubBlockingStubClient.getTopic(TopicRequest.newBuilder()
                    .setTopicName(topicName)
                    .build());

            if (!topicInfo.getCanPublish()) {
                throw new IllegalArgumentException(String.format("Topic %s is not available for publishing to", topicInfo.getTopicName()));
            }
            
            SchemaRequest schemaRequest = SchemaRequest.newBuilder().setSchemaId(topicInfo.getSchemaId()).build();
            
            return pubsubBlockingStubClient.getSchema(schemaRequest);
        } catch (Exception e) {
            throw new SalesforcePublisherException("Failed to fetch SchemaInfo for topicName: "+ topicName, e);
        }
    }

    /**
     * Close the publisher and clean up resources.
     */
    public void close() {
        streamLock.lock();
        try {
            if (requestStream != null) {
                requestStream.onCompleted();
                requestStream = null;
            }
        } finally {
            streamLock.unlock();
        }
        // Active and retry flags are cleared after the stream is completed, but waiting publishers
        // are not signalled here. They leave the wait loop only at their next timeout.
        setActiveState(false);
        inRetryCycle.set(false);
        currentRetryAttempt.set(0);

        // shutdownNow cancels any pending stream recreation, and the wait is capped at 5 seconds.
        if (!retryScheduler.isShutdown()) {
            retryScheduler.shutdownNow();
            try {
                if (!retryScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                    LOGGER.warn(LOG_PREFIX + "Retry scheduler did not terminate in time.", id);
                }
            } catch (InterruptedException ie) {
                LOGGER.warn(LOG_PREFIX + "Retry scheduler shutdown interrupted.", id);
                Thread.currentThread().interrupt();
            }
        }
        // invalidateAll removes entries with cause EXPLICIT, so MessageExpiryHandler does not call
        // their failure callbacks. Messages still pending at close are dropped without an
        // acknowledgment or failure.
        pendingMessages.invalidateAll();
        LOGGER.info(LOG_PREFIX + "SalesforceAsyncPublisher closed", id);
    }

    public boolean isActive() {
        return active.get();
    }

    /**
     * Set the active state of the publisher
     * @param isActive true to mark as active, false otherwise
     */
    private void setActiveState(boolean isActive) {
        active.set(isActive);
        if (isActive) {
            // Reset retry attempts when successfully connected
            inRetryCycle.set(false);
            currentRetryAttempt.set(0);
        }
    }

    /**
     * Cache removal handler for timed out messages.
     */
    private class MessageExpiryHandler implements RemovalListener<String, SalesforceMessage> {
        @Override
        public void onRemoval(String correlationId, SalesforceMessage message, RemovalCause cause) {
            // Only expiry triggers a failure here. Removals through invalidate or invalidateAll,
            // after an ack, nack or close, have already been handled or are intentionally silent.
            if (cause == RemovalCause.EXPIRED && message != null && message.publishAcknowledgmentCallback() != null) {
                LOGGER.warn(LOG_PREFIX + "Message with correlation ID {} timed out after {} minutes",
                        id, correlationId, MESSAGE_TIMEOUT_MINUTES);
                Throwable error = new SalesforcePublisherException(
                        String.format("Publisher %s: Message timed out after %s minutes", id, MESSAGE_TIMEOUT_MINUTES));
                message.publishAcknowledgmentCallback().onPublishFailure(error);
            }
        }
    }

    /**
     * Stream observer for handling publish responses from Salesforce.
     */
    private class PublishResponseObserver implements StreamObserver<PublishResponse> {
        private final PublishCallback publishCallback;

        PublishResponseObserver(PublishCallback publishCallback) {
            this.publishCallback = publishCallback;
        }

        /**
         * Process individual publish results from the response.
         */
        @Override
        public void onNext(PublishResponse publishResponse) {
            LOGGER.debug(LOG_PREFIX + "Message Published. Publish Response rpcId: {}", id, publishResponse.getRpcId());
            List<PublishResult> resultList = publishResponse.getResultsList();

            for (PublishResult publishResult : resultList) {
                String correlationId = publishResult.getCorrelationKey();
                LOGGER.debug(LOG_PREFIX + "Response onNext received for correlationId: {}", id, correlationId);

                // A missing entry means the message already expired or was settled, for example by
                // the response to a resent duplicate, so the result is ignored.
                SalesforceMessage salesforceMessage = pendingMessages.getIfPresent(correlationId);
                if (salesforceMessage != null) {
                    if (publishResult.hasError()) {
                        LOGGER.error(LOG_PREFIX + "Publish Error: {} code: {} Topic: {}", id,
                                publishResult.getError().getMsg(), publishResult.getError().getCode().getNumber(),
                                salesforceMessage.publishRequest().getTopicName());
                        nackMessage(publishResult, salesforceMessage, publishCallback);
                    } else {
                        LOGGER.debug(LOG_PREFIX + "Publish Success Correlation ID: {} Topic: {}", id,
                                publishResult.getCorrelationKey(), salesforceMessage.publishRequest().getTopicName());
                        ackMessage(salesforceMessage, publishCallback);
                    }
                    // The entry is removed only after the callback runs. If the callback throws,
                    // the entry stays and will later expire, which calls onPublishFailure as well.
                    pendingMessages.invalidate(correlationId);
                } else {
                    LOGGER.debug(LOG_PREFIX + "Correlation Key not found in the pendingMessages cache: {}", id, correlationId);
                }
            }
        }

        /**
         * Handle stream errors from Salesforce.
         */
        @Override
        public void onError(Throwable t) {
            // Marking the publisher inactive first makes later publishMessage calls during the
            // retry cycle block instead of writing to the failed stream.
            setActiveState(false);
            String errorCode = null;

            // Extract error code if available (only for gRPC exceptions)
            if (t instanceof StatusRuntimeException sre) {
                Metadata trailers = sre.getTrailers();
                if (trailers != null) {
                    Metadata.Key<String> key = Metadata.Key.of(ERROR_CODE_KEY, Metadata.ASCII_STRING_MARSHALLER);
                    errorCode = trailers.get(key);
                }
                
                // Suppress error logging for Publisher timeout errors
                if (!isPublisherTimeoutError(errorCode)) {
                    LOGGER.error(LOG_PREFIX + "Publish stream onError. ErrorCode: {}, Message: {}, Status: {}",
                               id, errorCode != null ? errorCode : "N/A", t.getMessage(), sre.getStatus());
                }
            } else {
                LOGGER.error(LOG_PREFIX + "Publish stream onError. Message: {}", id, t.getMessage());
            }
            
            // Classify error using error catalog and take appropriate action
            SalesforceErrorType errorType  = SalesforceErrorType.getErrorType(errorCode, t.getMessage());
            
            LOGGER.warn(LOG_PREFIX + "Classified error '{}' as {}", id, errorCode, errorType);

            switch (errorType) {
                // UNKNOWN errors are retried the same way as service-side errors, so an error that
                // cannot be classified never stops the publisher by itself.
                case RECOVERABLE_SERVICE_SIDE, UNKNOWN:
                    handleRecoverableError();
                    break;
                case RECOVERABLE_CLIENT_CONFIG_REPLAY_ID:
                    // RECOVERABLE_CLIENT_CONFIG_REPLAY_ID is more applicable to subscriber streams
                    LOGGER.info(LOG_PREFIX + "RECOVERABLE_CLIENT_CONFIG_REPLAY_ID error detected, but this is not applicable for publisher streams. Treating as non-recoverable.", id);
                    handleNonRecoverableError(t);
                    break;
                default:
                    handleNonRecoverableError(t);
                    break;
            }
        }

        /**
         * Check if the error code indicates a Publisher timeout error.
         * Publisher timeout errors are not logged as errors.
         * 
         * @param errorCode The error code from the gRPC trailers
         * @return true if this is a Publisher timeout error, false otherwise
         */
        private boolean isPublisherTimeoutError(String errorCode) {
            return errorCode != null && errorCode.contains("publish.stream.sweeper.timeout");
        }

        /**
         * Handle recoverable errors by attempting to recreate the stream
         */
        private void handleRecoverableError() {
            inRetryCycle.set(true); // Start retry cycle
            
            // currentRetryAttempt is only reset by setActiveState(true), so in practice this cap
            // is never reached and retries go on indefinitely. The else branch would only run
            // after Integer.MAX_VALUE failed attempts in a row.
            if (currentRetryAttempt.get() < Integer.MAX_VALUE) {
                currentRetryAttempt.incrementAndGet();

                // Schedule retry with backoff
                long actualDelay = SalesforceHelper.calculateRetryDelay(currentRetryAttempt.get());
                LOGGER.warn(LOG_PREFIX + "Scheduling retry {}/{} after {} ms to recover from error.",
                           id, currentRetryAttempt, Integer.MAX_VALUE, actualDelay);
                
                // Schedule the retry using the ScheduledExecutorService
                retryScheduler.schedule(() -> {
                    attemptStreamRecreation(currentPublishCallback);
                }, actualDelay, TimeUnit.MILLISECONDS);
                
            } else {
                LOGGER.error(LOG_PREFIX + "Max retry attempts ({}) reached to recover from error. Publisher will remain inactive.", id, Integer.MAX_VALUE);
                handleNonRecoverableError(new SalesforcePublisherException("Max retry attempts reached"));
            }
        }

        /**
         * Handle non-recoverable errors by closing the publisher
         */
        private void handleNonRecoverableError(Throwable t) {
            LOGGER.error(LOG_PREFIX + "Non-recoverable error. Publisher will be stopped. Error: {}", id, t.getMessage());

            // Reset retry state
            inRetryCycle.set(false);
            // Waiting publishers are woken after inRetryCycle is cleared, so their loop exits,
            // sees the stream inactive and throws instead of waiting out the timeout.
            streamLock.lock();
            try {
                streamAvailable.signalAll();
            } finally {
                streamLock.unlock();
            }

            failAllPendingMessages(t);

            if (publishCallback != null) {
                publishCallback.onError(t);
            }
        }

        /**
         * Fail all pending messages due to stream error.
         */
        private void failAllPendingMessages(Throwable error) {
            LOGGER.warn(LOG_PREFIX + "Failing {} pending messages due to stream error", id, pendingMessages.estimatedSize());
            // Each failure callback runs on its own, so one throwing callback does not stop the
            // rest from being failed.
            pendingMessages.asMap().forEach((correlationId, salesforceMessage) -> {
                try {
                    Throwable publisherException = new SalesforcePublisherException(
                        String.format("Publisher %s stream error caused message failure for correlation ID %s", id, correlationId), error);
                    if (salesforceMessage.publishAcknowledgmentCallback() != null) {
                        salesforceMessage.publishAcknowledgmentCallback().onPublishFailure(publisherException);
                    }
                } catch (Exception e) {
                    LOGGER.error(LOG_PREFIX + "Error while failing message with correlation ID {}: {}", id, correlationId, e.getMessage(), e);
                }
            });
            // Entries are cleared with EXPLICIT cause, so the expiry handler does not fail these
            // messages a second time.
            pendingMessages.invalidateAll();
        }

        /**
         * Handle stream completion from Salesforce.
         */
        @Override
        public void onCompleted() {
            LOGGER.info(LOG_PREFIX + "Publish stream completed", id);
            // A completion from the server does not change the active state or start a retry. Any
            // reaction is left to the callback.
            if (publishCallback != null) {
                publishCallback.onComplete();
            }
        }

        private void ackMessage(SalesforceMessage salesforceMessage, PublishCallback publishCallback) {
            // Acknowledge the message in Solace (only if the publisher was successful)
            if (salesforceMessage.publishAcknowledgmentCallback() != null) {
                salesforceMessage.publishAcknowledgmentCallback().onPublishSuccess();
            }
            if (publishCallback != null) {
                publishCallback.onSuccess(salesforceMessage);
            }
        }

        private void nackMessage(PublishResult publishResult, SalesforceMessage salesforceMessage, PublishCallback publishCallback) {
            // Unacknowledge the message in Solace (only if the publisher failed)
            Throwable throwable = new SalesforcePublisherException(String.format("Publisher %s Publish Error: %s code: %s Topic: %s", id,
                    publishResult.getError().getMsg(), publishResult.getError().getCode().getNumber(),
                    salesforceMessage.publishRequest().getTopicName()));
            if (salesforceMessage.publishAcknowledgmentCallback() != null) {
                salesforceMessage.publishAcknowledgmentCallback().onPublishFailure(throwable);
            }
            if (publishCallback != null) {
                publishCallback.onError(throwable);
            }
        }
    }

    // Common records
    /**
     * Encapsulates a message to be published to Salesforce with tracking information.
     */
    public record SalesforceMessage(PublishRequest publishRequest, PublishAcknowledgmentCallback publishAcknowledgmentCallback, String correlationId) {}

    /**
     * Callback interface for handling publish stream events.
     */
    public interface PublishCallback {
        /**
         * Called when a message is successfully published.
         */
        void onSuccess(SalesforceMessage salesforceMessage);

        /**
         * Called when a publish error occurs.
         */
        void onError(Throwable throwable);

        /**
         * Called when the stream completes from Salesforce side.
         */
        void onComplete();

    }
}
