/*
 * Boots the Oracle AQ connector as a Spring Boot application and registers the beans that adapt
 * the shared JMS binder to it. Two capability factories describe JMS consumer and producer
 * bindings. Two interceptor factories are built from the injected connector properties, topology
 * and mime-type mapper registry. Two ConfigurationValidation beans reject unsupported settings. A
 * producer handler customizer then copies each workflow's publish-async flag onto its JMS outbound
 * handler, a flag that the second validation requires to be false.
 */
package com.jalverex.connector.oracleaq;

import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.jalverex.connector.core.validation.StartupUtil;
import com.jalverex.connector.jms.common.customizers.JmsConsumerBindingInterceptorFactory;
import com.jalverex.connector.jms.common.customizers.JmsProducerBindingInterceptorFactory;
import com.jalverex.connector.oracleaq.customizer.JmsConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.oracleaq.customizer.JmsProducerBindingCapabilitiesFactory;
import com.jalverex.spring.cloud.stream.binder.jms.outbound.JmsOutboundMessageHandler;
import com.jalverex.spring.cloud.stream.binder.jms.properties.JmsConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceProducerProperties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class OracleAQConnector {

    public static void main(String[] args) {
        // The banner is set before SpringApplication.run so that it is configured before the
        // context starts.
        StartupUtil.setBanner(OracleAQConnector.class);
        SpringApplication.run(OracleAQConnector.class, args);
    }

    @Bean
    public JmsConsumerBindingCapabilitiesFactory jmsConsumerBindingCapabilitiesFactory() {
        return new JmsConsumerBindingCapabilitiesFactory();
    }

    @Bean
    public JmsProducerBindingCapabilitiesFactory jmsProducerBindingCapabilitiesFactory() {
        return new JmsProducerBindingCapabilitiesFactory();
    }

    /**
     * The consumer interceptor factory needs the connector properties and topology, while the
     * producer one needs only the mime-type mapper registry; Spring injects each from the context.
     */
    @Bean
    public JmsConsumerBindingInterceptorFactory jmsConsumerBindingInterceptorFactory(
            ConnectorProperties connectorProperties,
            MicroIntegrationTopology topology) {
        return new JmsConsumerBindingInterceptorFactory(connectorProperties, topology);
    }

    @Bean
    public JmsProducerBindingInterceptorFactory jmsProducerBindingInterceptorFactory(
            MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry) {
        return new JmsProducerBindingInterceptorFactory(mimeTypeObjectMapperRegistry);
    }

    @Bean
    public ConfigurationValidation detectInvalidBatchSizesWithTransactedSolaceProducer() {
        // Rejects a transacted Solace producer fed by a JMS consumer whose batches exceed 256
        // messages; every other combination passes.
        return (consumerBindings, workflowProperties, producerBindings) -> {
            // Only the first producer binding and the first consumer binding are checked, so both
            // lists must hold at least one entry.
            var producerBinding = producerBindings.get(0);
            var consumerBinding = consumerBindings.get(0);

            // The rule applies only when a jms consumer feeds a solace producer; any other binder
            // pairing returns without checks.
            if (!producerBinding.getBinderType().equals("solace") ||
                    !consumerBinding.getBinderType().equals("jms")) {
                return;
            }

            var producerPropertiesValue = producerBinding.getProperties();
            // Properties that are not the extended Spring Cloud Stream variants carry no binder
            // extension, so the check is skipped.
            if (!(producerPropertiesValue instanceof ExtendedProducerProperties<?> producerProps)) {
                return;
            }

            var consumerPropertiesValue = consumerBinding.getProperties();
            if (!(consumerPropertiesValue instanceof ExtendedConsumerProperties<?> consumerProps)) {
                return;
            }

            // The casts assume the extensions match the binder types tested above.
            var solaceProducerProps = (SolaceProducerProperties) producerProps.getExtension();
            var jmsConsumerProps = (JmsConsumerProperties) consumerProps.getExtension();
            // Example: a transacted producer with batch-max-size 300 throws, 256 is the largest
            // accepted value, and a non-transacted producer accepts any size.
            if (solaceProducerProps.isTransacted() && jmsConsumerProps.getBatchMaxSize() > 256) {
                throw new IllegalArgumentException(
                        "JMS consumer 'batch-max-size' cannot exceed 256 when Solace producer is transacted");
            }
        };
    }

    /**
     * Rejects any workflow whose acknowledgment settings ask for asynchronous publishing, which
     * keeps it in line with the SYNC mode reported by the JMS producer capabilities.
     */
    @Bean
    public ConfigurationValidation enforceSynchronousPublishToOracleAQ() {
        return (consumerBindings, workflowProperties, producerBindings) -> {
            // Enforce synchronous publishes
            if (workflowProperties.getAcknowledgment().isPublishAsync()) {
                throw new IllegalArgumentException(
                        "Asynchronous publishing is not supported. Set 'acknowledgment.publish-async' to false.");
            }
        };
    }

    /**
     * Spring Cloud Stream calls this with each JMS outbound handler and its destination name; the
     * destination name is not used.
     */
    @Bean
    public ProducerMessageHandlerCustomizer<JmsOutboundMessageHandler> pubSubMessageHandlerCustomizer(
            MicroIntegrationTopology topology, ConnectorProperties connectorProperties) {
        return (messageHandler, destinationName) -> {
            var bindingName = messageHandler.getBindingName();

            // The binding name leads through the topology to its workflow id, which is the key
            // into the connector's workflow map.
            var workflowId = topology.binding(bindingName).workflowId();
            var workflowProperties = connectorProperties.getWorkflows().get(workflowId);
            // The flag is copied as configured; wherever the publish-async validation has passed
            // for the workflow, this value is false.
            messageHandler.setPublishAsync(workflowProperties.getAcknowledgment().isPublishAsync());
        };
    }
}
