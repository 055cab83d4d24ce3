package com.jalverex.connector.sapis.inbound;

import com.solacesystems.jcsmp.Consumer;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.XMLMessage.Outcome;

import java.util.Collections;
import java.util.Set;

/**
 * Builds the smf {@link Consumer}s that the {@link JCSMPConsumerContainer} workers poll, one per call.
 */
public interface JCSMPEndpointConsumerFactory {

    /**
     * Each call returns a new consumer and may throw when the session cannot create one.
     */
    Consumer createConsumer() throws JCSMPException;

    /**
     * Outcomes the created consumers may settle messages with after the exchange; none unless the consumer
     * acknowledges on the client side.
     */
    default Set<Outcome> getEnabledSettlementOutcomes() {
        // Override this when the consumer settles messages itself.
        return Collections.emptySet();
    }
}
