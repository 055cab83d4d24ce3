package com.jalverex.connector.sapis.outbound;

import java.util.concurrent.CompletableFuture;

/**
 * Correlation key of a guaranteed message: the publish acknowledgement completes its future with null, a
 * negative acknowledgement with the exception.
 */
public class PubAckCallbackHolder {
  /**
   * Completed at most once; CompletableFuture ignores later completions.
   */
  private final CompletableFuture<Exception> future;

  public PubAckCallbackHolder(CompletableFuture<Exception> future) {
    this.future = future;
  }

  public CompletableFuture<Exception> getFuture() {
    return future;
  }
}
