// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.config;

import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.context.annotation.Bean;

/**
 * What the workflows need to know of "solace" bindings: consumed messages are settled through
 * their acknowledgmentCallback header, and a publish is done when the broker acknowledges it.
 */
@AutoConfiguration
public class SolaceBindingCapabilitiesAutoConfiguration {

  private static final String BINDER_TYPE = "solace";

  @Bean
  public ConsumerBindingCapabilitiesFactory solaceConsumerBindingCapabilitiesFactory() {
    return new ConsumerBindingCapabilitiesFactory() {
      @Override
      public String getBinderType() {
        return BINDER_TYPE;
      }

      @Override
      public ConsumerBindingCapabilities create(ConsumerProperties consumerProperties) {
        String bindingName = consumerProperties.getBindingName();
        return new ConsumerBindingCapabilities() {
          @Override
          public String getBindingName() {
            return bindingName;
          }

          @Override
          public ConsumerAckMode getAcknowledgmentMode() {
            return ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER;
          }
        };
      }
    };
  }

  @Bean
  public ProducerBindingCapabilitiesFactory solaceProducerBindingCapabilitiesFactory() {
    return new ProducerBindingCapabilitiesFactory() {
      @Override
      public String getBinderType() {
        return BINDER_TYPE;
      }

      @Override
      public ProducerBindingCapabilities create(ProducerProperties producerProperties) {
        String bindingName = producerProperties.getBindingName();
        return new ProducerBindingCapabilities() {
          @Override
          public String getBindingName() {
            return bindingName;
          }

          @Override
          public ProducerAckMode getAcknowledgmentMode() {
            return ProducerAckMode.ASYNC_BY_CALLBACK_HEADER;
          }
        };
      }
    };
  }
}
