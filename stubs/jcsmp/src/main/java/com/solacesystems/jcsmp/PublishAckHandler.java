// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/**
 * Told, on a broker thread, of the outcome of each guaranteed (non-DIRECT) message a producer sent,
 * with the correlation key the message carried. Direct messages get no acknowledgement.
 */
public interface PublishAckHandler {
    void onAck(Object correlationKey);

    void onNack(Object correlationKey, JCSMPException cause);
}
