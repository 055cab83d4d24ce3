// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/**
 * A client session. Sessions in one JVM whose "host" property is the same string share one in-JVM
 * broker, which comes into being when the first of them connects. Every method connects first if
 * needed.
 */
public interface JCSMPSession {
    /** Provision flag: wait for the broker to confirm. */
    int WAIT_FOR_CONFIRM = 1;
    /** Provision flag: leave an endpoint that already exists as it is. */
    int FLAG_IGNORE_ALREADY_EXISTS = 2;

    void connect() throws JCSMPException;

    /** Closes the session's consumers and flows, removes its temporary queues and subscriptions. */
    void closeSession();

    XMLMessageProducer getMessageProducer(PublishAckHandler handler) throws JCSMPException;

    /** Receives the messages that match the session's topic subscriptions, once started. */
    XMLMessageConsumer getMessageConsumer(XMLMessageListener listener) throws JCSMPException;

    /** Binds to the queue or durable topic endpoint of the properties; a queue must exist. */
    FlowReceiver createFlow(XMLMessageListener listener, ConsumerFlowProperties properties) throws JCSMPException;

    /** A non-exclusive queue that lives as long as this session. */
    Queue createTemporaryQueue() throws JCSMPException;

    Requestor createRequestor() throws JCSMPException;

    /** Creates a queue or durable topic endpoint; FLAG_IGNORE_ALREADY_EXISTS ignores an endpoint that already exists. */
    void provision(Endpoint endpoint, EndpointProperties properties, long flags) throws JCSMPException;

    /** Adds a topic subscription to a queue (subcode 13 when it is already there); flags are not used. */
    void addSubscription(Endpoint endpoint, Topic topic, int flags) throws JCSMPException;

    /** Adds a topic subscription (wildcards * and a last-level &gt;) for the session's XMLMessageConsumer. */
    void addSubscription(Topic topic) throws JCSMPException;

    void setProperty(String key, Object value) throws JCSMPException;
}
