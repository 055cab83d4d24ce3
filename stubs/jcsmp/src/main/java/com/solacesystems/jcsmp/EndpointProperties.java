// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

public class EndpointProperties {
    public static final int ACCESSTYPE_NONEXCLUSIVE = 0;
    public static final int ACCESSTYPE_EXCLUSIVE = 1;

    private Integer maxMsgRedelivery;
    private Integer accessType;

    /** Null: no limit on redeliveries. */
    public void setMaxMsgRedelivery(Integer maxMsgRedelivery) {
        this.maxMsgRedelivery = maxMsgRedelivery;
    }

    /** Null: exclusive, the broker's default. */
    public void setAccessType(Integer accessType) {
        this.accessType = accessType;
    }

    Integer getMaxMsgRedelivery() {
        return maxMsgRedelivery;
    }

    Integer getAccessType() {
        return accessType;
    }
}
