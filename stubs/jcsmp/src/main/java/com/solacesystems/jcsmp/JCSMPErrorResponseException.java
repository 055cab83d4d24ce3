// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/**
 * An error answer of the broker. Subcodes used here: 10 endpoint already exists, 11 unknown
 * endpoint, 12 invalid selector, 13 subscription already present, 14 authentication failed.
 */
public class JCSMPErrorResponseException extends JCSMPException {
    private final int subcode;

    public JCSMPErrorResponseException(String message, int subcode) {
        super(message);
        this.subcode = subcode;
    }

    public int getSubcodeEx() {
        return subcode;
    }
}
