// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.stream.binder.AbstractExtendedBindingProperties;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

@ConfigurationProperties("spring.cloud.stream.solace")
public class SolaceExtendedBindingProperties extends AbstractExtendedBindingProperties<
    SolaceConsumerProperties, SolaceProducerProperties, SolaceBindingProperties> {

  @Override
  public String getDefaultsPrefix() {
    return "spring.cloud.stream.solace.default";
  }

  @Override
  public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
    return SolaceBindingProperties.class;
  }
}
