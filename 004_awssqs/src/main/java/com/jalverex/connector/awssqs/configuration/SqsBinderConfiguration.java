package com.jalverex.connector.awssqs.configuration;

import de.idealo.spring.stream.binder.sqs.SqsMessageHandlerBinder;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.DefaultBinderFactory;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.integration.aws.outbound.SqsMessageHandler;
import org.springframework.integration.aws.support.SqsHeaderMapper;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.regions.providers.AwsRegionProvider;

/**
 * The provider bean below replaces the default credentials provider only when the account ID
 * property is present; otherwise the default credentials resolution stays in effect.
 */
@Configuration
public class SqsBinderConfiguration {

    /**
     * Configures and returns an instance of AwsCredentialsProvider using the ChainedIamRoleAssumptionCredentialsProvider class.
     * This method will be invoked only when the property 'CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY' is present in the Spring environment.
     *
     * The @Primary annotation is used to specify this bean as the primary candidate for autowiring
     * when multiple candidates are available.
     *
     * @param environment The Spring Environment object that holds the application's properties.
     *                    It is used to retrieve necessary environment properties and AWS configuration properties.
     * @param awsRegionProvider An AwsRegionProvider object that is used to resolve the AWS region.
     * @return An instance of AwsCredentialsProvider that can provide AWS credentials.
     */
    @Bean
    @Primary
    //Only applies the bean if required property exists.
    @ConditionalOnProperty(name = ChainedIamRoleAssumptionCredentialsProvider.CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY)
    public AwsCredentialsProvider chainedIamRoleAssumptionCredentialsProvider(Environment environment,
                                                                              AwsRegionProvider awsRegionProvider) {
        // Construction throws IllegalArgumentException for an invalid account ID or session name,
        // which fails context startup.
        return new ChainedIamRoleAssumptionCredentialsProvider(environment, awsRegionProvider);
    }

    /**
     * Creates a `ProducerMessageHandlerCustomizer` that sets a custom SqsHeaderMapper on the producer's
     * SqsMessageHandler, so that internal headers are not mapped to outbound SQS message attributes.
     */
    @Bean(name = "sqsProducerMessageHandlerCustomizer")
    public ProducerMessageHandlerCustomizer<SqsMessageHandler> sqsProducerMessageHandlerCustomizer() {
        // A fresh header mapper is created per handler, so no mapper is shared between
        // destinations.
        return (handler, destinationName) -> {
            SqsHeaderMapper sqsHeaderMapper = new SqsHeaderMapper();
            // "!" entries exclude the named headers; the trailing "*" maps every remaining header
            sqsHeaderMapper.setOutboundHeaderNames(
                    "!id",
                    "!solace_connector_scst_publishAcknowledgmentCallback",
                    "!acknowledgmentCallback",
                    "!timestamp",
                    "!target-protocol",
                    "!nativeHeaders",
                    "!aws_queue",
                    "!scst_targetDestination",
                    "*" //"*" is a matcher that captures everything else NOT specified above
            );
            //Finally, set the customized headerMapper on the handler, replacing its default one.
            handler.setHeaderMapper(sqsHeaderMapper);
        };
    }


    /**
     * Registers a DefaultBinderFactory listener that applies the sqsProducerMessageHandlerCustomizer
     * to the SqsMessageHandlerBinder once its binder context has been created.
     **/
    @Bean
    public DefaultBinderFactory.Listener sqsBinderCustomizer(@Qualifier("sqsProducerMessageHandlerCustomizer") ProducerMessageHandlerCustomizer sqsProducerMessageHandlerCustomizer) {
        // Runs for each binder context the factory creates; only contexts whose Binder is an
        // SqsMessageHandlerBinder receive the customizer, and others are left unchanged.
        return (configurationName, binderProducingContext) -> {
            // Fetch the binder from the context, and set the handler on it.
            Binder binder = binderProducingContext.getBean(Binder.class);
            //Currently, we are customizing SqsMessageHandlerBinder but if this changes. We might need to generalize this.
            if (sqsProducerMessageHandlerCustomizer != null && SqsMessageHandlerBinder.class.isAssignableFrom(binder.getClass())) {
                ((SqsMessageHandlerBinder) binder).setProducerMessageHandlerCustomizer(sqsProducerMessageHandlerCustomizer);
            }
        };
    }
}
