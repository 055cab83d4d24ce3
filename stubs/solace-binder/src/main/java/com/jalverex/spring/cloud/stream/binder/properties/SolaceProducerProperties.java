// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.properties;

/**
 * A producer binding's broker settings: its destination is a queue (the default) or a topic.
 */
public class SolaceProducerProperties {

  private String destinationType = "queue";

  /**
   * Read by the connectors' configuration checks; this stand-in sends each message on its own.
   */
  private boolean transacted = false;

  public String getDestinationType() {
    return destinationType;
  }

  public void setDestinationType(String destinationType) {
    this.destinationType = destinationType;
  }

  public boolean isTransacted() {
    return transacted;
  }

  public void setTransacted(boolean transacted) {
    this.transacted = transacted;
  }
}
