package com.jalverex.connector.awssns;

import com.jalverex.connector.awssns.capabilities.SnsProducerBindingCapabilitiesFactory;
import com.jalverex.connector.awssns.configuration.RequiresSnsProducerOnlyConfigurationValidator;
import com.jalverex.connector.awssns.interceptors.SnsProducerBindingInterceptorFactory;
import com.jalverex.connector.core.capability.EnableLegacyMessageTransform;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.validation.StartupUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * Spring Boot entry point for the SNS micro integration; scanning is widened to the configuration
 * package so its binder, credentials and header-mapping beans are picked up alongside the beans
 * declared here.
 */
@SpringBootApplication
@ComponentScan(basePackages = {"com.jalverex.connector.awssns.configuration"})
@EnableLegacyMessageTransform
public class SNSConnector {

    public static void main(String[] args) {
        // The banner is set before the application context starts so it prints at startup.
        StartupUtil.setBanner(SNSConnector.class);
        SpringApplication.run(SNSConnector.class, args);
    }




	/**
	 * Provides runtime producer binding capabilities for the AWS SNS producer.
	 * These capabilities are created just prior to the producer binding being created.
	 */
	@Bean
	public SnsProducerBindingCapabilitiesFactory snsProducerBindingCapabilitiesFactory(){
		return new SnsProducerBindingCapabilitiesFactory();
	}

    /**
     * Validates the configuration at runtime by examining Bindings and Binding Properties
     * to ensure that they are valid and meet the requirements of the SNS MI.
     */
    @Bean
    public RequiresSnsProducerOnlyConfigurationValidator RequiresSnsProducerOnlyConfigurationValidator() {
        return new RequiresSnsProducerOnlyConfigurationValidator();
    }

    /**
     * Provides a way to customize the producer bindings for the SNS MI.
     */
    @Bean
    public SnsProducerBindingInterceptorFactory snsProducerBindingInterceptorFactory(ConnectorProperties properties,
        MicroIntegrationTopology microIntegrationTopology) {
        return new SnsProducerBindingInterceptorFactory(properties, microIntegrationTopology);
    }
}
