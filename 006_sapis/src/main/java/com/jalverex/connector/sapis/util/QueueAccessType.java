package com.jalverex.connector.sapis.util;

import com.solacesystems.jcsmp.EndpointProperties;

public enum QueueAccessType {
    /**
     * Do not explicitly apply an access-type.  This will allow SMF to use its default.
     */
    DEFAULT(null),
    /**
     * Explicitly sets the access-type to exclusive.  That is, the queue allows consumer flows (and browser flows) from
     * only one client at a time. If multiple consumer flows try to bind concurrently, only one will succeed, the rest
     * will fail.
     */
    EXCLUSIVE(EndpointProperties.ACCESSTYPE_EXCLUSIVE),
    /**
     * Explicitly sets the access-type to non-exclusive.  That is, the queue allows multiple concurrent consumer
     * flows (and browser flows) from multiple clients.
     */
    NON_EXCLUSIVE(EndpointProperties.ACCESSTYPE_NONEXCLUSIVE);

    private final Integer jcsmpValue;

    QueueAccessType(Integer jcsmpValue) {
        this.jcsmpValue = jcsmpValue;
    }

    public Integer getJcsmpValue() {
        return jcsmpValue;
    }
}
