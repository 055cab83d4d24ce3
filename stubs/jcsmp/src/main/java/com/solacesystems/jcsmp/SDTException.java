// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** A structured data map or stream was given or asked for a value of a type it cannot hold. */
public class SDTException extends JCSMPException {
    public SDTException(String message) {
        super(message);
    }
}
