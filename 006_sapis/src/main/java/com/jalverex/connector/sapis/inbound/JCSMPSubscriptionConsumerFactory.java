/*
 * Creates a direct consumer for the endpoint. Each call takes the connection's current session and
 * obtains its message consumer with no listener. It then adds each non-blank topic subscription of
 * the endpoint to that session. Subscriptions go on the session, not on the consumer, and the
 * consumer is returned without being started here.
 */
package com.jalverex.connector.sapis.inbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.solacesystems.jcsmp.Consumer;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageConsumer;
import com.solacesystems.jcsmp.XMLMessageListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder class for a direct {@link Consumer} of the endpoint's topic subscriptions. Direct messages are not
 * settled, so no settlement outcome is enabled.
 */
public class JCSMPSubscriptionConsumerFactory implements JCSMPEndpointConsumerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(JCSMPSubscriptionConsumerFactory.class);
    private final SolacePubSubPlusEndpoint endpoint;
    private final SolaceConnection connection;

    public JCSMPSubscriptionConsumerFactory(SolacePubSubPlusEndpoint endpoint, SolaceConnection connection) {
        this.endpoint = endpoint;
        this.connection = connection;
    }

    @Override
    public Consumer createConsumer() throws JCSMPException {
        JCSMPSession session = connection.getSession();
        // A null listener gives a consumer whose messages are received by calling it rather than
        // pushed to a callback.
        XMLMessageConsumer consumer = session.getMessageConsumer((XMLMessageListener) null);
        for (String topicSubscription : endpoint.getTopicSubscriptions()) {
            // Blank entries, e.g. an empty or all-space table row, are skipped rather than turned
            // into a topic.
            if (StringUtils.isBlank(topicSubscription)) {
                continue;
            }
            LOGGER.debug("Adding subscription {}", topicSubscription);
            // Runs on every createConsumer, so each consumer built adds the same subscriptions to
            // the session again.
            session.addSubscription(JCSMPFactory.onlyInstance().createTopic(topicSubscription));
        }
        return consumer;
    }
}
