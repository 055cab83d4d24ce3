// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public interface Requestor {
    /**
     * Sends the request with the session's own reply-to topic and a fresh correlation id, and waits
     * for the reply carrying that id; needs a started XMLMessageConsumer on the session.
     */
    BytesXMLMessage request(BytesXMLMessage request, long timeoutMs, Destination destination) throws JCSMPException;
}
