/*
 * Describes SQS producer bindings to the connector. Each one reports its binding name and the
 * ASYNC_BY_CALLBACK_HEADER acknowledgment mode. The matching callback header,
 * solace_connector_scst_publishAcknowledgmentCallback, is completed in the after step of
 * SqsProducerBindingInterceptorFactory's interceptor.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ProducerProperties;

public class SqsProducerBindingCapabilitiesFactory implements ProducerBindingCapabilitiesFactory {

    @Override
    public String getBinderType() {
        return "sqs";
    }

    @Override
    public ProducerBindingCapabilities create(ProducerProperties properties) {
        // The mode is fixed here for every SQS producer binding, so the properties contribute only
        // the binding name.
        return new SqsProducerBindingCapabilities(properties.getBindingName(), ProducerBindingCapabilities.ProducerAckMode.ASYNC_BY_CALLBACK_HEADER);
    }

    private static final class SqsProducerBindingCapabilities implements ProducerBindingCapabilities {
        private final String bindingName;
        private final ProducerBindingCapabilities.ProducerAckMode ackMode;

        private SqsProducerBindingCapabilities(String bindingName, ProducerBindingCapabilities.ProducerAckMode ackMode) {
            this.bindingName = bindingName;
            this.ackMode = ackMode;
        }

        @Override
        public String getBindingName() {
            return bindingName;
        }

        @Override
        public ProducerBindingCapabilities.ProducerAckMode getAcknowledgmentMode() {
            return this.ackMode;
        }
    }
}
