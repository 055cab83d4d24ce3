package com.jalverex.spring.cloud.stream.binder.jms.properties;

/**
 * A consumer binding's JMS settings (spring.cloud.stream.jms.bindings.&lt;binding&gt;.consumer.*).
 */
public class JmsConsumerProperties {

  /**
   * "queue" (the default) or "topic".
   */
  private String destinationType = "queue";

  /**
   * For a topic: the durable subscription to receive through; none gives a non-durable subscriber.
   */
  private String durableSubscriptionName;

  /**
   * Most messages received in one transaction of the consumer session before it commits.
   */
  private int batchMaxSize = 255;

  /**
   * How long one receive waits for a message, in milliseconds.
   */
  private long receiveTimeout = 1000;

  public String getDestinationType() {
    return destinationType;
  }

  public void setDestinationType(String destinationType) {
    this.destinationType = destinationType;
  }

  /**
   * Any value but "topic", in any case, means a queue, including null.
   */
  public boolean isTopic() {
    return "topic".equalsIgnoreCase(destinationType);
  }

  public String getDurableSubscriptionName() {
    return durableSubscriptionName;
  }

  public void setDurableSubscriptionName(String durableSubscriptionName) {
    this.durableSubscriptionName = durableSubscriptionName;
  }

  /**
   * The adapter treats 0 or less as 1, committing each message alone.
   */
  public int getBatchMaxSize() {
    return batchMaxSize;
  }

  public void setBatchMaxSize(int batchMaxSize) {
    this.batchMaxSize = batchMaxSize;
  }

  /**
   * Also the pause before reconnecting and part of the stop wait. A value of 0 makes a receive
   * block until a message arrives.
   */
  public long getReceiveTimeout() {
    return receiveTimeout;
  }

  public void setReceiveTimeout(long receiveTimeout) {
    this.receiveTimeout = receiveTimeout;
  }
}
