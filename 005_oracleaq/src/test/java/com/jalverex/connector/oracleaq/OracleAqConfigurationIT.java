/*
 * Starts the connector application directly, without the test extension, to check its start-up
 * validation and its producer handler customizer. start puts a common set of arguments ahead of
 * each test's own: a random in-JVM broker host, a random database URL, the stub driver and the
 * shared user. It then runs the app without a web server. Invalid settings show up as an
 * IllegalArgumentException thrown out of run.
 */
package com.jalverex.connector.oracleaq;

import com.jalverex.spring.cloud.stream.binder.jms.outbound.JmsOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsProducerProperties;
import com.jalverex.stubs.oracledb.StubOracleDriver;

import jakarta.jms.ConnectionFactory;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The connector's start-up checks and its handler customizer, on a fresh in-JVM broker and an
 * empty database of the stand-in (no message flows here).
 */
class OracleAqConfigurationIT {

  /**
   * Marks binding output-1 as a transacted producer; the first test pairs it with the batch size
   * of input-1.
   */
  private static final String TRANSACTED_SOLACE_OUTPUT =
      "--spring.cloud.stream.solace.bindings.output-1.producer.transacted=true";

  @Test
  void transactedSolaceProducerTakesJmsBatchesOfAtMost256() {
    // 257 is one over the allowed maximum for a transacted producer, so start-up must fail naming
    // batch-max-size; 256 itself must start.
    assertThatThrownBy(() -> start(TRANSACTED_SOLACE_OUTPUT,
        "--spring.cloud.stream.jms.bindings.input-1.consumer.batch-max-size=257"))
        .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("batch-max-size");

    try (ConfigurableApplicationContext context = start(TRANSACTED_SOLACE_OUTPUT,
        "--spring.cloud.stream.jms.bindings.input-1.consumer.batch-max-size=256")) {
      // The customizer gives a handler of workflow 0 that workflow's publish-async (false).
      var handler = new JmsOutboundMessageHandler(context.getBean(ConnectionFactory.class), "OUTPUT_0_AQ",
          "output-0", new JmsProducerProperties());
      // Set to true first, so that false afterwards can only come from the customizer.
      handler.setPublishAsync(true);
      context.getBean("pubSubMessageHandlerCustomizer", ProducerMessageHandlerCustomizer.class)
          .configure(handler, "OUTPUT_0_AQ");
      assertThat(ReflectionTestUtils.getField(handler, "publishAsync")).isEqualTo(false);
    }
  }

  @Test
  void asynchronousPublishingStopsTheStart() {
    // Asynchronous publishing for workflow 1 must stop start-up with a message naming
    // publish-async.
    assertThatThrownBy(() -> start("--solace.connector.workflows.1.acknowledgment.publish-async=true"))
        .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("publish-async");
  }

  private static ConfigurableApplicationContext start(String... args) {
    // Each start gets its own broker host and database URL, so tests do not see each other's
    // state.
    String[] common = {
        "--solace.java.host=in-jvm-broker-" + UUID.randomUUID(),
        "--spring.datasource.url=jdbc:stub-oracle:aq-" + UUID.randomUUID(),
        "--spring.datasource.driver-class-name=" + StubOracleDriver.class.getName(),
        "--spring.datasource.username=" + OracleAqBasicITExtension.USER,
        "--spring.datasource.password=" + OracleAqBasicITExtension.USER};
    // Common arguments come first and the test's after them; e.g. 5 common plus 2 test arguments
    // give an array of 7.
    String[] all = new String[common.length + args.length];
    System.arraycopy(common, 0, all, 0, common.length);
    System.arraycopy(args, 0, all, common.length, args.length);
    // NONE keeps the app from starting a web server; the caller must close the returned context.
    return new SpringApplicationBuilder(OracleAQConnector.class).web(WebApplicationType.NONE).run(all);
  }
}
