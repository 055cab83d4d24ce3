/*
 * Creates a queue on the broker and attaches the endpoint's topic subscriptions to it, each step
 * driven by the endpoint's settings. The session is obtained through a supplier at the moment of
 * each broker call, either asked of a connection each time or fixed at construction. Provisioning
 * and subscribing are separate public calls, and neither invokes the other.
 */
package com.jalverex.connector.sapis.util;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.JCSMPErrorResponseException;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.Topic;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueProvisioner {

    public static final Integer DEFAULT_MSG_MAX_REDELIVERY_COUNT = null;

    private final SolacePubSubPlusEndpoint endpoint;
    private final Supplier<JCSMPSession> sessionSupplier;
    private static final Logger LOGGER = LoggerFactory.getLogger(QueueProvisioner.class);

    public QueueProvisioner(SolacePubSubPlusEndpoint endpoint, SolaceConnection connection) {
        this.endpoint = endpoint;
        // The connection is asked for its session on every broker call rather than once here, so
        // whatever getSession returns at that time is used.
        this.sessionSupplier = connection::getSession;
    }

    public QueueProvisioner(SolacePubSubPlusEndpoint endpoint, JCSMPSession session) {
        this.endpoint = endpoint;
        // This form uses the given session for every call.
        this.sessionSupplier = () -> session;
    }

    public void provisionQueueIfNecessary(Queue queue) throws JCSMPException {
        // When the endpoint does not ask for provisioning, nothing is sent to the broker.
        if (endpoint.isProvisionQueue()) {
            LogWrapper.DEBUG.log(LOGGER, "Provisioning queue {}", queue.getName());

            final EndpointProperties endpointProperties = new EndpointProperties();
            endpointProperties.setMaxMsgRedelivery(endpoint.getProvisionQueueMaxRedeliveryCount());
            // The DEFAULT access type passes null here.
            endpointProperties.setAccessType(endpoint.getProvisionQueueAccessType().getJcsmpValue());

            // A queue that already exists is left as it is.
            sessionSupplier.get().provision(queue, endpointProperties,
                    JCSMPSession.WAIT_FOR_CONFIRM | JCSMPSession.FLAG_IGNORE_ALREADY_EXISTS);
        }
    }

    public void addTopicSubscriptionsToQueueIfNecessary(Queue queue) throws JCSMPException {
        for (String topicSubscription : endpoint.getTopicSubscriptions()) {
            // Blank entries are skipped rather than turned into topics.
            if (StringUtils.isBlank(topicSubscription)) {
                continue;
            }

            final Topic topic = JCSMPFactory.onlyInstance().createTopic(topicSubscription);
            try {
                LogWrapper.DEBUG.log(LOGGER, "Adding to queue {} subscription {}", queue.getName(), topic.getName());
                sessionSupplier.get().addSubscription(queue, topic, 4);
            } catch (JCSMPErrorResponseException e) {
                // Only this subcode is logged at debug and skipped, so the loop goes on; any other
                // error response is rethrown and the remaining subscriptions are not added.
                if (e.getSubcodeEx() == 13) {
                    LogWrapper.DEBUG.log(LOGGER, "Queue {} is already subscribed to topic {}, SUBSCRIPTION_ALREADY_PRESENT error will be ignored...", queue.getName(), topic.getName());
                } else {
                    throw e;
                }
            }
        }
    }
}
