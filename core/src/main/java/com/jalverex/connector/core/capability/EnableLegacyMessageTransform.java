package com.jalverex.connector.core.capability;

import com.jalverex.connector.core.workflow.BindingInterceptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Registers the legacy message transform: the consumer and producer binding interceptor factories
 * the application declares are applied to its workflows' bindings.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(BindingInterceptors.class)
public @interface EnableLegacyMessageTransform {
}
