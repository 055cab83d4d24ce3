package com.jalverex.connector.sapis.retry;

import org.apache.camel.util.backoff.BackOff;

/**
 * Backoff intervals grow progressively.
 * The first interval is delay, but then it is multiplied by multiplier for each subsequent attempt,
 * never exceeding maxDelay.
 * @see org.apache.camel.util.backoff.BackOff#getMultiplier()
 */
public class ExponentialBackOffHandler implements BackOffHandler {
  private final BackOff policy;

  public ExponentialBackOffHandler(final BackOff policy) {
    this.policy = policy;
  }

  @Override
  public long updateNextBackOffInterval(final RetryContext retryContext) {
    // The update is atomic, so concurrent callers each advance the interval once.
    return retryContext.getCurrentDelayInterval()
        .updateAndGet(oldInterval -> {
          if (oldInterval == NOT_STARTED_INTERVAL){
            // First interval, capped at the maximum: a delay of 2000 ms with a maximum of 1000 ms
            // gives 1000 ms.
            return Math.min(policy.getDelay().toMillis(), policy.getMaxDelay().toMillis());
          } else if (oldInterval >= policy.getMaxDelay().toMillis()) {
            return policy.getMaxDelay().toMillis();
          } else {
            // Growth truncates to whole milliseconds: an interval of 100 ms with multiplier 1.5
            // becomes 150 ms, and each later interval stays capped at the maximum.
            return Math.min((long) (oldInterval * policy.getMultiplier()), policy.getMaxDelay().toMillis());
          }
        });
  }

  @Override
  public BackOff getPolicy() {
    return policy;
  }
}
