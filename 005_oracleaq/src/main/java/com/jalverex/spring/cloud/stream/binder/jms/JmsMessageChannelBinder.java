/*
 * Adapts JMS endpoints to Spring Cloud Stream. The base binder asks for a producer handler or a
 * consumer endpoint for each binding. Each is built here from the shared ConnectionFactory, the
 * destination name returned by the provisioning provider, and the binding's JMS extension
 * properties. The extended-properties methods all delegate to the bound
 * JmsExtendedBindingProperties, which is where the base class finds each binding's consumer and
 * producer settings.
 */
package com.jalverex.spring.cloud.stream.binder.jms;

import com.jalverex.spring.cloud.stream.binder.jms.inbound.JmsInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.jms.outbound.JmsOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsExtendedBindingProperties;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsProducerProperties;
import com.jalverex.spring.cloud.stream.binder.jms.provisioning.JmsProvisioningProvider;

import jakarta.jms.ConnectionFactory;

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
 * The "jms" binder: consumer bindings receive a JMS queue or topic, producer bindings send to one,
 * over the application's jakarta.jms ConnectionFactory.
 */
public class JmsMessageChannelBinder extends AbstractMessageChannelBinder<
    ExtendedConsumerProperties<JmsConsumerProperties>, ExtendedProducerProperties<JmsProducerProperties>,
    JmsProvisioningProvider>
    implements ExtendedPropertiesBinder<MessageChannel, JmsConsumerProperties, JmsProducerProperties> {

  private final ConnectionFactory connectionFactory;
  private final JmsExtendedBindingProperties extendedBindingProperties;

  public JmsMessageChannelBinder(ConnectionFactory connectionFactory,
      JmsProvisioningProvider provisioningProvider, JmsExtendedBindingProperties extendedBindingProperties) {
    // An empty array is passed as the headers to embed, so no extra headers are embedded in
    // payloads.
    super(new String[0], provisioningProvider);
    this.connectionFactory = connectionFactory;
    this.extendedBindingProperties = extendedBindingProperties;
  }

  @Override
  protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
      ExtendedProducerProperties<JmsProducerProperties> producerProperties, MessageChannel errorChannel) {
    // The error channel is not passed on; send failures surface as exceptions thrown by the
    // handler. The binding name is kept on the handler and exposed through its getBindingName.
    return new JmsOutboundMessageHandler(connectionFactory, destination.getName(),
        producerProperties.getBindingName(), producerProperties.getExtension());
  }

  @Override
  protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
      ExtendedConsumerProperties<JmsConsumerProperties> properties) {
    // The consumer group plays no part. Whether bindings share messages depends only on the
    // destination type and the durable subscription name in the extension properties.
    return new JmsInboundChannelAdapter(connectionFactory, destination.getName(), properties.getExtension());
  }

  @Override
  public JmsConsumerProperties getExtendedConsumerProperties(String channelName) {
    return extendedBindingProperties.getExtendedConsumerProperties(channelName);
  }

  @Override
  public JmsProducerProperties getExtendedProducerProperties(String channelName) {
    return extendedBindingProperties.getExtendedProducerProperties(channelName);
  }

  /**
   * This prefix and the entry class below come from the configuration-bound properties, so binder
   * and properties always agree on where defaults are read and on what type each binding entry
   * has.
   */
  @Override
  public String getDefaultsPrefix() {
    return extendedBindingProperties.getDefaultsPrefix();
  }

  @Override
  public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
    return extendedBindingProperties.getExtendedPropertiesEntryClass();
  }
}
