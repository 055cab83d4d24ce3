/*
 * Wires the binder's beans in the binder's own context. The provisioning provider and the extended
 * properties feed the binder constructor. The application's ConnectionFactory is injected into the
 * binder and, when actuator is on the classpath, into the health indicator too.
 */
package com.jalverex.spring.cloud.stream.binder.jms.config;

import com.jalverex.spring.cloud.stream.binder.jms.JmsMessageChannelBinder;
import com.jalverex.spring.cloud.stream.binder.jms.health.JmsBinderHealthIndicator;
import com.jalverex.spring.cloud.stream.binder.jms.outbound.JmsOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsExtendedBindingProperties;
import com.jalverex.spring.cloud.stream.binder.jms.provisioning.JmsProvisioningProvider;

import jakarta.jms.ConnectionFactory;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The "jms" binder's context (named in META-INF/spring.binders): the binder over the application's
 * jakarta.jms ConnectionFactory, with the application's handler customizer, and its health indicator.
 */
@Configuration
@EnableConfigurationProperties(JmsExtendedBindingProperties.class)
public class JmsMessageChannelBinderConfiguration {

  @Bean
  public JmsProvisioningProvider jmsProvisioningProvider() {
    return new JmsProvisioningProvider();
  }

  @Bean
  public JmsMessageChannelBinder jmsMessageChannelBinder(ConnectionFactory connectionFactory,
      JmsProvisioningProvider jmsProvisioningProvider, JmsExtendedBindingProperties extendedBindingProperties,
      ObjectProvider<ProducerMessageHandlerCustomizer<JmsOutboundMessageHandler>> handlerCustomizer) {
    JmsMessageChannelBinder binder = new JmsMessageChannelBinder(connectionFactory, jmsProvisioningProvider,
        extendedBindingProperties);
    // getIfUnique yields null when there is no matching customizer or more than one, so a
    // customizer is applied only when exactly one bean matches.
    binder.setProducerMessageHandlerCustomizer(handlerCustomizer.getIfUnique());
    return binder;
  }

  /**
   * The condition names the class as a string, so this nested configuration is skipped when
   * actuator is absent instead of failing while its class is loaded.
   */
  @Configuration
  @ConditionalOnClass(name = "org.springframework.boot.actuate.health.HealthIndicator")
  static class JmsBinderHealthConfiguration {

    @Bean
    public JmsBinderHealthIndicator jmsBinderHealthIndicator(ConnectionFactory connectionFactory) {
      return new JmsBinderHealthIndicator(connectionFactory);
    }
  }
}
