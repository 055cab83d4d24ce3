// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public class JCSMPException extends Exception {
    public JCSMPException(String message) {
        super(message);
    }

    public JCSMPException(String message, Throwable cause) {
        super(message, cause);
    }
}
