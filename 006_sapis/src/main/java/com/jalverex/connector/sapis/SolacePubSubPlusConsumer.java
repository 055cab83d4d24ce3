/*
 * Camel consumer that, on start, opens one Solace connection, picks an inbound consumer factory
 * from the endpoint's consumer mode, and starts a consumer container that passes received messages
 * to the route's processor. The connection, the container and the cluster lock name are each
 * registered with SolaceComponentActivator under one random UUID created per consumer instance.
 * doStop removes them under the same key, in lock, container, connection order. doStop also clears
 * the connection field, so a later start builds a fresh connection.
 */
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
import com.jalverex.connector.sapis.util.QueueProvisioner;

import java.util.UUID;

import org.apache.camel.Processor;
import org.apache.camel.impl.DefaultConsumer;
import org.apache.camel.util.ServiceHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolacePubSubPlusConsumer extends DefaultConsumer {
    private final static Logger logger = LoggerFactory.getLogger(SolacePubSubPlusConsumer.class);
    private final SolacePubSubPlusEndpoint endpoint;

    /**
     * CacheKey ref to {@link com.jalverex.connector.sapis.connection.SolaceConnection} in
     * {@link com.jalverex.connector.sapis.SolaceComponentActivator} to provision and access resources
     * The same UUID will be used to hold resources at different stages of lifecycle - starting, running and
     * shutting
     * down.
     */
    private final UUID consumerConnectionRef;
    /**
     * Written only under the lock in initConnection and cleared in doStop; volatile so the
     * unsynchronized null check in initConnection sees a connected instance published by another
     * thread.
     */
    private volatile SolaceConnection solaceConnection;
    /**
     * Set only by the three-argument constructor; it stays null otherwise and is passed as is to
     * registerClusterLockName in doStart.
     */
    private String iFlowName;

    private final CamelSmfMessageConverter xmlMessageMapper = new CamelSmfMessageConverter();

    public SolacePubSubPlusConsumer(SolacePubSubPlusEndpoint endpoint, Processor processor) {
        super(endpoint, processor);
        this.endpoint = endpoint;
        // New per instance, so two consumers on the same endpoint never share registry entries.
        consumerConnectionRef = UUID.randomUUID();
    }

    /**
     * This constructor also sets the iFlowName used for the cluster lock registration.
     *
     * @param endpoint  the endpoint this consumer belongs to
     * @param processor the processor receiving the consumed exchanges
     * @param iFlowName the name registered as cluster lock name
     */
    public SolacePubSubPlusConsumer(SolacePubSubPlusEndpoint endpoint, Processor processor, String iFlowName) {
        this(endpoint, processor);
        this.iFlowName = iFlowName;
    }

    /**
     * Double-checked creation: the fast path returns without locking once a connection exists, and
     * the second check inside the lock stops two concurrent starts from each creating one. The
     * field is assigned only after connect and registration succeed, so if connect throws the
     * field stays null and the next call retries.
     */
    private void initConnection() {
        if (null != solaceConnection) {
            return;
        }

        synchronized (this) {
            if (null == solaceConnection) {
                SolaceConnection connection = endpoint.createConnection();
                connection.connect();
                SolaceComponentActivator.registerConnection(consumerConnectionRef, connection);
                solaceConnection = connection;
            }
        }
    }

    @Override
    protected void doStart() throws Exception {
        logger.info("Consumer doStart: Starting consumer with consumerRefId={}", consumerConnectionRef);
        super.doStart();

        // Must precede the switch, because every factory is built with the connection field, which
        // would otherwise still be null on first start.
        initConnection();

        JCSMPEndpointConsumerFactory endpointConsumerFactory;
        switch (endpoint.getConsumerMode()) {
            case GUARANTEED:
                endpointConsumerFactory = new JCSMPQueueConsumerFactory(endpoint, solaceConnection,
                        new QueueProvisioner(endpoint, solaceConnection));
                break;
            case DIRECT:
                endpointConsumerFactory = new JCSMPSubscriptionConsumerFactory(endpoint, solaceConnection);
                break;
            case DTE:
                endpointConsumerFactory = new JCSMPDTEConsumerFactory(endpoint, solaceConnection);
                break;
            // Reached only for a mode that no case covers; start fails before any container
            // exists, though the connection opened above is already registered.
            default:
                throw new IllegalArgumentException("Invalid endpoint type. Must be topic or queue. Given: " +
                        endpoint.getConsumerMode());
        }
        // Callbacks are told which settlement outcomes the chosen factory enables and which
        // outcome to apply to messages whose processing fails.
        JCSMPAsyncCallbackFactory asyncCallbackFactory = new JCSMPAsyncCallbackFactory(getExceptionHandler(),
                endpointConsumerFactory.getEnabledSettlementOutcomes(), endpoint.getFailedMessageSettlementOutcome());

        // Start the Consumer container, possibly with many consumers/connections.
        JCSMPConsumerContainer jcsmpConsumerContainer = new JCSMPConsumerContainer(endpoint, this, endpointConsumerFactory,
                xmlMessageMapper, asyncCallbackFactory);
        // Only GUARANTEED and DTE take the endpoint's parallel consumer count; DIRECT keeps the
        // container's default count.
        if (endpoint.getConsumerMode().equals(ConsumerMode.GUARANTEED)
                || endpoint.getConsumerMode().equals(ConsumerMode.DTE)) {
            jcsmpConsumerContainer.setNumConsumers(endpoint.getParallelConsumers());
        }
        // The container is started before it is registered, so if startup throws, only the
        // connection is registered under this UUID.
        ServiceHelper.startService(jcsmpConsumerContainer);
        // Register the jcsmpConsumerContainer so that the lifecycle can be handled
        SolaceComponentActivator.registerConsumerContainer(consumerConnectionRef, jcsmpConsumerContainer);
        SolaceComponentActivator.registerClusterLockName(consumerConnectionRef, iFlowName);
    }

    @Override
    protected void doStop() throws Exception {
        try {
            logger.info("Consumer doStop: Cleaning up resources for consumerRefId={}", consumerConnectionRef);
            // Clean up locks at the earliest possible.
            SolaceComponentActivator.cleanUpClusterLockName(consumerConnectionRef);
            SolaceComponentActivator.cleanUpConsumerContainer(consumerConnectionRef);
            SolaceComponentActivator.cleanUpConnection(consumerConnectionRef);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            logger.error("NoClassDefFound while cleaning up resources on doStop due to {}", noClassDefFoundError.getMessage(), noClassDefFoundError);
        } catch (Exception e) {
            logger.error("UnKnown error while cleaning up resources on doStop due to {}", e.getMessage(), e);
        } finally {
            // Cleared on every path so a restart goes through initConnection again instead of
            // reusing a connection that cleanup may have closed; super.doStop also always runs.
            solaceConnection = null;
            super.doStop();
        }
    }
}
