/*
 * Wires up the SNS binder with three beans. The first is an optional role-assuming credentials
 * provider. The second is a customizer that sets header mapping on each SNS message handler. The
 * third is a binder-factory listener that installs that customizer on each SNS binder as it is
 * created.
 */
package com.jalverex.connector.awssns.configuration;

import de.idealo.spring.stream.binder.sns.SnsMessageHandlerBinder;

import io.awspring.cloud.sns.integration.SnsHeaderMapper;
import io.awspring.cloud.sns.integration.SnsMessageHandler;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.DefaultBinderFactory;
import org.springframework.cloud.stream.config.ProducerMessageHandlerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.regions.providers.AwsRegionProvider;

@Configuration
public class SnsBinderConfiguration {


	@Bean
	@Primary
	@ConditionalOnProperty(name = ChainedIamRoleAssumptionCredentialsProvider.CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY)
	public AwsCredentialsProvider chainedIamRoleAssumptionCredentialsProvider(Environment environment, AwsRegionProvider awsRegionProvider) {
		return new ChainedIamRoleAssumptionCredentialsProvider(environment, awsRegionProvider);
	}

    @Bean(name = "snsProducerMessageHandlerCustomizer")
    public ProducerMessageHandlerCustomizer<SnsMessageHandler> snsProducerMessageHandlerCustomizer() {
        return (handler, destinationName) -> {
            // Each handler gets its own mapper. The negated names come before "*", so those
            // internal headers are excluded and every other header is mapped onto the outgoing SNS
            // message.
            SnsHeaderMapper snsHeaderMapper = new SnsHeaderMapper();
            // exclude internal headers, map all others
            snsHeaderMapper.setOutboundHeaderNames("!id", "!solace_connector_scst_publishAcknowledgmentCallback",
                    "!acknowledgmentCallback", "!timestamp", "!target-protocol", "!nativeHeaders",
                    "!scst_targetDestination", "*");
            handler.setHeaderMapper(snsHeaderMapper);
        };
    }

    @Bean
    public DefaultBinderFactory.Listener snsBinderCustomizer(
        @Qualifier("snsProducerMessageHandlerCustomizer")
        ProducerMessageHandlerCustomizer snsProducerMessageHandlerCustomizer) {

        return (configurationName, binderProducingContext) -> {
            Binder binder = binderProducingContext.getBean(Binder.class);

            // Binders of any other type fail the type check and are left unchanged.
            if (snsProducerMessageHandlerCustomizer != null && SnsMessageHandlerBinder.class.isAssignableFrom(binder.getClass())) {
                ((SnsMessageHandlerBinder) binder).
                    setProducerMessageHandlerCustomizer(snsProducerMessageHandlerCustomizer);
            }

        };
    }

}
