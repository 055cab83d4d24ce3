// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public interface XMLMessageProducer {
    void send(BytesXMLMessage message, Destination destination) throws JCSMPException;

    void close();
}
