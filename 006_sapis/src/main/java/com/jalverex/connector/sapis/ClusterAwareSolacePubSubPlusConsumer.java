package com.jalverex.connector.sapis;

import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.converter.CamelSmfMessageConverter;
import com.jalverex.connector.sapis.inbound.ConsumerMode;
import com.jalverex.connector.sapis.inbound.JCSMPAsyncCallbackFactory;
import com.jalverex.connector.sapis.inbound.JCSMPConsumerContainer;
import com.jalverex.connector.sapis.inbound.JCSMPDTEConsumerFactory;
import com.jalverex.connector.sapis.inbound.JCSMPEndpointConsumerFactory;
import com.jalverex.connector.sapis.inbound.JCSMPQueueConsumerFactory;
import com.jalverex.connector.sapis.inbound.JCSMPSubscriptionConsumerFactory;
import com.jalverex.connector.sapis.util.ClusterLockManager;
import com.jalverex.connector.sapis.util.IFlowMonitorUtil;
import com.jalverex.connector.sapis.util.QueueProvisioner;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.camel.Processor;
import org.apache.camel.impl.DefaultConsumer;
import org.apache.camel.util.ServiceHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Consumer class for the Solace Apache Camel Component to support cluster lock aware.
 *
 * <p>
 * This consumer manages the lifecycle of the Solace consumer, including creating and managing the JCSMP consumer container, handling message consumption.
 * </p><p>
 * This consumer supports multiple consumer modes: Direct (ephemeral), Guaranteed (Durable) and DTE.
 * </p><p>
 * This consumer periodically checks the cluster lock status for each iFlow instance
 * </p>
 */
public class ClusterAwareSolacePubSubPlusConsumer extends DefaultConsumer {

    private static final Logger logger = LoggerFactory.getLogger(ClusterAwareSolacePubSubPlusConsumer.class);

    private final SolacePubSubPlusEndpoint endpoint;
    private final CamelSmfMessageConverter xmlMessageMapper = new CamelSmfMessageConverter();
    private final UUID consumerConnectionRef;
    private final String iFlowName;

    private volatile SolaceConnection solaceConnection;
    private volatile ScheduledExecutorService executorService;

    /**
     * Constructs a new ClusterAwareSolacePubSubPlusConsumer.
     *
     * @param iFlowName  the iflow name, used as the cluster lock name and in logs
     */
    public ClusterAwareSolacePubSubPlusConsumer(final SolacePubSubPlusEndpoint endpoint, final Processor processor,
                                                final String iFlowName) {
        super(endpoint, processor);
        this.endpoint = endpoint;
        this.consumerConnectionRef = UUID.randomUUID();
        this.iFlowName = iFlowName;
    }

    /**
     * Initializes the Solace connection if not already initialized.
     * The initialization is synchronized to ensure thread safety.
     */
    private void initConnection() {

        // Fast path without locking; solaceConnection is volatile so a non-null value seen here is
        // fully published. Once set, the connection is reused until stopConsumer clears it.
        if (solaceConnection != null) {
            return;
        }

        // Double-checked locking: two callers that both saw null serialize here, and the second
        // sees the first's connection and skips creating another.
        synchronized (this) {
            if (solaceConnection == null) {
                solaceConnection = endpoint.createConnection();
                solaceConnection.connect();
                // Registering under consumerConnectionRef is what the lock monitor reads to decide
                // "active"; a connection made but not registered would look inactive and be
                // started again.
                SolaceComponentActivator.registerConnection(consumerConnectionRef, solaceConnection);
            }
        }
    }

    /**
     * Starts the consumer and sets up the ClusterLockMonitor task.
     */
    @Override
    protected void doStart() throws Exception {
        // Mark consumer as running
        SolaceComponentActivator.registerConsumerRunningStatus(consumerConnectionRef, true);

        // The status is registered before the monitor exists, so its first run sees true rather
        // than "not found", which would read as false and skip the check.
        executorService = this.endpoint.getCamelContext()
                .getExecutorServiceManager()
                .newSingleThreadScheduledExecutor(this, "ClusterLockMonitor");

        logger.info("Consumer doStart: Starting consumer with consumerRefId={}", consumerConnectionRef);

        // The monitor is scheduled only after super.doStart(), with zero initial delay, so the
        // first lock check runs right away on the single monitor thread.
        super.doStart();

        // Fixed delay ensures next check starts AFTER current one completes
        executorService.scheduleWithFixedDelay(
                new ClusterLockMonitor(),
                0, // Initial delay
                getClusterLockMonitorIntervalSecs(), // Delay between completions
                TimeUnit.SECONDS
        );
    }

    /**
     * Gets the cluster lock monitor interval in seconds from configuration.
     * Falls back to default value if not configured or invalid.
     */
    private long getClusterLockMonitorIntervalSecs() {
        // Check if custom property is configured
        Object value = this.endpoint.getJcsmpProperties()
                .getOrDefault("ADAPTER.CUSTOM_PROP.ClusterLockMonitorIntervalInSecs",
                        300L);

        // Default interval: 300 seconds
        final long DEFAULT_INTERVAL_SECONDS = 300L;

        // Minimum allowed interval (safety measure: 30 seconds)
        final long MIN_INTERVAL_SECONDS = 30L;

        long intervalSeconds;

        // Use numeric values directly
        if (value instanceof Number) {
            // A numeric property is truncated toward zero by longValue, so 45.9 becomes 45
            // seconds.
            intervalSeconds = ((Number) value).longValue();
        } else {
            // Try to parse as a number if it's a string
            try {
                // Non-numeric values are parsed from their string form after trimming, so " 120 "
                // gives 120; a missing key already yields the 300 default through getOrDefault.
                intervalSeconds = Long.parseLong(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                logger.warn("Invalid value for cluster lock monitor interval: '{}', using default {} seconds", value, DEFAULT_INTERVAL_SECONDS);
                return DEFAULT_INTERVAL_SECONDS;
            }
        }

        // Validate the interval is above minimum threshold
        if (intervalSeconds < MIN_INTERVAL_SECONDS) {
            logger.warn("Configured cluster lock monitor interval '{}' seconds is below minimum threshold." +
                            " Using minimum allowed value: {} seconds",
                    intervalSeconds, MIN_INTERVAL_SECONDS);
            return MIN_INTERVAL_SECONDS;
        }

        return intervalSeconds;
    }

    /**
     * Periodically checks the cluster lock status for the iFlow instance.
     * If the lock is acquired, starts the consumer; otherwise, stops the consumer.
     */
    class ClusterLockMonitor implements Runnable {

        /**
         * Each run decides from two facts, lock held and a registered connection, so repeated runs
         * with the same state do nothing.
         */
        @Override
        public void run() {

            // Once doStop has marked the consumer as not running, or its status entry is gone, no
            // lock is taken and nothing is started.
            if (!SolaceComponentActivator.getConsumerRunningStatus(consumerConnectionRef)) {
                logger.warn("ClusterLockMonitor: Consumer is stopping running, skipping lock check for iFlowName={}", iFlowName);
                return;
            }

            logger.debug("ClusterLockMonitor: Checking lock status for iFlowName={}", iFlowName);

            final boolean isLockAcquired;

            try {
                // A failed lock attempt leaves the current state untouched; the next scheduled run
                // retries.
                isLockAcquired = ClusterLockManager.INSTANCE.acquireClusterLock(iFlowName);
            } catch (Exception e) {
                logger.error("Error acquiring cluster lock for iFlowName={}, will be retried in next execution", iFlowName, e);
                // Returning instead of throwing keeps the scheduled task alive, since an exception
                // thrown from run would cancel later executions.
                return;
            }

            // Starts only when the lock is held and no connection is registered, so a consumer
            // that is already running is never started twice.
            if (isLockAcquired && (SolaceComponentActivator.CONNECTION_MAP.get(consumerConnectionRef) == null)) {
                logger.debug("Lock acquired by this worker - scheduling consumer start");

                try {
                    startConsumer();
                }
                catch (Exception e) {
                    logger.error("Failed to start consumer", e);
                }

            } else if (!isLockAcquired && (SolaceComponentActivator.CONNECTION_MAP.get(consumerConnectionRef) != null)) {
                logger.debug("Lock acquired by another worker - scheduling consumer stop");

                try {
                    stopConsumer();
                } catch (Exception e) {
                    logger.error("Failed to stop consumer", e);
                }

            } else {
                logger.debug("No action needed, lock state: {}, connection: {}",
                        isLockAcquired ? "acquired" : "not acquired",
                        SolaceComponentActivator.CONNECTION_MAP.get(consumerConnectionRef) != null ? "active" : "inactive");
            }
        }
    }

    /**
     * Starts the consumer container and binds it to the Solace service.
     *
     * @throws Exception if an error occurs while starting the consumer
     */
    protected void startConsumer() throws Exception {

        // Failures are logged and published as an error event rather than thrown, so the caller's
        // catch never sees them and the next monitor run retries because no connection is
        // registered.
        try {
            // Initialize connection
            initConnection();

            // Set up consumer factory based on endpoint type
            JCSMPEndpointConsumerFactory endpointConsumerFactory;

            switch (this.endpoint.getConsumerMode()) {
                case GUARANTEED:
                    endpointConsumerFactory = new JCSMPQueueConsumerFactory(
                            this.endpoint,solaceConnection,
                            new QueueProvisioner(this.endpoint,solaceConnection));
                    break;

                case DIRECT:
                    endpointConsumerFactory = new JCSMPSubscriptionConsumerFactory(
                            this.endpoint, solaceConnection);
                    break;

                case DTE:
                    endpointConsumerFactory = new JCSMPDTEConsumerFactory(
                            this.endpoint, solaceConnection);
                    break;

                default:
                    throw new IllegalArgumentException("Invalid endpoint type. Must be topic or queue. Given: "
                            + this.endpoint.getConsumerMode());
            }

            // Configure message handling
            JCSMPAsyncCallbackFactory asyncCallbackFactory = new JCSMPAsyncCallbackFactory(
                    getExceptionHandler(),
                    endpointConsumerFactory.getEnabledSettlementOutcomes(),
                    this.endpoint.getFailedMessageSettlementOutcome()
            );

            // Start JCSMPConsumerContainer
            JCSMPConsumerContainer jcsmpConsumerContainer = new JCSMPConsumerContainer(
                    this.endpoint,
                    this,
                    endpointConsumerFactory,
                    xmlMessageMapper,
                    asyncCallbackFactory
            );

            // Parallel consumers apply only to GUARANTEED and DTE; DIRECT keeps the container's
            // own consumer count.
            if (this.endpoint.getConsumerMode().equals(ConsumerMode.GUARANTEED)
                    || this.endpoint.getConsumerMode().equals(ConsumerMode.DTE)) {
                jcsmpConsumerContainer.setNumConsumers(this.endpoint.getParallelConsumers());
            }

            ServiceHelper.startService(jcsmpConsumerContainer);
            // The container and lock name are registered only after the container starts, so a
            // start failure leaves nothing for cleanup to stop or unlock.
            SolaceComponentActivator.registerConsumerContainer(consumerConnectionRef, jcsmpConsumerContainer);
            SolaceComponentActivator.registerClusterLockName(consumerConnectionRef, iFlowName);

            // Publish success event
            IFlowMonitorUtil.getInstance().publishOkEvent(this.endpoint);

        } catch (Exception  e) {
            logger.error("Failed to start consumer", e);
            // Publish error event
            IFlowMonitorUtil.getInstance().publishErrorEvent(this.endpoint, e);
            stopConsumer();
        }
    }

    /**
     * Stops the consumer container and releases the Solace connection if they are not already stopped.
     */
    protected void stopConsumer() {

        logger.info("Consumer doStop: Cleaning up resources for consumerRefId={}", consumerConnectionRef);

        // The container is stopped before its connection is closed, so it is not left consuming on
        // a closed connection.
        SolaceComponentActivator.cleanUpConsumerContainer(consumerConnectionRef);
        SolaceComponentActivator.cleanUpConnection(consumerConnectionRef);
        // Clearing the field lets initConnection build a new connection on the next lock
        // acquisition.
        solaceConnection = null;
    }

    /**
     * Shuts down the executor service and logs any errors that occur during shutdown.
     * Releases the cluster lock if acquired and cleans up the consumer resources.
     *
     * @throws Exception if an error occurs during stop or cleanup
     */
    @Override
    protected void doStop() throws Exception {

        // The flag goes false first so a monitor run in flight skips its lock check instead of
        // restarting the consumer during shutdown.
        SolaceComponentActivator.updateConsumerRunningStatus(consumerConnectionRef, false);
        logger.info("Consumer doStop: Cleaning up resources for consumerRefId={}", consumerConnectionRef);

        // Shutdown the executor service
        if (executorService != null) {
            try {
                // shutdownNow interrupts a running check; a failure here is only logged so lock
                // release and cleanup still happen.
                this.endpoint.getCamelContext().getExecutorServiceManager()
                        .shutdownNow(executorService);
            } catch (Throwable t) {
                logger.error("Unexpectedly failed to shutdown ClusterLockMonitor executor service", t);
            }
        }

        try {
            // The lock is released before the consumer is stopped, so another worker can take
            // over.
            SolaceComponentActivator.cleanUpClusterLockName(consumerConnectionRef);

            stopConsumer();
        } catch (NoClassDefFoundError noClassDefFoundError) {
            logger.error("NoClassDefFound while cleaning up resources on doStop due to {}", noClassDefFoundError.getMessage(),
                    noClassDefFoundError);
        } catch (Exception e) {
            logger.error("UnKnown error while cleaning up resources on doStop due to {}", e.getMessage(), e);
        } finally {
            // Runs even if cleanup failed, so the status entry is always removed and super.doStop
            // always runs.
            SolaceComponentActivator.cleanUpConsumerRunningStatus(consumerConnectionRef);
            super.doStop();
        }
    }
}
