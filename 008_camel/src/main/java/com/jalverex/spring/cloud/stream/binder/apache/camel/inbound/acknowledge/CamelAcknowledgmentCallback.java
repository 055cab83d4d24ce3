/*
 * Finishes a Camel async exchange when Spring Integration acknowledges the message. ACCEPT simply
 * finishes it. REJECT and REQUEUE first set an exception on the exchange if none is there, then
 * finish it. Only the first acknowledge has any effect. Whether done is told the completion was
 * synchronous depends on the thread making the call.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.acknowledge;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.messaging.MessagingException;

public class CamelAcknowledgmentCallback implements AcknowledgmentCallback {
    private final Exchange exchange;
    private final AsyncCallback asyncCallback;
    private boolean acknowledged = false;
    private boolean autoAckEnabled = true;
    // false only on the thread that created this callback; any other thread sees true
    private final ThreadLocal<Boolean> isAsync;

    private static final Logger LOGGER = LoggerFactory.getLogger(CamelAcknowledgmentCallback.class);

    public CamelAcknowledgmentCallback(Exchange exchange, AsyncCallback asyncCallback) {
        this.exchange = exchange;
        this.asyncCallback = asyncCallback;
        this.isAsync = ThreadLocal.withInitial(()->true);
        this.isAsync.set(false);
    }

    @Override
    public void acknowledge(Status status) {
        if (acknowledged) {
            LOGGER.debug("Message is already acknowledged");
            return;
        }
        switch (status) {
            case ACCEPT -> {
                // done(true) on the creating thread reports synchronous completion; from any other
                // thread it is done(false), because Camel has already been told to wait.
                asyncCallback.done(!isAsync.get());
            }

            case REJECT, REQUEUE -> {
                // An exception the route already recorded is kept instead of being replaced.
                if (exchange.getException() == null) {
                    exchange.setException(new MessagingException("Failed to process message, rejecting"));
                }
                asyncCallback.done(!isAsync.get());
            }
        }

        // Set after done, so repeated acknowledge calls return early and done runs at most once.
        acknowledged = true;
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
