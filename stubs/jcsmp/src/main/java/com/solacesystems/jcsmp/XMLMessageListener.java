// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** Passed as null by every caller: messages are taken with {@link Consumer#receive(int)}. */
public interface XMLMessageListener {
}
