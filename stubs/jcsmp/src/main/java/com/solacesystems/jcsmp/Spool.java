// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** A queue or durable topic endpoint: its spooled messages, topic subscriptions and bound flows. */
final class Spool {
    final String name;
    final SessionImpl owner;
    private final boolean exclusive;
    private final Integer maxRedelivery;
    private final Set<String> subscriptions = new LinkedHashSet<>();
    /** Of a durable topic endpoint: only messages it matches are spooled. */
    private Selector selector;
    private final Deque<MessageImpl> messages = new ArrayDeque<>();
    private final List<Flow> flows = new ArrayList<>();

    Spool(String name, boolean exclusive, Integer maxRedelivery, SessionImpl owner) {
        this.name = name;
        this.exclusive = exclusive;
        this.maxRedelivery = maxRedelivery;
        this.owner = owner;
    }

    synchronized boolean addSubscription(String topic) {
        return subscriptions.add(topic);
    }

    synchronized void bindTopic(String topic, Selector newSelector) {
        final String oldText = selector == null ? null : selector.text;
        final String newText = newSelector == null ? null : newSelector.text;
        if (!subscriptions.equals(Set.of(topic)) || !Objects.equals(oldText, newText)) {
            messages.clear();
            subscriptions.clear();
            subscriptions.add(topic);
            selector = newSelector;
        }
    }

    synchronized boolean accepts(String topic, MessageImpl message) {
        return subscriptions.stream().anyMatch(s -> Broker.matches(s, topic))
                && (selector == null || selector.matches(message));
    }

    synchronized void enqueue(MessageImpl message) {
        messages.addLast(message);
        notifyAll();
    }

    synchronized void clear() {
        messages.clear();
    }

    synchronized void attach(Flow flow) {
        flows.add(flow);
        notifyAll();
    }

    /** Unbinds the flow; its unsettled messages go back to the front, to be redelivered. */
    synchronized void detach(Flow flow, List<MessageImpl> unsettled) {
        flows.remove(flow);
        for (int i = unsettled.size() - 1; i >= 0; i--) {
            messages.addFirst(unsettled.get(i));
        }
        notifyAll();
    }

    synchronized void wake() {
        notifyAll();
    }

    /**
     * The next message for the flow (the first its selector matches), waiting up to ms; null when
     * none came. Of an exclusive endpoint only the first bound flow gets messages.
     */
    synchronized MessageImpl take(Flow flow, long ms) throws JCSMPException, InterruptedException {
        final long deadline = System.currentTimeMillis() + Math.max(ms, 0);
        while (true) {
            if (flow.closed) {
                throw new InvalidOperationException("The flow is closed");
            }
            if (flow.started && (!exclusive || flows.get(0) == flow)) {
                for (Iterator<MessageImpl> it = messages.iterator(); it.hasNext(); ) {
                    final MessageImpl message = it.next();
                    if (flow.selector == null || flow.selector.matches(message)) {
                        it.remove();
                        message.deliveryCount++;
                        message.redelivered = message.deliveryCount > 1;
                        return message;
                    }
                }
            }
            final long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** A FAILED message is redelivered until it has used up the redeliveries; the others are gone. */
    synchronized void settled(MessageImpl message, XMLMessage.Outcome outcome) {
        if (outcome == XMLMessage.Outcome.FAILED
                && (maxRedelivery == null || message.deliveryCount <= maxRedelivery)) {
            messages.addFirst(message);
            notifyAll();
        }
    }
}
