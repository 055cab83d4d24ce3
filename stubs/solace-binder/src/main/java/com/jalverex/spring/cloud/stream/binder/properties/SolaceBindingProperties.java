// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.properties;

import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

/**
 * spring.cloud.stream.solace.bindings.&lt;binding&gt;.consumer / .producer
 */
public class SolaceBindingProperties implements BinderSpecificPropertiesProvider {

  private SolaceConsumerProperties consumer = new SolaceConsumerProperties();
  private SolaceProducerProperties producer = new SolaceProducerProperties();

  @Override
  public SolaceConsumerProperties getConsumer() {
    return consumer;
  }

  public void setConsumer(SolaceConsumerProperties consumer) {
    this.consumer = consumer;
  }

  @Override
  public SolaceProducerProperties getProducer() {
    return producer;
  }

  public void setProducer(SolaceProducerProperties producer) {
    this.producer = producer;
  }
}
