/*
 * Holds one binding's consumer and producer settings. Both start out with their defaults, so a
 * binding without JMS settings still gets non-null objects.
 */
package com.jalverex.spring.cloud.stream.binder.jms.properties;

import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

/**
 * The JMS settings of one binding.
 */
public class JmsBindingProperties implements BinderSpecificPropertiesProvider {

  private JmsConsumerProperties consumer = new JmsConsumerProperties();

  private JmsProducerProperties producer = new JmsProducerProperties();

  @Override
  public JmsConsumerProperties getConsumer() {
    return consumer;
  }

  public void setConsumer(JmsConsumerProperties consumer) {
    this.consumer = consumer;
  }

  @Override
  public JmsProducerProperties getProducer() {
    return producer;
  }

  public void setProducer(JmsProducerProperties producer) {
    this.producer = producer;
  }
}
