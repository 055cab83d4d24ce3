/*
 * Describes SQS consumer bindings to the connector. Each binding created by this factory reports
 * its binding name and the AUTO_ACK acknowledgment mode, whatever its consumer properties say.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ConsumerProperties;

public class SqsConsumerBindingCapabilitiesFactory implements ConsumerBindingCapabilitiesFactory {

    @Override
    public String getBinderType() {
        return "sqs";
    }

    @Override
    public ConsumerBindingCapabilities create(ConsumerProperties properties) {
        return new SqsConsumerBindingCapabilities(properties);
    }

    private static final class SqsConsumerBindingCapabilities implements ConsumerBindingCapabilities {
        private final String bindingName;

        public SqsConsumerBindingCapabilities(ConsumerProperties properties) {
            // The name is read once at creation, so later changes to the properties object are not
            // seen.
            this.bindingName = properties.getBindingName();
        }

        @Override
        public String getBindingName() {
            return bindingName;
        }

        @Override
        public ConsumerBindingCapabilities.ConsumerAckMode getAcknowledgmentMode() {
            // Every SQS consumer binding gets the same mode, and nothing in the properties changes
            // it.
            return ConsumerBindingCapabilities.ConsumerAckMode.AUTO_ACK;
        }
    }
}
