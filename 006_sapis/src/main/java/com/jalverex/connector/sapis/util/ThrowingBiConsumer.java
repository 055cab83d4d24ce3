package com.jalverex.connector.sapis.util;

/**
 * A two-argument consumer whose operation may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingBiConsumer<T, U> {
  /**
   * Checked exceptions reach the caller unwrapped.
   */
  void acceptThrows(T t, U u) throws Exception;
}
