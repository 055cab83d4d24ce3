/*
 * Groups one binding's Salesforce consumer and producer settings for Spring Cloud Stream. Both
 * start as default-constructed objects, so the getters return non-null values unless a setter
 * replaces one with null.
 */
package com.jalverex.connector.core.io.properties;

import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

public class SFDCBindingProperties implements BinderSpecificPropertiesProvider {

	private SFDCConsumerProperties consumer = new SFDCConsumerProperties();

	private SFDCProducerProperties producer = new SFDCProducerProperties();

	@Override
	public SFDCConsumerProperties getConsumer() {
		return this.consumer;
	}

	public void setConsumer(SFDCConsumerProperties consumer) {
		this.consumer = consumer;
	}

	@Override
	public SFDCProducerProperties getProducer() {
		return this.producer;
	}

	public void setProducer(SFDCProducerProperties producer) {
		this.producer = producer;
	}

}
