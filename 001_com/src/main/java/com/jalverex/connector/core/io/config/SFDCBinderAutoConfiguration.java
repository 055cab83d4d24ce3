/*
 * Registers the Salesforce binder and its shared SFDCPubSub as beans, but only when no other
 * Binder bean exists. It also binds the three property classes from configuration and imports the
 * health configuration. Spring builds SFDCPubSub from the binder properties first. It then injects
 * that instance, with the extended binding and Solace properties, into sfdcMessageChannelBinder,
 * which creates the binder with a new SFDCProvisioningProvider and sets both property objects on
 * it before returning.
 */
package com.jalverex.connector.core.io.config;

import com.jalverex.connector.core.io.SFDCMessageChannelBinder;
import com.jalverex.connector.core.io.properties.SFDCBinderProperties;
import com.jalverex.connector.core.io.properties.SFDCExtendedBindingProperties;
import com.jalverex.connector.core.io.provisioning.SFDCProvisioningProvider;
import com.jalverex.connector.core.io.sfdc.SFDCPubSub;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;
import com.jalverex.spring.boot.autoconfigure.SolaceJavaProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.stream.binder.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Class to configure binder specific beans: SFDCMessageChannelBinder and SFDCPubSub,
 * and to enable SFDCBinderProperties, SFDCExtendedBindingProperties and SolaceJavaProperties
 *
 */
@Configuration
@ConditionalOnMissingBean(Binder.class)
@EnableConfigurationProperties({ SFDCExtendedBindingProperties.class, SFDCBinderProperties.class, SolaceJavaProperties.class })
@Import(SFDCBinderHealthConfiguration.class)
public class SFDCBinderAutoConfiguration {

    @Bean
    SFDCMessageChannelBinder sfdcMessageChannelBinder(SFDCExtendedBindingProperties extendedBindingProperties,
                                                      SolaceJavaProperties solaceJavaProperties,
                                                      SFDCPubSub sfdcPubSub) {
        // Create the binder itself
        SFDCMessageChannelBinder messageChannelBinder = new SFDCMessageChannelBinder(
                new SFDCProvisioningProvider(), sfdcPubSub);

        // Pass the binding properties
        messageChannelBinder.setExtendedBindingProperties(extendedBindingProperties);
        // Without this call the binder keeps its own empty default Solace properties, which it
        // hands to every inbound adapter.
        messageChannelBinder.setSolaceJavaProperties(solaceJavaProperties);

        // Return the configured binder
        return messageChannelBinder;
    }
    // A single instance is injected into the binder above; if building it throws
    // SalesforceAuthenticationException, bean creation fails and the application context does not
    // start.
    @Bean
    public SFDCPubSub sfdcPubSub(SFDCBinderProperties binderProperties) throws SalesforceAuthenticationException {
        return new SFDCPubSub.Builder().binderProperties(binderProperties).build();
    }
}
