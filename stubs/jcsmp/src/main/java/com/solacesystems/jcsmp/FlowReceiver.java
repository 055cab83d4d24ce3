// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** A consumer bound to a queue or a durable topic endpoint. */
public interface FlowReceiver extends Consumer {
}
