// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** What a flow binds to and how it acknowledges; ack mode "auto_ack" (default) or "client_ack". */
public class ConsumerFlowProperties {
    private Endpoint endpoint;
    private Topic newSubscription;
    private String selector;
    private String ackMode = "auto_ack";
    private final java.util.Set<XMLMessage.Outcome> requiredOutcomes = java.util.EnumSet.of(XMLMessage.Outcome.ACCEPTED);

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /** For a durable topic endpoint: the topic it holds (a changed topic empties the endpoint). */
    public void setNewSubscription(Topic topic) {
        this.newSubscription = topic;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setAckMode(String ackMode) {
        if (!"auto_ack".equals(ackMode) && !"client_ack".equals(ackMode)) {
            throw new IllegalArgumentException("Unknown ack mode " + ackMode);
        }
        this.ackMode = ackMode;
    }

    public void addRequiredSettlementOutcomes(XMLMessage.Outcome... outcomes) {
        requiredOutcomes.addAll(java.util.Arrays.asList(outcomes));
    }

    Endpoint getEndpoint() {
        return endpoint;
    }

    Topic getNewSubscription() {
        return newSubscription;
    }

    String getSelector() {
        return selector;
    }

    boolean isClientAck() {
        return "client_ack".equals(ackMode);
    }

    java.util.Set<XMLMessage.Outcome> getRequiredOutcomes() {
        return requiredOutcomes;
    }
}
