/*
 * Holds a replaceable Health for one named connection; callers set it through the build methods,
 * and the actuator reads it through health().
 */
package com.jalverex.connector.core.io.health;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

/**
 * Connection Health Indicator for the Salesforce PubSub Channel, Listeners and Publishers.
 */
public class SFDCConnectionHealthIndicator implements HealthIndicator {
    /**
     * Shared UP status with no details; each new indicator reports it until a build method
     * replaces it.
     */
    public static final Health UP = new Health.Builder().up().build();
    public static final String CONNECTION = "Connection";

    private final String connectionIdentifier;
    private final String connectionType;
    private Health health = UP;

    public SFDCConnectionHealthIndicator(String connectionIdentifier, String connectionType) {
        this.connectionIdentifier = connectionIdentifier;
        this.connectionType = connectionType;
    }

    @Override
    public Health health() {
        return health;
    }

    /**
     * Each build method replaces the whole Health. The error code is added as a detail alongside
     * the connection identifier and type, and details from an earlier build are not kept.
     */
    public void buildHealthDown(Object errorCode) {
        this.health = new Health.Builder().down()
                .withDetail("Error code", errorCode)
                .withDetail(CONNECTION, connectionIdentifier)
                .withDetail("Type", connectionType)
                .build();
    }

    public void buildHealthUp() {
        this.health = new Health.Builder().up()
                .withDetail(CONNECTION, connectionIdentifier)
                .withDetail("Type", connectionType)
                .build();
    }

    public void buildHealthUnknown() {
        this.health = new Health.Builder().unknown()
                .withDetail(CONNECTION, connectionIdentifier)
                .withDetail("Type", connectionType)
                .build();
    }

    /**
     * SFDCChannelContributor uses this value as the child name and map key.
     */
    public String getConnectionIdentifier() {
        return connectionIdentifier;
    }

    public String getConnectionType() {
        return connectionType;
    }
}
