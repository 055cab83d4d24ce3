// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder;

import com.jalverex.spring.cloud.stream.binder.inbound.SolaceInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.outbound.SolaceOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceExtendedBindingProperties;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceProducerProperties;
import com.jalverex.spring.cloud.stream.binder.provisioning.SolaceDestination;
import com.jalverex.spring.cloud.stream.binder.provisioning.SolaceProvisioningProvider;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;

import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.integration.core.MessageProducer;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

/**
 * The "solace" binder: consumer bindings receive a queue (or a topic through a queue), producer
 * bindings send to a queue or a topic, all over one broker session.
 */
public class SolaceMessageChannelBinder extends AbstractMessageChannelBinder<
    ExtendedConsumerProperties<SolaceConsumerProperties>,
    ExtendedProducerProperties<SolaceProducerProperties>, SolaceProvisioningProvider>
    implements ExtendedPropertiesBinder<MessageChannel, SolaceConsumerProperties, SolaceProducerProperties> {

  private final JCSMPSession session;
  private final SolaceExtendedBindingProperties extendedBindingProperties;

  public SolaceMessageChannelBinder(JCSMPSession session,
      SolaceExtendedBindingProperties extendedBindingProperties) {
    super(new String[0], new SolaceProvisioningProvider(session));
    this.session = session;
    this.extendedBindingProperties = extendedBindingProperties;
  }

  /**
   * In this stub the producer properties and the error channel are not used: the handler gets only
   * the session and the destination. The library's binder passes both to its outbound handler, so
   * producer settings and send errors go through them.
   */
  @Override
  protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
      ExtendedProducerProperties<SolaceProducerProperties> producerProperties,
      MessageChannel errorChannel) {
    return new SolaceOutboundMessageHandler(session, ((SolaceDestination) destination).destination());
  }

  /**
   * In this stub the group and the consumer properties are not used, and the provisioned
   * destination must hold a Queue, because the cast fails otherwise. The library's binder uses the
   * group and the consumer properties to name and provision the queue it consumes.
   */
  @Override
  protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
      ExtendedConsumerProperties<SolaceConsumerProperties> properties) {
    return new SolaceInboundChannelAdapter(session,
        (Queue) ((SolaceDestination) destination).destination());
  }

  @Override
  public SolaceConsumerProperties getExtendedConsumerProperties(String channelName) {
    return extendedBindingProperties.getExtendedConsumerProperties(channelName);
  }

  @Override
  public SolaceProducerProperties getExtendedProducerProperties(String channelName) {
    return extendedBindingProperties.getExtendedProducerProperties(channelName);
  }

  @Override
  public String getDefaultsPrefix() {
    return extendedBindingProperties.getDefaultsPrefix();
  }

  @Override
  public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
    return extendedBindingProperties.getExtendedPropertiesEntryClass();
  }
}
