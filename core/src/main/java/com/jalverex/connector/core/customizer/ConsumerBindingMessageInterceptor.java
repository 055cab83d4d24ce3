package com.jalverex.connector.core.customizer;

import org.springframework.messaging.Message;

/**
 * Applied by the workflow to each message its consumer binding receives, in the order of the
 * factories that created it.
 */
public interface ConsumerBindingMessageInterceptor {

  /**
   * Returns the message to use from here on; returning the argument leaves it unchanged.
   */
  Message<?> after(Message<?> message);
}
