package com.jalverex.spring.cloud.stream.binder.apache.camel.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Defaults bound from this prefix apply to every producer binding unless overridden per binding.
 */
@ConfigurationProperties("spring.cloud.stream.azurestorageblob.default.producer")
public class CamelProducerProperties extends CamelCommonProperties {

    /**
     * When true, messages are sent to the producer route without waiting for the outcome; the
     * publish acknowledgment callback is told of it when the send completes.
     */
    private boolean async = false;

    /**
     * Defaults to false, so a send waits for the route's outcome. It is set per binding under
     * spring.cloud.stream.azurestorageblob.bindings.<name>.producer.async.
     */
    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
