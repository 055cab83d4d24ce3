/*
 * Defines the connector's core beans: the topology, the workflow context built on it, and a
 * registry of object mappers per MIME type. It also builds the binding interceptors from the
 * application's interceptor factories, and the WorkflowManager that receives all of these plus the
 * Spring Cloud Stream binder infrastructure. It runs after the Jackson and binding service
 * auto-configurations, so their beans already exist when the conditions here are evaluated. Each
 * bean except WorkflowManager backs off when the application defines its own.
 */
package com.jalverex.connector.core.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.service.WorkflowContext;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.jalverex.connector.core.workflow.BindingInterceptors;
import com.jalverex.connector.core.workflow.WorkflowManager;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.stream.binder.BinderFactory;
import org.springframework.cloud.stream.binder.BinderTypeRegistry;
import org.springframework.cloud.stream.config.BindingServiceConfiguration;
import org.springframework.cloud.stream.config.BindingServiceProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.util.MimeTypeUtils;

/**
 * The connector framework: workflow N joins the consumer binding input-N to the producer binding
 * output-N for every workflow under solace.connector.workflows.
 */
@AutoConfiguration(after = {JacksonAutoConfiguration.class, BindingServiceConfiguration.class})
@EnableConfigurationProperties(ConnectorProperties.class)
public class ConnectorAutoConfiguration {

  @Bean
  @ConditionalOnMissingBean
  public MicroIntegrationTopology microIntegrationTopology() {
    return new MicroIntegrationTopology();
  }

  @Bean
  @ConditionalOnMissingBean
  public WorkflowContext workflowContext(MicroIntegrationTopology topology) {
    return new WorkflowContext(topology);
  }

  @Bean
  @ConditionalOnMissingBean
  public MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry(
      ObjectProvider<ObjectMapper> objectMapper) {
    // Uses the application's ObjectMapper when one is defined and a new plain one otherwise, so
    // the registry always receives a mapper.
    return new MimeTypeObjectMapperRegistry(objectMapper.getIfAvailable(ObjectMapper::new));
  }

  /**
   * Also registered by @EnableLegacyMessageTransform.
   */
  @Bean
  @ConditionalOnMissingBean
  public BindingInterceptors bindingInterceptors(
      ObjectProvider<ConsumerBindingMessageInterceptorFactory> consumerFactories,
      ObjectProvider<ProducerBindingMessageInterceptorFactory> producerFactories) {
    // The factories are passed as providers, so no factory needs to exist and they are looked up
    // only when BindingInterceptors asks for them. If @EnableLegacyMessageTransform has already
    // imported BindingInterceptors, @ConditionalOnMissingBean makes this method back off, leaving
    // a single instance.
    return new BindingInterceptors(consumerFactories, producerFactories);
  }

  // Created only when a BinderFactory bean exists. Without it there is no WorkflowManager, and the
  // workflows endpoint is not registered either.
  @Bean
  @ConditionalOnBean(BinderFactory.class)
  public WorkflowManager workflowManager(ApplicationContext applicationContext,
      ConnectorProperties connectorProperties, BindingServiceProperties bindingServiceProperties,
      BinderFactory binderFactory, BinderTypeRegistry binderTypeRegistry,
      BindingInterceptors bindingInterceptors, ObjectProvider<ConfigurationValidation> validations,
      ObjectProvider<ConsumerBindingCapabilitiesFactory> consumerCapabilitiesFactories,
      ObjectProvider<ProducerBindingCapabilitiesFactory> producerCapabilitiesFactories,
      MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry) {
    // The manager gets only the mapper registered for application/json, not the whole registry.
    // Validations and capability factories stay providers, so an application may supply none of
    // them.
    return new WorkflowManager(applicationContext, connectorProperties, bindingServiceProperties,
        binderFactory, binderTypeRegistry, bindingInterceptors, validations,
        consumerCapabilitiesFactories, producerCapabilitiesFactories,
        mimeTypeObjectMapperRegistry.getTargetObjectMapper(MimeTypeUtils.APPLICATION_JSON));
  }
}
