// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.config;

import de.idealo.spring.stream.binder.sqs.SqsMessageHandlerBinder;
import de.idealo.spring.stream.binder.sqs.health.SqsBinderHealthIndicator;
import de.idealo.spring.stream.binder.sqs.properties.SqsExtendedBindingProperties;
import de.idealo.spring.stream.binder.sqs.provisioning.SqsStreamProvisioner;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.services.sqs.SqsAsyncClient;

/**
 * Binder context of the "sqs" binder (META-INF/spring.binders). The SqsAsyncClient comes from the
 * application (Spring Cloud AWS auto-configuration: spring.cloud.aws.sqs.endpoint, region and credentials).
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(SqsExtendedBindingProperties.class)
public class SqsBinderConfiguration {

    @Bean
    public SqsStreamProvisioner sqsStreamProvisioner(SqsAsyncClient amazonSqs) {
        return new SqsStreamProvisioner(amazonSqs);
    }

    @Bean
    public SqsMessageHandlerBinder sqsMessageHandlerBinder(SqsAsyncClient amazonSqs, SqsStreamProvisioner provisioner,
            SqsExtendedBindingProperties extendedBindingProperties) {
        return new SqsMessageHandlerBinder(amazonSqs, provisioner, extendedBindingProperties);
    }

    @Bean
    public SqsBinderHealthIndicator sqsBinderHealthIndicator(SqsAsyncClient amazonSqs, SqsStreamProvisioner provisioner) {
        return new SqsBinderHealthIndicator(amazonSqs, provisioner);
    }
}
