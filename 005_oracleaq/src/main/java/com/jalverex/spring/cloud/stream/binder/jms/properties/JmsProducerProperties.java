package com.jalverex.spring.cloud.stream.binder.jms.properties;

/**
 * A producer binding's JMS settings (spring.cloud.stream.jms.bindings.&lt;binding&gt;.producer.*).
 */
public class JmsProducerProperties {

  /**
   * "topic" (the default, as in the producer schema) or "queue".
   */
  private String destinationType = "topic";

  /**
   * Sends in a transacted session, each send committed on its own.
   */
  private boolean transacted = false;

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

  /**
   * When true, the session is transacted and each send is committed at once.
   */
  public boolean isTransacted() {
    return transacted;
  }

  public void setTransacted(boolean transacted) {
    this.transacted = transacted;
  }
}
