// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public class SessionEventArgs {
    private final SessionEvent event;
    private final String info;
    private final Throwable exception;

    public SessionEventArgs(SessionEvent event, String info, Throwable exception) {
        this.event = event;
        this.info = info;
        this.exception = exception;
    }

    public SessionEvent getEvent() {
        return event;
    }

    public String getInfo() {
        return info;
    }

    public Throwable getException() {
        return exception;
    }
}
