/*
 * Registers the binder health indicator only when Spring Boot Actuator's HealthIndicator class is
 * on the classpath and the "binders" health indicator is enabled. The indicator combines the Camel
 * context, the binder properties, the camel-spring-boot health-check properties and an optional
 * extra contributor bean.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.config;

import com.jalverex.spring.cloud.stream.binder.apache.camel.health.CamelAdditionalHealthIndicator;
import com.jalverex.spring.cloud.stream.binder.apache.camel.health.CamelHealthIndicator;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelBinderProperties;

import org.apache.camel.CamelContext;
import org.apache.camel.spring.boot.actuate.health.CamelHealthCheckConfigurationProperties;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;

@Configuration
@ConditionalOnClass(name = "org.springframework.boot.actuate.health.HealthIndicator")
@ConditionalOnEnabledHealthIndicator("binders")
public class CamelBinderHealthConfiguration {

	@Bean
	public CamelHealthIndicator CamelBinderHealthIndicator(CamelContext camelContext,
			CamelBinderProperties binderProperties, CamelHealthCheckConfigurationProperties healthProperties,
			@Nullable CamelAdditionalHealthIndicator additionalCamelHealthCheck) {
		CamelHealthIndicator healthIndicator = new CamelHealthIndicator(camelContext, binderProperties,
				healthProperties);

		// The contributor is optional; without it the indicator reports only Camel's own checks.
		if (additionalCamelHealthCheck != null) {
			healthIndicator.setAdditionalHealthChecks(additionalCamelHealthCheck);
		}

		return healthIndicator;
	}

}
