// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.config;

import de.idealo.spring.stream.binder.sns.SnsMessageHandlerBinder;
import de.idealo.spring.stream.binder.sns.health.SnsBinderHealthIndicator;
import de.idealo.spring.stream.binder.sns.properties.SnsExtendedBindingProperties;
import de.idealo.spring.stream.binder.sns.provisioning.SnsStreamProvisioner;

import io.awspring.cloud.autoconfigure.core.AwsClientBuilderConfigurer;
import io.awspring.cloud.autoconfigure.core.AwsConnectionDetails;
import io.awspring.cloud.autoconfigure.sns.SnsProperties;
import io.awspring.cloud.sns.core.CachingTopicArnResolver;
import io.awspring.cloud.sns.core.SnsAsyncTopicArnResolver;

import java.util.stream.Stream;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.services.sns.SnsAsyncClient;

/**
 * Binder context of the "sns" binder (META-INF/spring.binders). Its SnsAsyncClient is built with the
 * application's Spring Cloud AWS settings (spring.cloud.aws.sns.endpoint, region and credentials, through the
 * AwsClientBuilderConfigurer of the auto-configuration) and closed with the binder context. It binds
 * spring.cloud.aws.sns.* itself, so that it also runs where the app excludes the 3.x SnsAutoConfiguration
 * (whose web configuration calls a method that spring-cloud-aws-sns 4.x no longer has).
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties({SnsExtendedBindingProperties.class, SnsProperties.class})
public class SnsBinderConfiguration {

    @Bean
    public SnsAsyncClient snsBinderAsyncClient(AwsClientBuilderConfigurer awsClientBuilderConfigurer,
            SnsProperties snsProperties, ObjectProvider<AwsConnectionDetails> connectionDetails) {
        return awsClientBuilderConfigurer.configureAsyncClient(SnsAsyncClient.builder(), snsProperties,
                connectionDetails.getIfAvailable(), Stream.empty(), Stream.empty()).build();
    }

    @Bean
    public SnsStreamProvisioner snsStreamProvisioner(@Qualifier("snsBinderAsyncClient") SnsAsyncClient amazonSns) {
        return new SnsStreamProvisioner(new CachingTopicArnResolver(new SnsAsyncTopicArnResolver(amazonSns)));
    }

    @Bean
    public SnsMessageHandlerBinder snsMessageHandlerBinder(@Qualifier("snsBinderAsyncClient") SnsAsyncClient amazonSns,
            SnsStreamProvisioner provisioner, SnsExtendedBindingProperties extendedBindingProperties) {
        return new SnsMessageHandlerBinder(amazonSns, provisioner, extendedBindingProperties);
    }

    @Bean
    public SnsBinderHealthIndicator snsBinderHealthIndicator(@Qualifier("snsBinderAsyncClient") SnsAsyncClient amazonSns,
            SnsStreamProvisioner provisioner) {
        return new SnsBinderHealthIndicator(amazonSns, provisioner);
    }
}
