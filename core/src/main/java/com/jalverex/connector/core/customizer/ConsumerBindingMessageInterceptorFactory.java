package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.core.Ordered;
import org.springframework.lang.Nullable;

/**
 * Asked once for each consumer binding of a workflow; a null answer leaves the binding alone.
 * Interceptors are applied in ascending {@link #getOrder()}.
 */
public interface ConsumerBindingMessageInterceptorFactory extends Ordered {

  /**
   * Receives the binding's binder type, so a factory can return null for binders it does not
   * handle.
   */
  @Nullable
  ConsumerBindingMessageInterceptor createIfNecessary(String binderType,
      ConsumerProperties consumerProperties);
}
