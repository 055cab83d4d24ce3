package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.solacesystems.jcsmp.Consumer;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.XMLMessage.Outcome;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder class for a {@link Consumer} to a Solace queue. The queue is provisioned and given the endpoint's
 * topic subscriptions, when the endpoint asks for it, before the first flow is bound to it.
 * See {@link JCSMPAsyncCallbackFactory.JCSMPAsyncCallback} for the camel exchange after-care implementation
 */
public class JCSMPQueueConsumerFactory implements JCSMPEndpointConsumerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(JCSMPQueueConsumerFactory.class);
    private final SolacePubSubPlusEndpoint endpoint;
    private final SolaceConnection connection;
    private final QueueProvisioner queueProvisioner;
    private final Set<Outcome> endOfExchangeSettlementOutcomes;
    private boolean queuePrepared = false;

    public JCSMPQueueConsumerFactory(SolacePubSubPlusEndpoint endpoint, SolaceConnection connection,
                                     QueueProvisioner queueProvisioner) {
        this.endpoint = endpoint;
        this.connection = connection;
        this.queueProvisioner = queueProvisioner;
        this.endOfExchangeSettlementOutcomes = Collections.unmodifiableSet(Stream.of(Outcome.ACCEPTED, endpoint.getFailedMessageSettlementOutcome()).collect(Collectors.toSet()));
    }

    @Override
    public synchronized Consumer createConsumer() throws JCSMPException {
        Queue queue = JCSMPFactory.onlyInstance().createQueue(endpoint.getQueueName());
        if (!queuePrepared) {
            queueProvisioner.provisionQueueIfNecessary(queue);
            queueProvisioner.addTopicSubscriptionsToQueueIfNecessary(queue);
            queuePrepared = true;
        }
        return connection.getSession().createFlow(null, createConsumerFlowProperties(queue));
    }

    ConsumerFlowProperties createConsumerFlowProperties(Queue queue) {
        ConsumerFlowProperties flowProperties = new ConsumerFlowProperties();
        flowProperties.setEndpoint(queue);
        if (StringUtils.isNotBlank(endpoint.getSelector())) {
            flowProperties.setSelector(endpoint.getSelector());
        }

        LOGGER.debug("Creating consumer flow with Queue={}, Selector={}", endpoint.getQueueName(), endpoint.getSelector());
        switch (endpoint.getAckMode()) {
            case AUTOMATIC_IMMEDIATE: {
                flowProperties.setAckMode("auto_ack");
                break;
            }
            case AUTOMATIC_ON_EXCHANGE_COMPLETE: {
                flowProperties.setAckMode("client_ack");
                flowProperties.addRequiredSettlementOutcomes(getEnabledSettlementOutcomes().toArray(new Outcome[0]));
                break;
            }
            default:
                break;
        }
        return flowProperties;
    }

    @Override
    public Set<Outcome> getEnabledSettlementOutcomes() {
        return AcknowledgmentMode.AUTOMATIC_ON_EXCHANGE_COMPLETE.equals(endpoint.getAckMode()) ?
            endOfExchangeSettlementOutcomes : JCSMPEndpointConsumerFactory.super.getEnabledSettlementOutcomes();
    }
}
