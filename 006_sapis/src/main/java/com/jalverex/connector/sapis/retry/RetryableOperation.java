/*
 * Repeats a throwing operation under a backoff policy, sharing one RetryContext across attempts.
 * The operation can read the attempt count from it and flag its own retries, while the handler
 * grows the sleep between attempts.
 */
package com.jalverex.connector.sapis.retry;

import com.jalverex.connector.sapis.util.LogWrapper;
import com.jalverex.connector.sapis.util.ThrowingConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryableOperation {
  private final ThrowingConsumer<RetryContext> operation;
  private final BackOffHandler backOffHandler;
  private static final Logger LOGGER = LoggerFactory.getLogger(RetryableOperation.class);

  public RetryableOperation(final ThrowingConsumer<RetryContext> operation, final BackOffHandler backOffHandler) {
    this.operation = operation;
    this.backOffHandler = backOffHandler;
  }

  /**
   * Runs the operation until it neither flags a retry nor throws with attempts left; a throw with
   * no attempts left is rethrown. Every retry sleeps for the next backoff interval first.
   */
  public void run() throws InterruptedException {
    final RetryContext retryContext = new RetryContext(backOffHandler.getPolicy());
    boolean retry;
    do {
      retryContext.startNewAttempt();
      try {
        operation.acceptThrows(retryContext);
        retry = retryContext.isRetryRequired();
      } catch (Throwable e) {
        LogWrapper.DEBUG.logThrowable(LOGGER, "Exception received from retryable call", e);
        // Example with maxAttempts 3: attempt 1 throws, 3-1=2 attempts remain, so the loop sleeps
        // and retries. Attempt 3 throws, 0 remain, so the throwable is rethrown, wrapped in
        // RuntimeException unless it already is one.
        retry = retryContext.setRequiresRetryIfNecessary(true) > 0;
        if (!retry) {
          throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
      }
      if (retry) {
        // The handler updates the interval stored in the context, so each sleep builds on the
        // previous one.
        long backOffInterval = backOffHandler.updateNextBackOffInterval(retryContext);
        LogWrapper.DEBUG.log(LOGGER, "Sleeping for {} ms", backOffInterval);
        Thread.sleep(backOffInterval);
      }
    } while (retry);
  }
}
