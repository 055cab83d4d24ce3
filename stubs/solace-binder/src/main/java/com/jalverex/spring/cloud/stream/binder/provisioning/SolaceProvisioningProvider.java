// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.provisioning;

import com.jalverex.spring.cloud.stream.binder.properties.SolaceConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceProducerProperties;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.JCSMPErrorResponseException;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.Topic;

import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningException;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;
import org.springframework.util.StringUtils;

/**
 * Creates the queues the bindings name (an existing queue is kept), and for a topic consumer the
 * queue that subscribes to the topic.
 */
public class SolaceProvisioningProvider implements ProvisioningProvider<
    ExtendedConsumerProperties<SolaceConsumerProperties>,
    ExtendedProducerProperties<SolaceProducerProperties>> {

  private static final int SUBSCRIPTION_EXISTS = 13;

  private final JCSMPSession session;

  public SolaceProvisioningProvider(JCSMPSession session) {
    this.session = session;
  }

  @Override
  public ProducerDestination provisionProducerDestination(String name,
      ExtendedProducerProperties<SolaceProducerProperties> properties) {
    try {
      if ("topic".equalsIgnoreCase(properties.getExtension().getDestinationType())) {
        return new SolaceDestination(JCSMPFactory.onlyInstance().createTopic(name));
      }
      return new SolaceDestination(provisionQueue(name));
    } catch (JCSMPException e) {
      throw new ProvisioningException("Failed to provision producer destination " + name, e);
    }
  }

  @Override
  public ConsumerDestination provisionConsumerDestination(String name, String group,
      ExtendedConsumerProperties<SolaceConsumerProperties> properties) {
    try {
      if (!"topic".equalsIgnoreCase(properties.getExtension().getDestinationType())) {
        return new SolaceDestination(provisionQueue(name));
      }
      Queue queue = StringUtils.hasText(group) ? provisionQueue("scst/" + group + "/" + name)
          : session.createTemporaryQueue();
      Topic topic = JCSMPFactory.onlyInstance().createTopic(name);
      try {
        session.addSubscription(queue, topic, 0);
      } catch (JCSMPErrorResponseException e) {
        if (e.getSubcodeEx() != SUBSCRIPTION_EXISTS) {
          throw e;
        }
      }
      return new SolaceDestination(queue);
    } catch (JCSMPException e) {
      throw new ProvisioningException("Failed to provision consumer destination " + name, e);
    }
  }

  private Queue provisionQueue(String name) throws JCSMPException {
    Queue queue = JCSMPFactory.onlyInstance().createQueue(name);
    EndpointProperties endpointProperties = new EndpointProperties();
    endpointProperties.setAccessType(EndpointProperties.ACCESSTYPE_NONEXCLUSIVE);
    session.provision(queue, endpointProperties, JCSMPSession.FLAG_IGNORE_ALREADY_EXISTS);
    return queue;
  }
}
