/*
 * Copies the Pub/Sub binder's health contributor into its binder context under a second name. This
 * happens only when Actuator's HealthIndicator class is present and the binders health indicator
 * is enabled. A DefaultBinderFactory listener runs as each binder context is created. For a
 * Pub/Sub binder built in an AnnotationConfigApplicationContext, the listener registers that
 * context's pubSubHealthContributor bean again as gcpPubSubBinderHealthContributor_child.
 */
package com.jalverex.spring.cloud.stream.binders.gcppubsub.config;

import com.google.cloud.spring.stream.binder.pubsub.PubSubMessageChannelBinder;

import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.DefaultBinderFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name = "org.springframework.boot.actuate.health.HealthIndicator")
@ConditionalOnEnabledHealthIndicator("binders")
public class GcpPubSubBinderHealthConfiguration {
    @Bean
    public DefaultBinderFactory.Listener gcpPubSubBinderHealthContributorListener() {
        return (configurationName, binderProducingContext) -> {
            Binder<?, ?, ?> binder = binderProducingContext.getBean(Binder.class);
            // Binders of other types, and contexts of other classes, are left unchanged.
            if (PubSubMessageChannelBinder.class.isAssignableFrom(binder.getClass())
                    && binderProducingContext instanceof AnnotationConfigApplicationContext) {
                AnnotationConfigApplicationContext binderContext =
                        (AnnotationConfigApplicationContext) binderProducingContext;
                HealthContributor pubSubHealthContributor = (HealthContributor) binderContext
                        .getBean("pubSubHealthContributor");
                // The supplier returns the existing instance rather than building a new one, so
                // both bean names refer to the same contributor.
                binderContext.registerBean("gcpPubSubBinderHealthContributor_child",
                        HealthContributor.class, () -> pubSubHealthContributor);
            }
        };
    }
}
