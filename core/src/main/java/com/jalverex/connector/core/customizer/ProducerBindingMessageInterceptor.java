package com.jalverex.connector.core.customizer;

import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;

/**
 * Called around each send of a producer binding: {@link #before} may replace the message, and
 * {@link #after} is told the message that was sent, whether it was sent and what failed.
 */
public interface ProducerBindingMessageInterceptor {

  /**
   * By default the message passes through unchanged.
   */
  default Message<?> before(Message<?> message) {
    return message;
  }

  /**
   * By default the outcome is ignored; exception is null when nothing failed.
   */
  default void after(Message<?> message, boolean sent, @Nullable Exception exception) {
  }
}
