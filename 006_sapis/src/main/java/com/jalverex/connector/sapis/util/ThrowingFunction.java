package com.jalverex.connector.sapis.util;

import java.util.function.Function;

import org.apache.camel.RuntimeCamelException;

/**
 * A function whose operation may throw a checked exception. As a plain {@link Function} it rethrows a
 * checked exception wrapped in a {@link RuntimeCamelException}.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R> extends Function<T, R> {
  R applyThrows(T t) throws Exception;

  @Override
  default R apply(T t) {
    try {
      return applyThrows(t);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeCamelException(e);
    }
  }
}
