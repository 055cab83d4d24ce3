package com.jalverex.connector.sapis.reply;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;

/**
 * Strategy for a blocking request/reply round trip on a Camel exchange.
 */
public interface RequestReplier {

  /**
   * Return true if the Exchange can be replied to synchronously and false if the Exchange processing messages
   * later need to be delayed.
   */
  boolean doRequestReply(final Exchange exchange, final AsyncCallback callback);
}
