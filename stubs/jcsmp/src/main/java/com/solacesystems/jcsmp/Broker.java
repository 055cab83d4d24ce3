// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-JVM broker of one host name: queues and durable topic endpoints that spool messages, and
 * the connected sessions with their direct topic subscriptions. It lives as long as the JVM.
 */
final class Broker {
    private static final Map<String, Broker> BROKERS = new ConcurrentHashMap<>();
    private static final AtomicLong BROKER_IDS = new AtomicLong();

    private final long id = BROKER_IDS.incrementAndGet();
    private final AtomicLong sequence = new AtomicLong();
    private final Map<String, Spool> queues = new ConcurrentHashMap<>();
    private final Map<String, Spool> topicEndpoints = new ConcurrentHashMap<>();
    private final List<SessionImpl> sessions = new CopyOnWriteArrayList<>();
    /** Publish acknowledgements go out in order on one thread, as a broker answers them. */
    private final ExecutorService acks = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "in-jvm-broker-acks");
        thread.setDaemon(true);
        return thread;
    });

    static Broker forHost(String host) {
        return BROKERS.computeIfAbsent(host, h -> new Broker());
    }

    void attach(SessionImpl session) {
        sessions.add(session);
    }

    void detach(SessionImpl session) {
        sessions.remove(session);
    }

    /** Subscription levels are split on "/"; "*" matches one level (or "ab*" a prefix), a last "&gt;" one or more. */
    static boolean matches(String subscription, String topic) {
        final String[] sub = subscription.split("/", -1);
        final String[] levels = topic.split("/", -1);
        for (int i = 0; i < sub.length; i++) {
            if (i == sub.length - 1 && sub[i].equals(">")) {
                return levels.length > i;
            }
            if (i >= levels.length) {
                return false;
            }
            final boolean match = sub[i].endsWith("*")
                    ? levels[i].startsWith(sub[i].substring(0, sub[i].length() - 1)) : sub[i].equals(levels[i]);
            if (!match) {
                return false;
            }
        }
        return sub.length == levels.length;
    }

    synchronized Spool provision(Endpoint endpoint, Integer accessType, Integer maxRedelivery, boolean ignoreExisting,
                                 SessionImpl owner) throws JCSMPErrorResponseException {
        final Map<String, Spool> spools = endpoint instanceof TopicEndpoint ? topicEndpoints : queues;
        final Spool existing = spools.get(endpoint.getName());
        if (existing != null) {
            if (ignoreExisting) {
                return existing;
            }
            throw new JCSMPErrorResponseException("Already Exists: " + endpoint.getName(), 10);
        }
        final boolean exclusive = accessType == null || accessType == EndpointProperties.ACCESSTYPE_EXCLUSIVE;
        final Spool spool = new Spool(endpoint.getName(), exclusive, maxRedelivery, owner);
        spools.put(endpoint.getName(), spool);
        return spool;
    }

    void remove(Spool spool) {
        queues.remove(spool.name, spool);
        spool.clear();
    }

    Spool queue(Endpoint endpoint) throws JCSMPErrorResponseException {
        final Spool spool = endpoint instanceof Queue ? queues.get(endpoint.getName()) : null;
        if (spool == null) {
            throw new JCSMPErrorResponseException("Unknown Queue: " + endpoint.getName(), 11);
        }
        return spool;
    }

    void addSubscription(Endpoint endpoint, Topic topic) throws JCSMPErrorResponseException {
        if (!queue(endpoint).addSubscription(topic.getName())) {
            throw new JCSMPErrorResponseException("Subscription Already Exists: " + topic.getName(), 13);
        }
    }

    /** A durable topic endpoint comes into being on first bind; a new topic or selector empties it. */
    synchronized Spool bindTopicEndpoint(TopicEndpoint endpoint, Topic topic, Selector selector) {
        final Spool spool = topicEndpoints.computeIfAbsent(endpoint.getName(), n -> new Spool(n, true, null, null));
        if (topic != null) {
            spool.bindTopic(topic.getName(), selector);
        }
        return spool;
    }

    /**
     * Spools a copy of the message on every endpoint it reaches and hands it to the sessions whose
     * subscriptions match; tells the handler of the outcome of a guaranteed message.
     */
    void publish(MessageImpl sent, Destination destination, PublishAckHandler handler) {
        final MessageImpl message = sent.copy();
        final long number = sequence.incrementAndGet();
        message.destination = destination;
        message.messageId = String.valueOf(number);
        message.receipt = null;
        message.deliveryCount = 0;
        message.redelivered = false;
        final boolean guaranteed = message.deliveryMode != DeliveryMode.DIRECT;
        if (guaranteed) {
            message.replicationGroupMessageId = new ReplicationGroupMessageId(String.format("rmid1:%016x%016x", id, number));
        }
        JCSMPException error = null;
        if (destination instanceof Topic) {
            final List<Spool> spools = new ArrayList<>(queues.values());
            spools.addAll(topicEndpoints.values());
            for (Spool spool : spools) {
                if (spool.accepts(destination.getName(), message)) {
                    spool.enqueue(message.copy());
                }
            }
            for (SessionImpl session : sessions) {
                session.deliverDirect(destination.getName(), message);
            }
        } else {
            final Spool queue = destination instanceof Queue ? queues.get(destination.getName()) : null;
            if (queue != null) {
                queue.enqueue(message.copy());
            } else {
                error = new JCSMPErrorResponseException("Unknown Queue: " + destination.getName(), 11);
            }
        }
        if (guaranteed && handler != null) {
            final Object key = sent.correlationKey;
            final JCSMPException cause = error;
            acks.execute(() -> {
                if (cause == null) {
                    handler.onAck(key);
                } else {
                    handler.onNack(key, cause);
                }
            });
        }
    }
}
