// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A session on the in-JVM broker of its host. Credentials are taken as given (no identity server):
 * only an OAuth2 session without a token and a client-certificate session without a key store are
 * refused.
 */
final class SessionImpl implements JCSMPSession {
    private static final AtomicLong IDS = new AtomicLong();
    private static final MessageImpl CLOSED = new MessageImpl.BytesImpl();

    private final JCSMPProperties properties;
    private final String host;
    private final String name = "session-" + IDS.incrementAndGet();
    /** The topic that replies to this session's requests are sent to. */
    private final Topic inbox = JCSMPFactory.onlyInstance().createTopic("#P2P/" + name + "/inbox");
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    private final List<DirectConsumer> consumers = new CopyOnWriteArrayList<>();
    private final List<Flow> flows = new CopyOnWriteArrayList<>();
    private final List<Spool> temporaryQueues = new CopyOnWriteArrayList<>();
    private final Map<String, CompletableFuture<MessageImpl>> pendingRequests = new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();
    private Broker broker;
    private boolean closed;

    SessionImpl(JCSMPProperties properties, String host) {
        this.properties = properties;
        this.host = host;
    }

    private synchronized Broker broker() throws JCSMPException {
        if (closed) {
            throw new JCSMPTransportException("The session is closed");
        }
        if (broker == null) {
            final String scheme = properties.getStringProperty(JCSMPProperties.AUTHENTICATION_SCHEME);
            final String token = properties.getStringProperty("OAUTH2_ACCESS_TOKEN");
            if ("AUTHENTICATION_SCHEME_OAUTH2".equals(scheme) && (token == null || token.isBlank())) {
                throw new JCSMPErrorResponseException("401 Unauthorized: no OAuth2 access token", 14);
            }
            if (JCSMPProperties.AUTHENTICATION_SCHEME_CLIENT_CERTIFICATE.equals(scheme)
                    && properties.getProperty(JCSMPProperties.SSL_IN_MEMORY_KEY_STORE) == null) {
                throw new JCSMPErrorResponseException("401 Unauthorized: no client certificate", 14);
            }
            broker = Broker.forHost(host);
            broker.attach(this);
        }
        return broker;
    }

    @Override
    public void connect() throws JCSMPException {
        broker();
    }

    @Override
    public synchronized void closeSession() {
        if (closed) {
            return;
        }
        closed = true;
        flows.forEach(Flow::close);
        consumers.forEach(DirectConsumer::close);
        pendingRequests.values().forEach(f -> f.completeExceptionally(new JCSMPTransportException("The session is closed")));
        if (broker != null) {
            temporaryQueues.forEach(broker::remove);
            broker.detach(this);
        }
    }

    void forget(Flow flow) {
        flows.remove(flow);
    }

    @Override
    public XMLMessageProducer getMessageProducer(PublishAckHandler handler) throws JCSMPException {
        broker();
        return new XMLMessageProducer() {
            private volatile boolean producerClosed;

            @Override
            public void send(BytesXMLMessage message, Destination destination) throws JCSMPException {
                if (producerClosed) {
                    throw new InvalidOperationException("The producer is closed");
                }
                if (destination == null) {
                    throw new InvalidOperationException("No destination");
                }
                broker().publish((MessageImpl) message, destination, handler);
            }

            @Override
            public void close() {
                producerClosed = true;
            }
        };
    }

    /**
     * The listener is ignored, so the consumer is always read with receive(int); in JCSMP a
     * non-null listener makes the consumer push each message to the listener instead.
     */
    @Override
    public XMLMessageConsumer getMessageConsumer(XMLMessageListener listener) throws JCSMPException {
        broker();
        final DirectConsumer consumer = new DirectConsumer();
        consumers.add(consumer);
        return consumer;
    }

    @Override
    public FlowReceiver createFlow(XMLMessageListener listener, ConsumerFlowProperties properties) throws JCSMPException {
        final Broker b = broker();
        final Endpoint endpoint = properties.getEndpoint();
        if (endpoint == null) {
            throw new InvalidPropertiesException("The flow has no endpoint");
        }
        final String text = properties.getSelector();
        final Selector selector = text == null || text.isBlank() ? null : Selector.parse(text);
        // The selector of a durable topic endpoint decides what it spools; that of a queue flow, what the flow takes.
        final boolean topicEndpoint = endpoint instanceof TopicEndpoint;
        final Spool spool = topicEndpoint
                ? b.bindTopicEndpoint((TopicEndpoint) endpoint, properties.getNewSubscription(), selector) : b.queue(endpoint);
        final Flow flow = new Flow(this, spool, properties, topicEndpoint ? null : selector);
        spool.attach(flow);
        flows.add(flow);
        return flow;
    }

    @Override
    public Queue createTemporaryQueue() throws JCSMPException {
        final Queue queue = JCSMPFactory.onlyInstance().createQueue("#P2P/QTMP/" + name + "/" + UUID.randomUUID());
        temporaryQueues.add(broker().provision(queue, EndpointProperties.ACCESSTYPE_NONEXCLUSIVE, null, false, this));
        return queue;
    }

    @Override
    public Requestor createRequestor() throws JCSMPException {
        broker();
        return this::request;
    }

    private BytesXMLMessage request(BytesXMLMessage request, long timeoutMs, Destination destination)
            throws JCSMPException {
        final Broker b = broker();
        if (consumers.stream().noneMatch(c -> c.started)) {
            throw new InvalidOperationException("A started XMLMessageConsumer is needed to receive the reply");
        }
        final String correlationId = "#REQ" + requestIds.incrementAndGet();
        request.setReplyTo(inbox);
        request.setCorrelationId(correlationId);
        final CompletableFuture<MessageImpl> reply = new CompletableFuture<>();
        pendingRequests.put(correlationId, reply);
        try {
            b.publish((MessageImpl) request, destination, null);
            return reply.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new JCSMPRequestTimeoutException("No reply within " + timeoutMs + " ms");
        } catch (ExecutionException e) {
            throw (JCSMPException) e.getCause();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JCSMPException("Interrupted while waiting for the reply", e);
        } finally {
            pendingRequests.remove(correlationId);
        }
    }

    /** A message published to a topic: a reply this session waits for, or one its subscriptions match. */
    void deliverDirect(String topic, MessageImpl message) {
        final boolean toInbox = topic.equals(inbox.getName());
        final CompletableFuture<MessageImpl> reply = toInbox && message.getCorrelationId() != null
                ? pendingRequests.remove(message.getCorrelationId()) : null;
        if (reply != null) {
            reply.complete(received(message));
        } else if (toInbox || subscriptions.stream().anyMatch(s -> Broker.matches(s, topic))) {
            for (DirectConsumer consumer : consumers) {
                if (consumer.started) {
                    consumer.messages.offer(received(message));
                }
            }
        }
    }

    private static MessageImpl received(MessageImpl message) {
        final MessageImpl copy = message.copy();
        copy.deliveryCount = 1;
        copy.receiveTimestamp = System.currentTimeMillis();
        return copy;
    }

    @Override
    public void provision(Endpoint endpoint, EndpointProperties properties, long flags) throws JCSMPException {
        final EndpointProperties p = properties == null ? new EndpointProperties() : properties;
        broker().provision(endpoint, p.getAccessType(), p.getMaxMsgRedelivery(), (flags & FLAG_IGNORE_ALREADY_EXISTS) != 0, null);
    }

    /**
     * The flags are ignored and the subscription is always added at once, whereas JCSMP reads
     * flags such as WAIT_FOR_CONFIRM to decide whether to wait for the broker's confirmation.
     */
    @Override
    public void addSubscription(Endpoint endpoint, Topic topic, int flags) throws JCSMPException {
        broker().addSubscription(endpoint, topic);
    }

    @Override
    public void addSubscription(Topic topic) throws JCSMPException {
        broker();
        subscriptions.add(topic.getName());
    }

    @Override
    public void setProperty(String key, Object value) throws JCSMPException {
        properties.setProperty(key, value);
    }

    /** Receives the direct messages of the session once started. */
    private final class DirectConsumer implements XMLMessageConsumer {
        private final LinkedBlockingQueue<MessageImpl> messages = new LinkedBlockingQueue<>();
        private volatile boolean started;
        private volatile boolean consumerClosed;

        @Override
        public BytesXMLMessage receive(int ms) throws JCSMPException {
            if (consumerClosed) {
                throw new InvalidOperationException("The consumer is closed");
            }
            final MessageImpl message;
            try {
                message = ms > 0 ? messages.poll(ms, TimeUnit.MILLISECONDS) : messages.poll();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            if (message == CLOSED) {
                throw new InvalidOperationException("The consumer is closed");
            }
            return message;
        }

        @Override
        public void start() throws JCSMPException {
            if (consumerClosed) {
                throw new InvalidOperationException("The consumer is closed");
            }
            started = true;
        }

        @Override
        public void close() {
            consumerClosed = true;
            started = false;
            messages.offer(CLOSED);
            consumers.remove(this);
        }
    }
}
