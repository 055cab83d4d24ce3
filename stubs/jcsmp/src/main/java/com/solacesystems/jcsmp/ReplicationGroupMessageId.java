// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** Broker-wide id of a spooled message; its text form is "rmid1:" and 32 hex digits. */
public final class ReplicationGroupMessageId {
    private final String id;

    ReplicationGroupMessageId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReplicationGroupMessageId && ((ReplicationGroupMessageId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
