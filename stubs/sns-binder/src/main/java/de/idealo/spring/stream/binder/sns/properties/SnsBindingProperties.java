// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.properties;

import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

public class SnsBindingProperties implements BinderSpecificPropertiesProvider {

    private SnsConsumerProperties consumer = new SnsConsumerProperties();

    private SnsProducerProperties producer = new SnsProducerProperties();

    @Override
    public SnsConsumerProperties getConsumer() {
        return consumer;
    }

    public void setConsumer(SnsConsumerProperties consumer) {
        this.consumer = consumer;
    }

    @Override
    public SnsProducerProperties getProducer() {
        return producer;
    }

    public void setProducer(SnsProducerProperties producer) {
        this.producer = producer;
    }
}
