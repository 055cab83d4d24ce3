// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public interface Consumer {
    /** Waits up to ms milliseconds (no wait when ms is 0 or less); null when nothing came. */
    BytesXMLMessage receive(int ms) throws JCSMPException;

    void start() throws JCSMPException;

    void close();
}
