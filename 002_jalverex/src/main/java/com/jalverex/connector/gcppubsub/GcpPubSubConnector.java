/*
 * Boots the Spring application that connects Google Cloud Pub/Sub and Solace bindings, and
 * registers five customizer factories as beans. Spring supplies ConnectorProperties,
 * WorkflowContext and MimeTypeObjectMapperRegistry from the context to the factory methods. The
 * two consumer-side factories decide for each binding whether to add header and payload mapping.
 * The producer interceptor factory turns Map and Collection payloads into JSON. The capabilities
 * factories report acknowledgment modes and error destination names for bindings whose binder type
 * is "pubsub".
 */
package com.jalverex.connector.gcppubsub;

import com.jalverex.connector.core.capability.EnableLegacyMessageTransform;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.service.WorkflowContext;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.jalverex.connector.core.validation.StartupUtil;
import com.jalverex.connector.gcppubsub.customizer.GcpPubSubConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.gcppubsub.customizer.GcpPubSubProducerBindingCapabilitiesFactory;
import com.jalverex.connector.gcppubsub.customizer.GcpPubSubProducerBindingInterceptorFactory;
import com.jalverex.connector.gcppubsub.customizer.LegacyTransformGcpPubSubConsumerBindingInterceptorFactory;
import com.jalverex.connector.gcppubsub.customizer.LegacyTransformSolaceConsumerBindingInterceptorFactory;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@EnableLegacyMessageTransform
@ComponentScan("com.jalverex.spring.cloud.stream.binders.gcppubsub")
public class GcpPubSubConnector {

	public static void main(String[] args) {
		// The banner is set before SpringApplication.run, so whatever it configures is in place
		// when the context starts.
		StartupUtil.setBanner(GcpPubSubConnector.class);
		SpringApplication.run(GcpPubSubConnector.class, args);
	}

	/**
	 * Both legacy consumer factories take the same two beans. WorkflowContext maps a binding name
	 * to its workflow id, and ConnectorProperties holds each workflow's transform setting;
	 * together they decide whether an interceptor is created.
	 */
	@Bean
	public LegacyTransformGcpPubSubConsumerBindingInterceptorFactory legacyTransformGcpPubSubConsumerBindingInterceptor(
			ConnectorProperties connectorProperties, WorkflowContext workflowContext) {
		return new LegacyTransformGcpPubSubConsumerBindingInterceptorFactory(connectorProperties, workflowContext);
	}

	@Bean
	public LegacyTransformSolaceConsumerBindingInterceptorFactory legacyTransformSolaceConsumerBindingInterceptor(
			ConnectorProperties connectorProperties, WorkflowContext workflowContext) {
		return new LegacyTransformSolaceConsumerBindingInterceptorFactory(connectorProperties, workflowContext);
	}

	/**
	 * Only the registry is passed in. The factory takes the JSON ObjectMapper out of it once, at
	 * construction.
	 */
	@Bean
	public GcpPubSubProducerBindingInterceptorFactory gcpPubSubPayloadProducerBindingInterceptor(
			MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry) {
		return new GcpPubSubProducerBindingInterceptorFactory(mimeTypeObjectMapperRegistry);
	}

	/**
	 * The capabilities factories take no dependencies; they read what they need from the
	 * properties and binder handed to them at call time.
	 */
	@Bean
	public GcpPubSubConsumerBindingCapabilitiesFactory gcpPubSubConsumerBindingCapabilitiesFactory() {
		return new GcpPubSubConsumerBindingCapabilitiesFactory();
	}

	@Bean
	public GcpPubSubProducerBindingCapabilitiesFactory gcpPubSubProducerBindingCapabilitiesFactory() {
		return new GcpPubSubProducerBindingCapabilitiesFactory();
	}
}
