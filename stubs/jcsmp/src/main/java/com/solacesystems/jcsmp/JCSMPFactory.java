// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.List;
import java.util.function.Supplier;

public final class JCSMPFactory {
    private static final JCSMPFactory INSTANCE = new JCSMPFactory();
    private static final List<Supplier<MessageImpl>> MESSAGE_TYPES = List.of(MessageImpl.BytesImpl::new,
            MessageImpl.TextImpl::new, MessageImpl.MapImpl::new, MessageImpl.StreamImpl::new, MessageImpl.XmlImpl::new);

    private JCSMPFactory() {
    }

    public static JCSMPFactory onlyInstance() {
        return INSTANCE;
    }

    public Topic createTopic(String name) {
        return new TopicImpl(requireName(name));
    }

    public Queue createQueue(String name) {
        return new QueueImpl(requireName(name));
    }

    public TopicEndpoint createDurableTopicEndpointEx(String name) {
        return new TopicEndpointImpl(requireName(name));
    }

    /** TextMessage, BytesMessage, MapMessage, StreamMessage or XMLContentMessage (bytes for the base types). */
    public <T> T createMessage(Class<T> type) {
        for (Supplier<MessageImpl> supplier : MESSAGE_TYPES) {
            final MessageImpl message = supplier.get();
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        throw new IllegalArgumentException("No message type " + type.getName());
    }

    public SDTMap createMap() {
        return new SDTMap();
    }

    public SDTStream createStream() {
        return new SDTStream();
    }

    public ReplicationGroupMessageId createReplicationGroupMessageId(String id) throws InvalidPropertiesException {
        if (id == null || !id.matches("rmid1:[0-9a-f]{32}")) {
            throw new InvalidPropertiesException("Not a replication group message id: " + id);
        }
        return new ReplicationGroupMessageId(id);
    }

    /**
     * The properties argument is ignored in this stub, whereas JCSMP configures the context from
     * it.
     */
    public Context createContext(ContextProperties properties) {
        return new Context();
    }

    public JCSMPSession createSession(JCSMPProperties properties, Context context, SessionEventHandler handler)
            throws InvalidPropertiesException {
        final String host = properties.getStringProperty("host");
        if (host == null || host.isBlank()) {
            throw new InvalidPropertiesException("The host property is required");
        }
        final SessionImpl session = new SessionImpl(properties, host.trim());
        if (context != null) {
            context.add(session);
        }
        return session;
    }

    private static String requireName(String name) {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("A destination name must not be empty");
        }
        return name;
    }

    record TopicImpl(String name) implements Topic {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    record QueueImpl(String name) implements Queue {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    record TopicEndpointImpl(String name) implements TopicEndpoint {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
