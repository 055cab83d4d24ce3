/*
 * Boots two small Spring Boot applications on the Spring Cloud Stream test binder to check the
 * workflow's customizer hooks from outside. The first registers three consumer interceptor
 * factories in bean order 2, 0, 1 (the order-0 one creates no interceptor) plus one producer
 * interceptor factory. Every interceptor records its name in the shared trail list and appends it
 * to a slash-separated path header, so one message sent to input-0 and read from output-0 shows
 * which interceptors ran and in what order. The second application registers a
 * ConfigurationValidation that always throws, and the test expects the start to fail with that
 * exception.
 */
package com.jalverex.connector.core.workflow;

import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class WorkflowTest {

  /**
   * Static so that the interceptors, which are built in static helpers and beans, and the test
   * methods all see one list; it outlives a single test, so each test that reads it clears it
   * first.
   */
  static final List<String> trail = new CopyOnWriteArrayList<>();

  @Test
  void appliesInterceptorsInFactoryOrderAndSkipsNullOnes() {
    // Cleared first because the static list keeps entries from any earlier run in the same JVM.
    trail.clear();
    try (ConfigurableApplicationContext context = start(InterceptedWorkflow.class)) {
      context.getBean(InputDestination.class).send(new GenericMessage<>("m".getBytes()), "input-0");
      // Waits up to 5000 ms; a null result means nothing reached output-0 in that time, which the
      // next assertion reports.
      Message<byte[]> sent = context.getBean(OutputDestination.class).receive(5000, "output-0");

      assertThat(sent).isNotNull();
      // Expected order: consumer interceptors by ascending getOrder (1, then 2), nothing from the
      // order-0 factory because it returns null, then the producer's before, then its after with
      // sent true.
      assertThat(trail).containsExactly("consumer-1", "consumer-2", "producer", "after:true");
      // Each step extends the header left by the step before, so consumer-1 starts the path and
      // the others add /consumer-2 and /producer; the header reaching the output shows that each
      // modified message, not the original, was passed on.
      assertThat(sent.getHeaders()).containsEntry("path", "consumer-1/consumer-2/producer");
    }
  }

  @Test
  void failingValidationStopsTheStart() {
    // close() runs only if the start succeeds; the expected message uses %1$s twice, so both the
    // first consumer binding and the first producer binding must report the test binder's type,
    // springIntegrationChannelBinder.
    assertThatThrownBy(() -> start(RejectedWorkflow.class).close())
        .isInstanceOf(IllegalArgumentException.class)
        .hasMessage("rejected: %1$s -> %1$s", "springIntegrationChannelBinder");
  }

  private static ConfigurableApplicationContext start(Class<?> configuration) {
    // getCompleteConfiguration adds the in-memory test binder to the given configuration; the
    // property enables workflow 0, which the first test drives through input-0 and output-0.
    return new SpringApplicationBuilder(TestChannelBinderConfiguration.getCompleteConfiguration(configuration))
        .properties("solace.connector.workflows.0.enabled=true", "spring.main.banner-mode=off")
        .run();
  }

  /**
   * Records name in the trail and returns a copy with the path header extended: a message without
   * the header gets just name, and one with path a/b gets a/b/name.
   */
  private static Message<?> step(Message<?> message, String name) {
    trail.add(name);
    Object path = message.getHeaders().get("path");
    return MessageBuilder.fromMessage(message)
        .setHeader("path", path == null ? name : path + "/" + name).build();
  }

  private static ConsumerBindingMessageInterceptorFactory consumerFactory(int order, String name) {
    return new ConsumerBindingMessageInterceptorFactory() {
      @Override
      public ConsumerBindingMessageInterceptor createIfNecessary(String binderType,
          ConsumerProperties consumerProperties) {
        // A null name makes the factory return no interceptor, which the first test uses to check
        // that null interceptors are skipped.
        return name == null ? null : message -> step(message, name);
      }

      @Override
      public int getOrder() {
        return order;
      }
    };
  }

  @SpringBootConfiguration
  @EnableAutoConfiguration
  static class InterceptedWorkflow {

    /**
     * The beans are declared in the order 2, 0, 1, so the expected trail can only come from
     * sorting by getOrder and not from declaration order.
     */
    @Bean
    ConsumerBindingMessageInterceptorFactory second() {
      return consumerFactory(2, "consumer-2");
    }

    @Bean
    ConsumerBindingMessageInterceptorFactory none() {
      return consumerFactory(0, null);
    }

    @Bean
    ConsumerBindingMessageInterceptorFactory first() {
      return consumerFactory(1, "consumer-1");
    }

    @Bean
    ProducerBindingMessageInterceptorFactory producer() {
      return new ProducerBindingMessageInterceptorFactory() {
        @Override
        public ProducerBindingMessageInterceptor createIfNecessary(String binderType,
            ProducerProperties producerProperties) {
          return new ProducerBindingMessageInterceptor() {
            @Override
            public Message<?> before(Message<?> message) {
              return step(message, "producer");
            }

            @Override
            public void after(Message<?> message, boolean sent, Exception exception) {
              // Records the sent flag; the expected entry after:true shows that the send to
              // output-0 succeeded.
              trail.add("after:" + sent);
            }
          };
        }

        @Override
        public int getOrder() {
          return 0;
        }
      };
    }
  }

  @SpringBootConfiguration
  @EnableAutoConfiguration
  static class RejectedWorkflow {

    @Bean
    ConfigurationValidation rejectAll() {
      return (consumerBindings, workflowProperties, producerBindings) -> {
        // Reads the binder type of the first consumer binding and the first producer binding, so
        // the message proves that both lists reached the validation.
        throw new IllegalArgumentException("rejected: " + consumerBindings.get(0).getBinderType()
            + " -> " + producerBindings.get(0).getBinderType());
      };
    }
  }
}
