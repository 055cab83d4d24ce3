/*
 * Holds one binding's Camel settings as a consumer part and a producer part. Both parts are
 * created up front, so a binding with no configuration still returns non-null settings unless a
 * setter replaces a part with null.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.properties;

import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

public class CamelBindingProperties implements BinderSpecificPropertiesProvider {

    private CamelConsumerProperties consumer = new CamelConsumerProperties();
    private CamelProducerProperties producer = new CamelProducerProperties();

    public CamelConsumerProperties getConsumer() {
        return consumer;
    }

    public void setConsumer(CamelConsumerProperties consumer) {
        this.consumer = consumer;
    }

    public CamelProducerProperties getProducer() {
        return producer;
    }

    public void setProducer(CamelProducerProperties producer) {
        this.producer = producer;
    }
}
