package com.jalverex.connector.core.io.config;

import com.jalverex.connector.core.io.health.SFDCHealthIndicator;
import com.jalverex.connector.core.io.sfdc.SFDCPubSub;

import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Only active when Spring Boot Actuator is on the classpath and the "binders" health indicator is
 * enabled; the indicator then shows under binders.salesforce.
 */
@Configuration
@ConditionalOnClass(name = "org.springframework.boot.actuate.health.HealthIndicator")
@ConditionalOnEnabledHealthIndicator("binders")
public class SFDCBinderHealthConfiguration {

    /**
     * The indicator needs the SFDCPubSub bean of the context; without that bean the context fails
     * to start.
     */
    @Bean
    public SFDCHealthIndicator sfdcBinderHealthIndicator(SFDCPubSub sfdcPubSub) {
        return new SFDCHealthIndicator(sfdcPubSub);
    }
}
