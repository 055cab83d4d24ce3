/*
 * Connects Spring Cloud Stream bindings to Salesforce publish/subscribe through one shared
 * SFDCPubSub instance. For each producer binding, the base binder asks
 * createProducerMessageHandler for an SFDCOutboundMessageHandler. For each consumer binding,
 * createConsumerEndpoint builds an SFDCInboundChannelAdapter and wires it to an error channel.
 * Per-channel consumer and producer settings are looked up in the extended binding properties, and
 * the Solace properties are handed to every inbound adapter. The two setters replace the default
 * property objects and must run before bindings are created, as the auto-configuration does right
 * after construction.
 */
package com.jalverex.connector.core.io;

import com.jalverex.connector.core.io.inbound.SFDCInboundChannelAdapter;
import com.jalverex.connector.core.io.inbound.support.SFDCErrorMessageHandler;
import com.jalverex.connector.core.io.outbound.SFDCOutboundMessageHandler;
import com.jalverex.connector.core.io.properties.SFDCConsumerProperties;
import com.jalverex.connector.core.io.properties.SFDCExtendedBindingProperties;
import com.jalverex.connector.core.io.properties.SFDCProducerProperties;
import com.jalverex.connector.core.io.sfdc.SFDCPubSub;
import com.jalverex.connector.core.io.util.SFDCErrorMessageStrategy;
import com.jalverex.spring.boot.autoconfigure.SolaceJavaProperties;

import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.support.ErrorMessageStrategy;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

/**
 * Gets and sets configuration properties, sets up message handlers
 *
 */
public class SFDCMessageChannelBinder
        extends
        AbstractMessageChannelBinder<ExtendedConsumerProperties<SFDCConsumerProperties>, ExtendedProducerProperties<SFDCProducerProperties>, ProvisioningProvider<ExtendedConsumerProperties<SFDCConsumerProperties>, ExtendedProducerProperties<SFDCProducerProperties>>>
        implements
        ExtendedPropertiesBinder<MessageChannel, SFDCConsumerProperties, SFDCProducerProperties> {

    /**
     * Starts as an empty default; setExtendedBindingProperties replaces it, and every per-channel
     * property lookup below reads whichever object is current at that moment.
     */
    private SFDCExtendedBindingProperties extendedBindingProperties = new SFDCExtendedBindingProperties();
    /**
     * Default until setSolaceJavaProperties is called; createConsumerEndpoint passes the current
     * object to each new inbound adapter, so a later replacement affects only adapters created
     * afterwards.
     */
    private SolaceJavaProperties solaceJavaProperties = new SolaceJavaProperties();
    /**
     * Static, so one strategy object is shared by all binder instances; the same object is set on
     * each inbound adapter and returned from getErrorMessageStrategy.
     */
    private static final SFDCErrorMessageStrategy errorMessageStrategy = new SFDCErrorMessageStrategy();
    /**
     * Shared by every outbound handler and inbound adapter this binder creates.
     */
    private final SFDCPubSub sfdcPubSub;

    public SFDCMessageChannelBinder(ProvisioningProvider<ExtendedConsumerProperties<SFDCConsumerProperties>, ExtendedProducerProperties<SFDCProducerProperties>> provisioningProvider, SFDCPubSub sfdcPubSub) {
        // The first base-class argument, the headers-to-embed array, is null; only the
        // provisioning provider is passed on.
        super(null, provisioningProvider);
        this.sfdcPubSub = sfdcPubSub;
    }

    @Override
    public String getBinderIdentity() {
        // Whatever the base class returns, the result starts with "salesforce-".
        return "salesforce-" + super.getBinderIdentity();
    }
    @Override
    protected MessageHandler createProducerMessageHandler(ProducerDestination producerDestination, ExtendedProducerProperties<SFDCProducerProperties> producerProperties,
                                                          MessageChannel errorChannel) {
        // The producer properties are not consulted; the handler gets only the destination, the
        // error channel supplied by the base class and the shared SFDCPubSub.
        return new SFDCOutboundMessageHandler(producerDestination, errorChannel, sfdcPubSub);
    }

    @Override
    protected MessageProducer createConsumerEndpoint(ConsumerDestination consumerDestination, String group, ExtendedConsumerProperties<SFDCConsumerProperties> properties) {

        SFDCInboundChannelAdapter adapter = new SFDCInboundChannelAdapter(consumerDestination, solaceJavaProperties,
                properties, sfdcPubSub);

        // The base class creates the error channel for this destination and group and subscribes
        // the handler returned by getErrorMessageHandler to it; the channel is set on the adapter
        // before the adapter is returned.
        ErrorInfrastructure errorInfrastructure = registerErrorInfrastructure(consumerDestination, group, properties);
        adapter.setErrorChannel(errorInfrastructure.getErrorChannel());
        // The same static strategy that getErrorMessageStrategy reports to the base class.
        adapter.setErrorMessageStrategy(errorMessageStrategy);

        return adapter;

    }

    /**
     * @param destination ConsumerDestination
     * @param group String
     * @param consumerProperties Salesforce Consumer Properties
     * @return MessageHandler
     */
    @Override
    protected MessageHandler getErrorMessageHandler(ConsumerDestination destination, String group,
                                                    ExtendedConsumerProperties<SFDCConsumerProperties> consumerProperties) {
        // Ignores destination, group and properties; each call returns a new
        // SFDCErrorMessageHandler.
        return new SFDCErrorMessageHandler();
    }

    @Override
    /**
     * @return ErrorMessageStrategy
     */
    protected ErrorMessageStrategy getErrorMessageStrategy() {
        return errorMessageStrategy;
    }

    @Override //ExtendedPropertiesBinder
    public SFDCConsumerProperties getExtendedConsumerProperties(String channelName) {
        // Delegates to the current extended binding properties object, which decides what an
        // unconfigured channel gets.
        return extendedBindingProperties.getExtendedConsumerProperties(channelName);
    }

    @Override //ExtendedPropertiesBinder
    public SFDCProducerProperties getExtendedProducerProperties(String channelName) {
        return extendedBindingProperties.getExtendedProducerProperties(channelName);
    }

    /**
     * Returns the prefix from the current extended binding properties object, under which default
     * settings for all bindings are read.
     */
    @SuppressWarnings("unused") // Required by framework
    public String getDefaultsPrefix() {
        return extendedBindingProperties.getDefaultsPrefix();
    }

    @Override
    public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
        return extendedBindingProperties.getExtendedPropertiesEntryClass();
    }

    /**
     * Replaces the default object; call before bindings are created, since property lookups read
     * this field at that time.
     */
    public void setExtendedBindingProperties(SFDCExtendedBindingProperties extendedBindingProperties) {
        this.extendedBindingProperties = extendedBindingProperties;
    }

    /**
     * @param solaceJavaProperties SolaceJavaProperties
     */
    public void setSolaceJavaProperties(SolaceJavaProperties solaceJavaProperties) {
        this.solaceJavaProperties = solaceJavaProperties;
    }

}
