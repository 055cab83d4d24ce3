/*
 * Binds Spring Cloud Stream channels to Camel. Outbound bindings get a CamelOutboundMessageHandler
 * built from the provisioned producer destination plus the shared CamelContext, ApplicationContext
 * and ProducerTemplate. Inbound bindings get a CamelInboundChannelAdapter wired to an error
 * channel that the base class registers for each destination and group. Extended per-channel
 * properties are looked up in a CamelExtendedBindingProperties instance that starts as a freshly
 * constructed default and is replaced through the setter. One static error message strategy serves
 * both the consumer adapters and the base class.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel;

import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.CamelInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.support.CamelErrorMessageHandler;
import com.jalverex.spring.cloud.stream.binder.apache.camel.outbound.CamelOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelExtendedBindingProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelProducerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelConsumerDestination;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelProducerDestination;
import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelErrorMessageStrategy;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.support.ErrorMessageStrategy;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

/**
 * Binder for Apache Camel, that can use Camel components to communicate
 * with external middlewares such as messaging topics. This binder is also
 * capable of working with Camel routes, that can perform complex processings on
 * inbound messages.
 */
public class CamelMessageChannelBinder extends

		AbstractMessageChannelBinder<
				ExtendedConsumerProperties<CamelConsumerProperties>, ExtendedProducerProperties<CamelProducerProperties>,
				ProvisioningProvider<ExtendedConsumerProperties<CamelConsumerProperties>, ExtendedProducerProperties<CamelProducerProperties>>

		>
		implements
		ExtendedPropertiesBinder<MessageChannel, CamelConsumerProperties, CamelProducerProperties> {

	/**
	 * Shared with every handler and adapter this binder creates; the binder itself never starts or
	 * stops it.
	 */
	private final CamelContext camelContext;
	private final ProducerTemplate producerTemplate;
	private final ApplicationContext applicationContext;

	/**
	 * Non-final so the auto-configuration can swap in the bound properties; until then, lookups go
	 * to a fresh default instance.
	 */
	private CamelExtendedBindingProperties extendedBindingProperties = new CamelExtendedBindingProperties();

	/**
	 * Static, so every binder instance in the JVM and every consumer adapter share the same
	 * strategy object that getErrorMessageStrategy hands to the base class.
	 */
	private static final CamelErrorMessageStrategy errorMessageStrategy = new CamelErrorMessageStrategy();

	public CamelMessageChannelBinder(
			ProvisioningProvider<ExtendedConsumerProperties<CamelConsumerProperties>, ExtendedProducerProperties<CamelProducerProperties>> provisioningProvider,
			CamelContext camelContext, ApplicationContext applicationContext, ProducerTemplate producerTemplate) {
		super(null, provisioningProvider); // no headers to embed
		this.camelContext = camelContext;
		this.applicationContext = applicationContext;
		this.producerTemplate = producerTemplate;
	}

	/**
	 * Casts to CamelProducerDestination, so the provisioning provider must return that type or a
	 * ClassCastException is thrown when the binding is created.
	 */
	@Override
	protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
			ExtendedProducerProperties<CamelProducerProperties> producerProperties, MessageChannel errorChannel) {
		return new CamelOutboundMessageHandler((CamelProducerDestination) destination, producerProperties, errorChannel,
				camelContext, applicationContext, producerTemplate);
	}

	/**
	 * Creates the inbound adapter, then has the base class register the error channel for this
	 * destination and group and points the adapter at it, so failures while delivering a message
	 * go there. The strategy is set to the same static one the base class uses to build error
	 * messages. As on the producer side, the cast requires the provisioning provider to return
	 * CamelConsumerDestination.
	 */
	@Override
	protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
			ExtendedConsumerProperties<CamelConsumerProperties> properties) {
		CamelInboundChannelAdapter adapter = new CamelInboundChannelAdapter((CamelConsumerDestination) destination,
				properties, camelContext);
		ErrorInfrastructure errorInfrastructure = registerErrorInfrastructure(destination, group, properties);
		adapter.setErrorChannel(errorInfrastructure.getErrorChannel());
		adapter.setErrorMessageStrategy(errorMessageStrategy);
		return adapter;
	}

	/**
	 * Called by the base class while it registers error infrastructure; a new handler is created
	 * for each consumer binding, whatever the destination or group.
	 */
	@Override
	protected MessageHandler getErrorMessageHandler(ConsumerDestination destination, String group,
			ExtendedConsumerProperties<CamelConsumerProperties> consumerProperties) {
		return new CamelErrorMessageHandler();
	}

	@Override
	protected ErrorMessageStrategy getErrorMessageStrategy() {
		return errorMessageStrategy;
	}

	/**
	 * The four extended-property methods delegate to whichever CamelExtendedBindingProperties is
	 * current, so calls made before setExtendedBindingProperties see the defaults.
	 */
	@Override
	public CamelConsumerProperties getExtendedConsumerProperties(String channelName) {
		return this.extendedBindingProperties.getExtendedConsumerProperties(channelName);
	}

	@Override
	public CamelProducerProperties getExtendedProducerProperties(String channelName) {
		return this.extendedBindingProperties.getExtendedProducerProperties(channelName);
	}

	@Override
	public String getDefaultsPrefix() {
		return this.extendedBindingProperties.getDefaultsPrefix();
	}

	@Override
	public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
		return this.extendedBindingProperties.getExtendedPropertiesEntryClass();
	}

	public void setExtendedBindingProperties(CamelExtendedBindingProperties extendedBindingProperties) {
		this.extendedBindingProperties = extendedBindingProperties;
	}

	/**
	 * Prefixes the identity computed by the base class, e.g. a base identity of "abc" yields
	 * "camel-abc".
	 */
	@Override
	public String getBinderIdentity() {
		return "camel-" + super.getBinderIdentity();
	}

}
