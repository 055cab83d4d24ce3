/*
 * Binds the settings under spring.cloud.stream.camel.binder into a mutable bean. The health-check
 * group nests under healthCheck, so spring.cloud.stream.camel.binder.health-check.interval=5000
 * ends up in getHealthCheck().getInterval().
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Binder-wide settings, read by the binder's health indicator.
 */
@ConfigurationProperties("spring.cloud.stream.camel.binder")
public class CamelBinderProperties {

    /**
     * Created eagerly so the nested defaults (10000 ms, unlimited attempts) apply even when no
     * health-check key is set; the setter replaces the whole object.
     */
    private HealthCheckProperties healthCheck = new HealthCheckProperties();

    public HealthCheckProperties getHealthCheck() {
        return healthCheck;
    }

    public void setHealthCheck(HealthCheckProperties healthCheck) {
        this.healthCheck = healthCheck;
    }

    /**
     * Static, so Spring can instantiate it without an enclosing CamelBinderProperties.
     */
    public static class HealthCheckProperties {

        /**
         * Interval in milliseconds between two reconnect attempts.
         */
        private long interval = 10000;

        /**
         * Reconnect attempts before the health turns DOWN; 0 means unlimited.
         */
        private long reconnectAttemptsUntilDown = 0;

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public long getReconnectAttemptsUntilDown() {
            return reconnectAttemptsUntilDown;
        }

        public void setReconnectAttemptsUntilDown(long reconnectAttemptsUntilDown) {
            this.reconnectAttemptsUntilDown = reconnectAttemptsUntilDown;
        }
    }
}
