/*
 * Supplies producer binding capabilities for bindings whose binder type is "sns". The create
 * method builds one immutable capabilities object per producer binding, holding only that
 * binding's name. The acknowledgment mode and the payload type policy are the same fixed values
 * for every binding.
 */
package com.jalverex.connector.awssns.capabilities;

import com.jalverex.connector.core.io.provider.PayloadDataType;
import com.jalverex.connector.core.io.provider.PayloadDataTypePolicy;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ProducerProperties;

public class SnsProducerBindingCapabilitiesFactory implements ProducerBindingCapabilitiesFactory {

    private static final String BINDER_TYPE = "sns";

    @Override
    public String getBinderType() {
        return BINDER_TYPE;
    }

    @Override
    public ProducerBindingCapabilities create(ProducerProperties producerProperties) {
        // Only the binding name is read from the producer properties; no other property affects
        // the result.
        return new SnsProducerBindingCapabilities(producerProperties.getBindingName());
    }

    private static class SnsProducerBindingCapabilities implements ProducerBindingCapabilities {

        private final String bindingName;

        public SnsProducerBindingCapabilities(String bindingName) {
            this.bindingName = bindingName;
        }

        @Override
        public String getBindingName() {
            return bindingName;
        }

        @Override
        public ProducerAckMode getAcknowledgmentMode() {
            return ProducerAckMode.SYNC;
        }

        @Override
        public PayloadDataTypePolicy payloadDataTypePolicy() {
            // A new policy is built on every call: every payload type is narrowed to STRING,
            // except BINARY, which is kept.
            return PayloadDataTypePolicy.narrowAllTo(PayloadDataType.STRING).keep(PayloadDataType.BINARY).build();
        }
    }
}
