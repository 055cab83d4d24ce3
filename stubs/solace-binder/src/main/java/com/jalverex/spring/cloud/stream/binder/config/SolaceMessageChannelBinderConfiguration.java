// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.config;

import com.jalverex.spring.boot.autoconfigure.SolaceJavaProperties;
import com.jalverex.spring.cloud.stream.binder.SolaceMessageChannelBinder;
import com.jalverex.spring.cloud.stream.binder.health.SolaceBinderHealthIndicator;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceExtendedBindingProperties;
import com.solacesystems.jcsmp.InvalidPropertiesException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The binder's context (named in META-INF/spring.binders): one broker session from solace.java.*,
 * the binder over it and the binder's health indicator.
 */
@Configuration
@EnableConfigurationProperties({SolaceJavaProperties.class, SolaceExtendedBindingProperties.class})
public class SolaceMessageChannelBinderConfiguration {

  @Bean(destroyMethod = "closeSession")
  public JCSMPSession solaceSession(SolaceJavaProperties solaceJavaProperties)
      throws InvalidPropertiesException {
    JCSMPProperties properties = new JCSMPProperties();
    solaceJavaProperties.getApiProperties().forEach(properties::setProperty);
    properties.setProperty("host", solaceJavaProperties.getHost());
    properties.setProperty("vpn_name", solaceJavaProperties.getMsgVpn());
    properties.setProperty(JCSMPProperties.USERNAME, solaceJavaProperties.getClientUsername());
    properties.setProperty(JCSMPProperties.PASSWORD, solaceJavaProperties.getClientPassword());
    properties.setProperty("client_name", solaceJavaProperties.getClientName());
    return JCSMPFactory.onlyInstance().createSession(properties, null, null);
  }

  @Bean
  public SolaceMessageChannelBinder solaceMessageChannelBinder(JCSMPSession solaceSession,
      SolaceExtendedBindingProperties extendedBindingProperties) {
    return new SolaceMessageChannelBinder(solaceSession, extendedBindingProperties);
  }

  @Configuration
  @ConditionalOnClass(name = "org.springframework.boot.actuate.health.HealthIndicator")
  static class SolaceBinderHealthConfiguration {

    @Bean
    public SolaceBinderHealthIndicator solaceBinderHealthIndicator(JCSMPSession solaceSession,
        SolaceJavaProperties solaceJavaProperties) {
      return new SolaceBinderHealthIndicator(solaceSession, solaceJavaProperties.getHost());
    }
  }
}
