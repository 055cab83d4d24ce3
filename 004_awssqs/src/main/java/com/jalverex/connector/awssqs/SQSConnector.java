/*
 * Boots the connector as a Spring Boot application and registers, as beans, the capability and
 * interceptor factories for the SQS consumer and producer bindings. Spring resolves the
 * ConnectorProperties, WorkflowContext and MimeTypeObjectMapperRegistry parameters from the
 * context and passes them to each factory's constructor. Beans from the configuration package are
 * picked up through the component scan, and the legacy message transform is switched on by
 * annotation.
 */
package com.jalverex.connector.awssqs;

import com.jalverex.connector.awssqs.customizer.LegacyTransformSolaceConsumerBindingInterceptorFactory;
import com.jalverex.connector.awssqs.customizer.LegacyTransformSqsConsumerBindingInterceptorFactory;
import com.jalverex.connector.awssqs.customizer.SqsConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingInterceptorFactory;
import com.jalverex.connector.core.capability.EnableLegacyMessageTransform;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.service.WorkflowContext;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.jalverex.connector.core.validation.StartupUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan("com.jalverex.connector.awssqs.configuration")
//triggers registration of the legacy message transform mechanism
@EnableLegacyMessageTransform
public class SQSConnector {

    public static void main(String[] args) {
        // StartupUtil runs ahead of SpringApplication.run, so whatever it sets is in place before
        // the context starts.
        StartupUtil.setBanner(SQSConnector.class);
        SpringApplication.run(SQSConnector.class, args);
    }

    /**
     * BindingCapabilities meta-data for the SqsConsumerBinding
     */
    @Bean
    public SqsConsumerBindingCapabilitiesFactory sqsConsumerBindingCapabilitiesFactory () {
        // Needs no injected beans; Spring calls this once and shares the result, as @Bean methods
        // yield singletons by default.
        return new SqsConsumerBindingCapabilitiesFactory();
    }

    /**
     * BindingCapabilities meta-data for the SqsProducerBinding
     */
    @Bean
    public SqsProducerBindingCapabilitiesFactory sqsProducerBindingCapabilitiesFactory () {
        return new SqsProducerBindingCapabilitiesFactory();
    }

    /**
     * The Solace-side and SQS-side legacy transform factories receive the same two injected beans,
     * differing only in the class built.
     */
    @Bean
    public LegacyTransformSolaceConsumerBindingInterceptorFactory legacyTransformSolaceConsumerBindingInterceptorFactory(
            ConnectorProperties connectorProperties, WorkflowContext workflowContext) {
        return new LegacyTransformSolaceConsumerBindingInterceptorFactory(connectorProperties, workflowContext);
    }

    @Bean
    public LegacyTransformSqsConsumerBindingInterceptorFactory legacyTransformSqsConsumerBindingInterceptorFactory(
            ConnectorProperties connectorProperties, WorkflowContext workflowContext) {
        return new LegacyTransformSqsConsumerBindingInterceptorFactory(connectorProperties, workflowContext);
    }

    /**
     * Unlike the two legacy transform consumer factories, the producer interceptor factory also
     * needs the MIME type object mapper registry.
     */
    @Bean
    public SqsProducerBindingInterceptorFactory sqsProducerBindingInterceptorFactory(MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry,
                                                                                     ConnectorProperties connectorProperties,
                                                                                     WorkflowContext workflowContext){
        return new SqsProducerBindingInterceptorFactory(mimeTypeObjectMapperRegistry, connectorProperties, workflowContext);
    }
}
