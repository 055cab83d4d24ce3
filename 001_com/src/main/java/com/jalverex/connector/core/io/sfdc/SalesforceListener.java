package com.jalverex.connector.core.io.sfdc;

import com.google.protobuf.ByteString;
import com.salesforce.eventbus.protobuf.ConsumerEvent;
import com.salesforce.eventbus.protobuf.FetchRequest;
import com.salesforce.eventbus.protobuf.FetchResponse;
import com.salesforce.eventbus.protobuf.PubSubGrpc;
import com.salesforce.eventbus.protobuf.ReplayPreset;
import com.salesforce.eventbus.protobuf.SchemaRequest;
import com.salesforce.eventbus.protobuf.TopicInfo;
import com.salesforce.eventbus.protobuf.TopicRequest;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceErrorType;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceListenerException;
import com.jalverex.connector.core.io.util.SalesforceHelper;

import io.grpc.Metadata;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Generated;
import lombok.Getter;
import lombok.ToString;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SalesforceListener.class);
    private static final String ERROR_CODE_KEY = "error-code";
    private static final String LOG_PREFIX = "Listener {} ";
    private final String id = UUID.randomUUID().toString();
    private final PubSubGrpc.PubSubStub pubsubAsyncStubClient;
    private final PubSubGrpc.PubSubBlockingStub pubsubBlockingStubClient;
    private String busTopicName;
    private Schema schema;
    private volatile StreamObserver<FetchRequest> serverStream;
    // 'active' means the gRPC stream is established and we intend to process messages.
    // It will be false if initialization fails or if a retry cycle is underway.
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();
    private volatile ByteString storedReplayId;
    private int currentRetryAttempt = 0;
    private final AtomicBoolean inRetryCycle = new AtomicBoolean(false);
    private ScheduledExecutorService retryScheduler = Executors.newSingleThreadScheduledExecutor();

    @Builder
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class ListenerConfig {
        private final String destination;
        private final ReplayPreset replayPreset;
        private final ByteString replayId;
        private final int batchSize;
    }

    public interface MessageCallback {
        void onEventReceived(ConsumerEvent event, Schema schema);
    }

    public SalesforceListener(PubSubGrpc.PubSubStub pubsubAsyncStubClient, PubSubGrpc.PubSubBlockingStub pubsubBlockingStubClient) {
        this.pubsubAsyncStubClient = pubsubAsyncStubClient;
        this.pubsubBlockingStubClient = pubsubBlockingStubClient;
    }

    /* starts the streaming process*/
    public void startListening(ListenerConfig config, MessageCallback callback) {
        if (retryScheduler == null || retryScheduler.isShutdown() || retryScheduler.isTerminated()) {
            retryScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        
        fetchTopicInfo(config.getDestination());
        attemptSubscription(config, callback);
    }

    /* attempts to subscribe to the topic */
    protected void attemptSubscription(ListenerConfig newConfig, MessageCallback callback) {
        try {
            // If it's an initial attempt, inRetryCycle will be false.
            // If it is a retry of any kind, inRetryCycle will be true.
            // After a successful setup, this thread assumes the connection can proceed(active will be true),
            // and inRetryCycle will be set according to the success/failure of the setup attempt.
            ResponseObserver responseObserver = new ResponseObserver(newConfig, callback, newConfig.getBatchSize());
            this.serverStream = pubsubAsyncStubClient.subscribe(responseObserver);

            final FetchRequest fetchRequest = buildInitialFetchRequest(newConfig);
            active.set(true);
            // Send the initial fetch request; failures are reported through the observer's onError
            this.serverStream.onNext(fetchRequest);
            LOGGER.info(LOG_PREFIX + "Attempting subscription to topic: {}", id, busTopicName);
            
        }catch (Exception e) {
            LOGGER.error(LOG_PREFIX + "Failed to initiate subscription attempt for topic {}: {}", id, busTopicName, e.getMessage(), e);
            setActiveState(false); // Ensure listener is not marked active if subscription initiation fails
            inRetryCycle.set(false); // Stop this failed sequence
        }
    }

    /* builds the initial fetch request from the configured details*/
    private FetchRequest buildInitialFetchRequest(ListenerConfig newConfig) {
        FetchRequest.Builder fetchRequestBuilder = FetchRequest.newBuilder()
                .setReplayPreset(newConfig.getReplayPreset())
                .setTopicName(busTopicName)
                .setNumRequested(newConfig.getBatchSize());

        if (newConfig.getReplayPreset() == ReplayPreset.CUSTOM) {
            fetchRequestBuilder.setReplayId(newConfig.getReplayId());
        }
        return fetchRequestBuilder.build();
    }

    /* fetches the configured topic details*/
    protected void fetchTopicInfo(String topicName) {
        validateTopicName(topicName);
        try {
            final TopicRequest request = TopicRequest.newBuilder().setTopicName(topicName).build();
            final TopicInfo topicInfo = pubsubBlockingStubClient.getTopic(request);
            
            this.busTopicName = topicInfo.getTopicName();
                
            if (!topicInfo.getCanSubscribe()) {
                throw new IllegalArgumentException(String.format("Topic %s is not available for subscribe", topicInfo.getTopicName()));
            }
                
            final SchemaRequest schemaRequest = SchemaRequest.newBuilder().setSchemaId(topicInfo.getSchemaId()).build();
            this.schema = SalesforceHelper.getSchemaFromSchemaInfo(pubsubBlockingStubClient.getSchema(schemaRequest));
        }
        catch (Exception e) {
            throw new SalesforceListenerException(String.format("Listener %s Failed to get topic details: %s", id, topicName), e);
        }
    }

    /* Checks that the topic name is not blank*/
    private void validateTopicName(String topicName) {
        if (StringUtils.isBlank(topicName)) {
            throw new IllegalArgumentException("Topic name cannot be null, empty or blank");
        }
    }

    /* Fetch next batch*/
    public void fetchNextBatch(int numEvents) {
        final FetchRequest fetchRequest = FetchRequest.newBuilder().setTopicName(this.busTopicName).setNumRequested(numEvents).build();
        this.serverStream.onNext(fetchRequest);
    }

	public void shutdown() {
        if (serverStream != null) {
            try {
                // Attempt to complete the gRPC stream
                serverStream.onCompleted();
            } catch (Exception e) {
                // Log the exception but continue with the rest of the cleanup
                LOGGER.warn(LOG_PREFIX + "Exception during serverStream.onCompleted() in shutdown: {}", id, e.getMessage());
            }
        }
        setActiveState(false); // Mark as inactive
        inRetryCycle.set(false); // Ensure no further retry cycles are initiated logically by this instance
        synchronized (pauseLock) {
            paused.set(false); // Release a callback thread waiting to resume
            pauseLock.notifyAll();
        }
        currentRetryAttempt = 0; // Reset retry attempt count

        // Shutdown the scheduler used for retries
        if (!retryScheduler.isShutdown()) {
            retryScheduler.shutdownNow(); // Attempt to stop all actively executing tasks and halt the processing of waiting tasks.
            try {
                if (!retryScheduler.awaitTermination(5, TimeUnit.SECONDS)) { // Wait for up to 5 seconds
                    // Log if the scheduler didn't terminate in the allotted time
                    LOGGER.warn(LOG_PREFIX + "Retry scheduler did not terminate in time.", id);
                }
            } catch (InterruptedException ie) {
                // Log if the current thread is interrupted while waiting for the scheduler to terminate
                LOGGER.warn(LOG_PREFIX + "Retry scheduler shutdown interrupted.", id);
                Thread.currentThread().interrupt(); // Re-interrupt the current thread
            }
        }
    }

    /** Request to pause the listener
	 */
    public void pause() {
		paused.set(true);
        active.set(false); // Consider pause as not active for message processing
		LOGGER.info(LOG_PREFIX + "Paused", id);
	}

    /** Request to resume the listener
	 */
	public void resume() {
		synchronized (pauseLock) {
			paused.set(false);
			pauseLock.notifyAll();
			LOGGER.info(LOG_PREFIX + "Resuming", id);
		}
	}

    // Getter for active state if needed by Connector
    public boolean isActive() {
        return active.get();
    }

    public boolean isPaused() {
        return paused.get();
    }

    // Private helper to set active state and reset retry logic if needed
    private void setActiveState(boolean isActive) {
        this.active.set(isActive);
        if (isActive) {
            this.inRetryCycle.set(false); // Successfully activated, so not in a retry cycle
            this.currentRetryAttempt = 0; // Reset retry counter on success
        }
    }

    // Basic accessors
    @Generated
    public String getId() {
        return id;
    }

    @Generated
    public int getCurrentRetryAttempt() {
        return currentRetryAttempt;
    }

    @Generated
    public AtomicBoolean getInRetryCycle() {
        return inRetryCycle;
    }

    private class ResponseObserver implements StreamObserver<FetchResponse> {
		private ListenerConfig listenerConfig;
		private final MessageCallback callback;
		private final int batchSize;

		public ResponseObserver(ListenerConfig listenerConfig, MessageCallback callback, int batchSize) {
			this.listenerConfig = listenerConfig;
			this.callback = callback;
			this.batchSize = batchSize;
		}

		@Override
		public void onNext(FetchResponse fetchResponse) {
            // Successfully received data, mark as active.
            setActiveState(true);

			LOGGER.debug(LOG_PREFIX + "Received batch of {} events", id, fetchResponse.getEventsList().size());
            LOGGER.debug(LOG_PREFIX + "RPC ID: {}", id, fetchResponse.getRpcId());
            LOGGER.debug(LOG_PREFIX + "Replay ID: {}", id, fetchResponse.getLatestReplayId());

			for (ConsumerEvent ce : fetchResponse.getEventsList()) {
				if (active.get() || paused.get()) {
					this.callback.onEventReceived(ce, schema);
					storedReplayId = ce.getReplayId(); // Store the replay ID of the last processed event
				}
				else {
                    // Reached when the listener was deactivated externally (e.g. shut down) while a batch is being processed.
					LOGGER.warn(LOG_PREFIX + "Subscription is not active. Stopping now", id);
					serverStream.onCompleted();
					return;
				}
			}

			storedReplayId = fetchResponse.getLatestReplayId(); // Store the latest replay ID

			if (isBatchRequestCompletelyReceived(fetchResponse)) {
				if(paused.get()) {
					LOGGER.info(LOG_PREFIX + "Paused. Waiting for resume", id);
					waitToResume();
				}
				LOGGER.debug(LOG_PREFIX + "Fetch More Request for next batch", id);
				fetchNextBatch(batchSize);
			}
		}

		@Override
		public void onError(Throwable t) {
			active.set(false); // Service-side or other issue, mark as inactive
            String errorCode = null;
            if (t instanceof StatusRuntimeException) {
                StatusRuntimeException sre = (StatusRuntimeException) t;
                Metadata trailers = sre.getTrailers();
                if (trailers != null) {
                    Metadata.Key<String> key = Metadata.Key.of(ERROR_CODE_KEY, Metadata.ASCII_STRING_MARSHALLER);
                    errorCode = trailers.get(key);
                }
                LOGGER.error(LOG_PREFIX + "Subscription StreamObserver onError. ErrorCode: {}, Message: {}, Status: {}", id, errorCode != null ? errorCode : "N/A", t.getMessage(), sre.getStatus(), t);
            } else {
                LOGGER.error(LOG_PREFIX + "Subscription StreamObserver onError. Message: {}", id, t.getMessage(), t);
            }

            SalesforceErrorType errorType = SalesforceErrorType.getErrorType(errorCode, t.getMessage());
            LOGGER.info(LOG_PREFIX + "Classified error '{}' as {}", id, errorCode, errorType);

            LOGGER.debug(LOG_PREFIX + "Closing the current ServerStream. Message", id);
            serverStream.onCompleted(); // Close the current stream

            switch (errorType) {
                case RECOVERABLE_CLIENT_CONFIG_REPLAY_ID:
                    inRetryCycle.set(true); // Initiating a new attempt, which is a form of retry cycle
                    LOGGER.info(LOG_PREFIX + "Attempting RECOVERABLE_CLIENT_CONFIG_REPLAY_ID retry with EARLIEST ReplayPreset for topic {}", id, busTopicName);
                    listenerConfig = ListenerConfig.builder().replayPreset(ReplayPreset.EARLIEST).destination(busTopicName).batchSize(batchSize).build();
                    try {
                        attemptSubscription(listenerConfig, callback);
                        LOGGER.info(LOG_PREFIX + "Successfully reattempted connection using EARLIEST replay preset.", id);
                        // The first onNext of the new stream resets the retry state via setActiveState(true).
                    } catch (Exception e) {
                        LOGGER.error(LOG_PREFIX + "Exception during EARLIEST replay request for RECOVERABLE_CLIENT_CONFIG_REPLAY_ID: {}. Falling back to general error handling.", id, e.getMessage(), e);
                        // A further failure is handled by the next onError call.
                    }
                    break;

                case RECOVERABLE_SERVICE_SIDE:
                case UNKNOWN: // UNKNOWN is retried with backoff as well
                    inRetryCycle.set(true);
                    if (currentRetryAttempt < Integer.MAX_VALUE) { // Check if max retries have been reached
                        currentRetryAttempt++;
                        long actualDelay = SalesforceHelper.calculateRetryDelay(currentRetryAttempt);
                        LOGGER.info(LOG_PREFIX + "Scheduling retry {}/{} for topic {} after {} ms due to RECOVERABLE_SERVICE_SIDE error.", id, currentRetryAttempt, Integer.MAX_VALUE, busTopicName, actualDelay);

                        // Configure listener to use stored replay ID if available
                        if (storedReplayId != null) {
                            LOGGER.info(LOG_PREFIX + "Using stored replay ID {} to restart from latest consumed message", id, storedReplayId);
                            listenerConfig = ListenerConfig.builder()
                                .replayPreset(ReplayPreset.CUSTOM)
                                .destination(busTopicName)
                                .replayId(storedReplayId)
                                .batchSize(batchSize)
                                .build();
                        }

                        retryScheduler.schedule(() -> {
                            attemptSubscription(listenerConfig, callback);
                        }, actualDelay, TimeUnit.MILLISECONDS);
                    } else {
                        LOGGER.error(LOG_PREFIX + "Max retry attempts ({}) reached for topic {} due to RECOVERABLE_SERVICE_SIDE error. Listener will remain inactive.", id, Integer.MAX_VALUE, busTopicName);
                        inRetryCycle.set(false); // Max retries reached, stop this cycle.
                    }
                    break;

                default:
                    LOGGER.error(LOG_PREFIX + "Non-recoverable or unknown error ({}) for topic {}. Error code: {}. Listener will be stopped. Restart the MI in order to retry.", id, errorType, busTopicName, errorCode);
                    inRetryCycle.set(false);
                    break;
            }
		}

		@Override
		public void onCompleted() {
			LOGGER.info(LOG_PREFIX + "Subscription stream completed for topic {}.", id, busTopicName);
		}

		private boolean isBatchRequestCompletelyReceived(FetchResponse fetchResponse) {
			return fetchResponse.getPendingNumRequested() == 0;
		}

		private void waitToResume() {
			if (!paused.get()) { 
                return;
            }
			synchronized(pauseLock) {
				while (paused.get()) {
					try {
						pauseLock.wait();
					}
					catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new SalesforceListenerException(String.format("Listener %s interrupted while waiting to resume", id), e);
					}
				}
			}
			LOGGER.info(LOG_PREFIX + "Resumed", id);
		}
	}
}
