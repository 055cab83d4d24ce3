/*
 * Adapts one received Pub/Sub message to Spring Integration's acknowledgment contract: ACCEPT acks
 * it and any other status nacks it. Two flags record whether a decision has been made and whether
 * auto-ack is still allowed. The consumer channel interceptor creates one of these per inbound
 * message and reads the flags after the send to decide whether it must ack itself.
 */
package com.jalverex.spring.cloud.stream.binders.gcppubsub.acknowledgement;

import com.google.cloud.spring.pubsub.support.BasicAcknowledgeablePubsubMessage;

import org.springframework.integration.acks.AcknowledgmentCallback;

public class GcpPubSubAcknowledgmentCallback implements AcknowledgmentCallback {
    private final BasicAcknowledgeablePubsubMessage basicAcknowledgeablePubsubMessage;
    /**
     * Starts true; noAutoAck turns it off so the interceptor leaves the ack or nack to the
     * handler.
     */
    private boolean autoAckEnabled = true;
    private boolean acknowledged = false;

    public GcpPubSubAcknowledgmentCallback(BasicAcknowledgeablePubsubMessage basicAcknowledgeablePubsubMessage) {
        this.basicAcknowledgeablePubsubMessage = basicAcknowledgeablePubsubMessage;
    }

    @Override
    public void acknowledge(Status status) {
        // This method does not check acknowledged itself, so callers must test isAcknowledged
        // first, as the interceptor does.
        switch (status) {
            case ACCEPT:
                basicAcknowledgeablePubsubMessage.ack();
                acknowledged = true;
                break;

            // REJECT, REQUEUE and any other non-ACCEPT status all nack the message, and each still
            // marks it acknowledged.
            default:
                basicAcknowledgeablePubsubMessage.nack();
                acknowledged = true;
                break;
        }
    }

    @Override
    public void acknowledge() {
        acknowledge(Status.ACCEPT);
    }

    @Override
    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public void noAutoAck() {
        autoAckEnabled = false;
    }

    @Override
    public boolean isAutoAck() {
        return autoAckEnabled;
    }
}
