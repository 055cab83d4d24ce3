// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** The consumer of the messages that match the session's topic subscriptions. */
public interface XMLMessageConsumer extends Consumer {
}
