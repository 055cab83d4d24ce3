package com.jalverex.connector.sapis.retry;

import org.apache.camel.util.backoff.BackOff;

public interface BackOffHandler {

  /**
   * Marks that no backoff interval has been computed yet, so the next computation yields the
   * initial delay.
   */
  Long NOT_STARTED_INTERVAL = Long.MIN_VALUE;

  /**
   * Update the backoff interval provided a context object.
   */
  long updateNextBackOffInterval(RetryContext retryContext);

  /**
   * Retrieve the backoff policy.
   */
  BackOff getPolicy();
}
