/*
 * Auto-configuration that, when no other Binder bean exists, builds the Camel binder and its
 * provisioning provider on the CamelContext and ProducerTemplate from the imported
 * camel-spring-boot configuration. The binder bean first has Camel collect the routes and start
 * the context, then wraps the provisioning provider bean and applies the bound extended properties
 * and any customizers. The provisioning provider receives whatever producer and consumer route
 * builder beans exist, and an endpoint URI provider only if one is defined.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.config;

import com.jalverex.spring.cloud.stream.binder.apache.camel.CamelMessageChannelBinder;
import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.CamelInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.apache.camel.outbound.CamelOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelBinderProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelExtendedBindingProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.CamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelProvisioningProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ProducerRouteBuilder;

import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.spring.SpringCamelContext;
import org.apache.camel.spring.boot.CamelAutoConfiguration;
import org.apache.camel.spring.boot.CamelSpringBootApplicationListener;
import org.apache.camel.spring.boot.actuate.health.CamelHealthCheckConfigurationProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.config.ConsumerEndpointCustomizer;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.lang.Nullable;

@Configuration
@ConditionalOnMissingBean(Binder.class)
@EnableConfigurationProperties({
		CamelExtendedBindingProperties.class, CamelBinderProperties.class,
		CamelHealthCheckConfigurationProperties.class })
@Import({
		CamelAutoConfiguration.class, CamelBinderHealthConfiguration.class })
public class CamelBinderAutoConfiguration {

	// The cast requires the Camel context bean to be a SpringCamelContext, whose own application
	// context is used as the event source.
	@Bean
	CamelMessageChannelBinder CamelMessageChannelBinder(CamelExtendedBindingProperties extendedBindingProperties,
			CamelProvisioningProvider camelProvisioningProvider, CamelContext camelContext,
			ApplicationContext applicationContext, ProducerTemplate producerTemplate,
			@Nullable ConsumerEndpointCustomizer<CamelInboundChannelAdapter> consumerCustomizer,
			@Nullable ProducerMessageHandlerCustomizer<CamelOutboundMessageHandler> producerCustomizer,
			CamelSpringBootApplicationListener camelSpringBootListener) {

		// The bindings start before ContextRefreshedEvent, on which camel-spring-boot collects the application's
		// routes and starts the context: both are done here instead.
		camelSpringBootListener.onApplicationEvent(
				new ContextRefreshedEvent(((SpringCamelContext) camelContext).getApplicationContext()));
		// Starting the context here, before the binder exists, means routes and endpoints are live
		// by the time any binding is created.
		camelContext.start();
		CamelMessageChannelBinder messageChannelBinder = new CamelMessageChannelBinder(camelProvisioningProvider,
				camelContext, applicationContext, producerTemplate);

		messageChannelBinder.setExtendedBindingProperties(extendedBindingProperties); // overrides default binding
																						// properties with provided ones
		messageChannelBinder.setConsumerEndpointCustomizer(consumerCustomizer); // does nothing by default
		messageChannelBinder.setProducerMessageHandlerCustomizer(producerCustomizer); // does nothing by default
		return messageChannelBinder;
	}

	// Each list parameter is null, not empty, when no route builder bean of that type exists, and
	// it is handed to the provider unchanged.
	@Bean
	CamelProvisioningProvider camelProvisioningProvider(
			CamelContext camelContext,
			@Nullable CamelEndpointUriProvider camelEndpointUriProvider,
			@Nullable List<ProducerRouteBuilder> producerRouteBuildersList,
			@Nullable List<ConsumerRouteBuilder> consumerRouteBuildersList) {

		CamelProvisioningProvider provisioningProvider = new CamelProvisioningProvider(camelContext,
				producerRouteBuildersList, consumerRouteBuildersList);

		// The setter is called only for an explicitly defined bean; otherwise the provider keeps
		// whatever it uses by itself.
		if (camelEndpointUriProvider != null) {
			provisioningProvider.setCamelEndpointUriProvider(camelEndpointUriProvider);
		}

		return provisioningProvider;
	}

}
