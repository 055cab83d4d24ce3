package com.jalverex.connector.sapis.retry;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.camel.util.backoff.BackOff;

/**
 * Used to hold the current retry state.
 * At the start of an attempt, the attempt counter is incremented and the retry flag is cleared.
 * If the retriable operation fails and it's safe to retry, then setRequiresRetryIfNecessary(true) should be called;
 * it only marks the context for retry while attempts remain.
 */
public class RetryContext {
  private final BackOff backOffPolicy;
  /**
   * Incremented only by startNewAttempt, so it counts attempts from 1.
   */
  private final AtomicLong attempt = new AtomicLong(0);
  private final AtomicLong currentDelayInterval = new AtomicLong(BackOffHandler.NOT_STARTED_INTERVAL);
  private final AtomicBoolean requiresRetry = new AtomicBoolean(false);
  private final String localMessageProcessingId;

  public RetryContext(final BackOff backOffPolicy) {
    this.backOffPolicy = backOffPolicy;
    this.localMessageProcessingId = generate32CharUuid();
  }

  /**
   * Returns the number of attempts still left when a retry gets flagged, and 0 otherwise. With a
   * maximum of 3 attempts and attempt 3 running, nothing is flagged. Passing false never flags a
   * retry.
   */
  public long setRequiresRetryIfNecessary(final boolean doneSync) {
    final long attemptsRemaining = backOffPolicy.getMaxAttempts() - attempt.get();
    if (doneSync && attemptsRemaining > 0) {
      requiresRetry.set(true);
      return attemptsRemaining;
    }
    return 0;
  }

  public boolean isRetryRequired() {
    return requiresRetry.get();
  }

  public long startNewAttempt() {
    // Cleared at the start of every attempt, so a flag set during one attempt never carries over
    // to the next.
    requiresRetry.set(false);
    return attempt.incrementAndGet();
  }

  AtomicLong getCurrentDelayInterval() {
    return currentDelayInterval;
  }

  public long getAttempt() {
    return attempt.get();
  }

  public String getLocalMessageProcessingId() {
    return localMessageProcessingId;
  }

  public Long getMaxAttempts() {
    return backOffPolicy.getMaxAttempts();
  }

  private String generate32CharUuid()
  {
    UUID uuid = UUID.randomUUID();
    // toHexString drops leading zeros, so the result can be shorter than 32 characters.
    return Long.toHexString(uuid.getMostSignificantBits()) + Long.toHexString(uuid.getLeastSignificantBits());
  }

}
