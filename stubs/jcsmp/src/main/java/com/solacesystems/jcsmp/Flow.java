// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** A flow bound to a spool; in client-ack mode it holds the messages it handed out until they are settled. */
final class Flow implements FlowReceiver {
    private final SessionImpl session;
    private final Spool spool;
    private final boolean clientAck;
    private final Set<XMLMessage.Outcome> outcomes;
    final Selector selector;
    private final List<MessageImpl> unsettled = new ArrayList<>();
    volatile boolean started;
    volatile boolean closed;

    Flow(SessionImpl session, Spool spool, ConsumerFlowProperties properties, Selector selector) {
        this.session = session;
        this.spool = spool;
        this.clientAck = properties.isClientAck();
        this.outcomes = EnumSet.copyOf(properties.getRequiredOutcomes());
        this.selector = selector;
    }

    @Override
    public BytesXMLMessage receive(int ms) throws JCSMPException {
        final MessageImpl message;
        try {
            message = spool.take(this, ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (message == null) {
            return null;
        }
        final MessageImpl received = message.copy();
        received.receiveTimestamp = System.currentTimeMillis();
        if (clientAck) {
            synchronized (unsettled) {
                unsettled.add(message);
            }
            received.receipt = outcome -> settle(message, outcome);
        }
        return received;
    }

    private void settle(MessageImpl message, XMLMessage.Outcome outcome) throws JCSMPException {
        if (!outcomes.contains(outcome)) {
            throw new InvalidOperationException("Settlement outcome " + outcome + " was not required by the flow");
        }
        final boolean held;
        synchronized (unsettled) {
            held = unsettled.remove(message);
        }
        // A message settled twice, or after its flow closed, is no longer held here.
        if (held) {
            spool.settled(message, outcome);
        }
    }

    @Override
    public void start() throws JCSMPException {
        if (closed) {
            throw new InvalidOperationException("The flow is closed");
        }
        started = true;
        spool.wake();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        final List<MessageImpl> back;
        synchronized (unsettled) {
            back = new ArrayList<>(unsettled);
            unsettled.clear();
        }
        spool.detach(this, back);
        session.forget(this);
    }
}
