package com.jalverex.connector.sapis.util;

/**
 * A consumer whose operation may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {
  /**
   * Checked exceptions reach the caller unwrapped.
   */
  void acceptThrows(T t) throws Exception;
}
