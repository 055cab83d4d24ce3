package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.solacesystems.jcsmp.Consumer;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder class for a {@link Consumer} to a Solace queue: the durable topic endpoint's flow settings (selector,
 * acknowledgement mode, settlement outcomes) bound to the queue instead. The queue is provisioned and given the
 * endpoint's topic subscriptions, when the endpoint asks for it, before the first flow is bound to it.
 * See {@link JCSMPAsyncCallbackFactory.JCSMPAsyncCallback} for the camel exchange after-care implementation
 */
public class JCSMPQueueConsumerFactory extends JCSMPDTEConsumerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(JCSMPQueueConsumerFactory.class);
    private final SolacePubSubPlusEndpoint endpoint;
    private final QueueProvisioner queueProvisioner;
    /**
     * Read and written only inside the synchronized createConsumer.
     */
    private boolean queuePrepared = false;

    public JCSMPQueueConsumerFactory(SolacePubSubPlusEndpoint endpoint, SolaceConnection connection,
                                     QueueProvisioner queueProvisioner) {
        super(endpoint, connection);
        this.endpoint = endpoint;
        this.queueProvisioner = queueProvisioner;
    }

    /**
     * Synchronized so parallel workers provision the queue and add its subscriptions only once.
     */
    @Override
    public synchronized Consumer createConsumer() throws JCSMPException {
        if (!queuePrepared) {
            Queue queue = JCSMPFactory.onlyInstance().createQueue(endpoint.getQueueName());
            queueProvisioner.provisionQueueIfNecessary(queue);
            queueProvisioner.addTopicSubscriptionsToQueueIfNecessary(queue);
            // Set only after both steps succeed; if either throws, the next call tries again.
            queuePrepared = true;
        }
        // The parent builds the flow with the selector and acknowledgement mode, taking the
        // endpoint from setEndpoint below.
        return super.createConsumer();
    }

    @Override
    void setEndpoint(ConsumerFlowProperties flowProperties) {
        // Binds the flow to the named queue in place of the parent's durable topic endpoint.
        flowProperties.setEndpoint(JCSMPFactory.onlyInstance().createQueue(endpoint.getQueueName()));
        LOGGER.debug("Creating consumer flow with Queue={}, Selector={}", endpoint.getQueueName(), endpoint.getSelector());
    }
}
