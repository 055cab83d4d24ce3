package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.core.Ordered;
import org.springframework.lang.Nullable;

/**
 * Asked once for each producer binding of a workflow; a null answer leaves the binding alone.
 * Interceptors are applied in ascending {@link #getOrder()}.
 */
public interface ProducerBindingMessageInterceptorFactory extends Ordered {

  /**
   * Receives the binding's binder type, so a factory can return null for binders it does not
   * handle.
   */
  @Nullable
  ProducerBindingMessageInterceptor createIfNecessary(String binderType,
      ProducerProperties producerProperties);
}
