/*
 * Binds everything under spring.cloud.stream.jms into one JmsBindingProperties entry per binding.
 * It also tells the framework which prefix holds the shared defaults and which entry type to
 * create.
 */
package com.jalverex.spring.cloud.stream.binder.jms.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.stream.binder.AbstractExtendedBindingProperties;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

/**
 * The JMS settings of all bindings: spring.cloud.stream.jms.bindings.&lt;binding&gt;.consumer|producer.*
 * and spring.cloud.stream.jms.default.*.
 */
@ConfigurationProperties("spring.cloud.stream.jms")
public class JmsExtendedBindingProperties extends
    AbstractExtendedBindingProperties<JmsConsumerProperties, JmsProducerProperties, JmsBindingProperties> {

  /**
   * Settings under this prefix apply to every binding of this binder.
   */
  private static final String DEFAULTS_PREFIX = "spring.cloud.stream.jms.default";

  @Override
  public String getDefaultsPrefix() {
    return DEFAULTS_PREFIX;
  }

  @Override
  public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
    return JmsBindingProperties.class;
  }
}
