/*
 * Supplies the capabilities reported for consumer bindings of binder type jms. Each create call
 * wraps the binding name from the given properties in an immutable holder whose acknowledgment
 * mode is fixed at AUTO_ACK.
 */
package com.jalverex.connector.oracleaq.customizer;

import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ConsumerProperties;

public class JmsConsumerBindingCapabilitiesFactory implements ConsumerBindingCapabilitiesFactory {

    @Override
    public String getBinderType() {
        return "jms";
    }

    @Override
    public ConsumerBindingCapabilities create(ConsumerProperties properties) {
        return new JmsConsumerBindingCapabilities(properties);
    }

    /**
     * Captures only the binding name string at construction and reads nothing else from the
     * properties.
     */
    private static final class JmsConsumerBindingCapabilities implements ConsumerBindingCapabilities {

        private final String bindingName;

        public JmsConsumerBindingCapabilities(ConsumerProperties properties) {
            this.bindingName = properties.getBindingName();
        }

        @Override
        public String getBindingName() {
            return this.bindingName;
        }

        @Override
        public ConsumerAckMode getAcknowledgmentMode() {
            // The mode is the same for every binding, whatever the properties say.
            return ConsumerAckMode.AUTO_ACK;
        }
    }
}
