// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** Groups sessions; destroying it closes the sessions created in it. */
public class Context {
    private final java.util.List<JCSMPSession> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();

    void add(JCSMPSession session) {
        sessions.add(session);
    }

    public void destroy() {
        sessions.forEach(JCSMPSession::closeSession);
        sessions.clear();
    }
}
