/*
 * Supplies producer capabilities for binder type jms, pairing each binding name with the SYNC
 * acknowledgment mode. This matches the connector-level validation that rejects asynchronous
 * publishing.
 */
package com.jalverex.connector.oracleaq.customizer;

import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ProducerProperties;

public class JmsProducerBindingCapabilitiesFactory implements ProducerBindingCapabilitiesFactory {

    @Override
    public String getBinderType() {
        return "jms";
    }

    @Override
    public ProducerBindingCapabilities create(ProducerProperties properties) {
        // The mode is chosen here rather than read from the properties, so every JMS producer
        // binding reports SYNC.
        return new JmsProducerBindingCapabilities(properties.getBindingName(),
                ProducerBindingCapabilities.ProducerAckMode.SYNC);
    }

    /**
     * Immutable holder; its constructor is private, so instances come only from create.
     */
    private static final class JmsProducerBindingCapabilities implements ProducerBindingCapabilities {

        private final String bindingName;
        private final ProducerAckMode ackMode;

        private JmsProducerBindingCapabilities(String bindingName, ProducerAckMode ackMode) {
            this.bindingName = bindingName;
            this.ackMode = ackMode;
        }

        @Override
        public String getBindingName() {
            return this.bindingName;
        }

        @Override
        public ProducerAckMode getAcknowledgmentMode() {
            return this.ackMode;
        }
    }
}
