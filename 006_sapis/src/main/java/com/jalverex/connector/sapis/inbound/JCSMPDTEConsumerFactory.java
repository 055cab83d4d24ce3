/*
 * Creates JCSMP consumer flows that read from a durable topic endpoint and adds the endpoint's
 * topic as a new subscription. A selector is applied when one is configured. The acknowledgment
 * mode decides both the flow's ack mode and which settlement outcomes are requested from the
 * broker. The same outcome set is exposed through getEnabledSettlementOutcomes, which is called
 * here while building the flow.
 */
package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.solacesystems.jcsmp.Consumer;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Topic;
import com.solacesystems.jcsmp.TopicEndpoint;
import com.solacesystems.jcsmp.XMLMessage.Outcome;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder class for a {@link Consumer} to a Solace durable topic endpoint.
 * Does not perform POJO casting once received as Camel-compatible message.
 * See {@link JCSMPAsyncCallbackFactory.JCSMPAsyncCallback} for the camel exchange after-care implementation
 *
 */
public class JCSMPDTEConsumerFactory implements JCSMPEndpointConsumerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(JCSMPDTEConsumerFactory.class);
    private final SolacePubSubPlusEndpoint endpoint;
    private final SolaceConnection connection;
    private final Set<Outcome> endOfExchangeSettlementOutcomes;

    public JCSMPDTEConsumerFactory(SolacePubSubPlusEndpoint endpoint, SolaceConnection connection) {
        this.endpoint = endpoint;
        this.connection = connection;
        // Holds ACCEPTED plus the endpoint's failure outcome. If the failure outcome is also
        // ACCEPTED, the set has a single element.
        this.endOfExchangeSettlementOutcomes = Collections.unmodifiableSet(Stream.of(Outcome.ACCEPTED, endpoint.getFailedMessageSettlementOutcome()).collect(Collectors.toSet()));
    }

    @Override
    public Consumer createConsumer() throws JCSMPException {
        // A null listener gives a flow that is read by polling with receive, which is how the
        // container's workers consume it.
        return connection.getSession().createFlow(null, createConsumerFlowProperties());
    }

    ConsumerFlowProperties createConsumerFlowProperties() {
        ConsumerFlowProperties flowProperties = new ConsumerFlowProperties();
        setEndpoint(flowProperties);
        if(StringUtils.isNotBlank(endpoint.getSelector())){
            flowProperties.setSelector(endpoint.getSelector());
        }

        switch (endpoint.getAckMode()) {
            case AUTOMATIC_IMMEDIATE: {
                // The API acknowledges each message on delivery, so no settlement outcomes are
                // requested.
                flowProperties.setAckMode("auto_ack");
                break;
            }
            case AUTOMATIC_ON_EXCHANGE_COMPLETE: {
                // Client ack leaves acking and settling to the exchange-completion callback. The
                // required outcomes let the flow settle with the failure outcome as well as
                // ACCEPTED.
                flowProperties.setAckMode("client_ack");
                flowProperties.addRequiredSettlementOutcomes(getEnabledSettlementOutcomes().toArray(new Outcome[0]));
                break;
            }
            // Any other mode leaves the flow's ack mode at its default.
            default:
                break;
        }
        return flowProperties;
    }

    /**
     * Binds the flow to the endpoint it consumes from: here the durable topic endpoint.
     */
    void setEndpoint(ConsumerFlowProperties flowProperties) {
        TopicEndpoint topicEndpoint = JCSMPFactory.onlyInstance().createDurableTopicEndpointEx(endpoint.getTopicEndpointName());
        Topic topic = JCSMPFactory.onlyInstance().createTopic(endpoint.getDteTopicName());
        flowProperties.setEndpoint(topicEndpoint);
        // The subscription is added to the durable topic endpoint when the flow is bound to it.
        flowProperties.setNewSubscription(topic);
        LOGGER.debug("Creating consumer flow with TopicEndpoint={}, Topic={}, Selector={}",
                endpoint.getTopicEndpointName(), endpoint.getDteTopicName(), endpoint.getSelector());
    }

    @Override
    public Set<Outcome> getEnabledSettlementOutcomes() {
        // The ACCEPTED-plus-failure set is only used in on-exchange-complete mode. Every other
        // mode falls back to the interface's default set.
        return AcknowledgmentMode.AUTOMATIC_ON_EXCHANGE_COMPLETE.equals(endpoint.getAckMode()) ?
            endOfExchangeSettlementOutcomes : JCSMPEndpointConsumerFactory.super.getEnabledSettlementOutcomes();
    }
}
