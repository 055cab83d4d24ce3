// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public class JCSMPStateException extends JCSMPException {
    public JCSMPStateException(String message) {
        super(message);
    }
}
