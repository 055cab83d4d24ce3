package com.jalverex.spring.cloud.stream.binder.jms.provisioning;

import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsProducerProperties;

import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;

/**
 * JMS destinations are made by the provider's administration, not by the binder: a binding's
 * destination is the name of the queue or topic it uses.
 */
public class JmsProvisioningProvider implements ProvisioningProvider<
    ExtendedConsumerProperties<JmsConsumerProperties>, ExtendedProducerProperties<JmsProducerProperties>> {

  /**
   * Creates nothing; the name is passed on as given.
   */
  @Override
  public ProducerDestination provisionProducerDestination(String name,
      ExtendedProducerProperties<JmsProducerProperties> properties) {
    return new JmsDestination(name);
  }

  @Override
  public ConsumerDestination provisionConsumerDestination(String name, String group,
      ExtendedConsumerProperties<JmsConsumerProperties> properties) {
    // The group is ignored, so bindings in different groups on one queue compete for its messages.
    return new JmsDestination(name);
  }

  /**
   * The name of a queue or topic.
   */
  public record JmsDestination(String name) implements ProducerDestination, ConsumerDestination {

    @Override
    public String getName() {
      return name;
    }

    /**
     * Every partition maps to the same destination name.
     */
    @Override
    public String getNameForPartition(int partition) {
      return name;
    }
  }
}
