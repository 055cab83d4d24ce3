// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** A queue or a durable topic endpoint on the broker. */
public interface Endpoint {
    String getName();
}
