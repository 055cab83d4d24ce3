// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.properties;

/**
 * A consumer binding's broker settings: its destination is a queue (the default) or a topic, which
 * is received through a queue subscribed to it (named after the group, temporary without one).
 */
public class SolaceConsumerProperties {

  private String destinationType = "queue";

  public String getDestinationType() {
    return destinationType;
  }

  public void setDestinationType(String destinationType) {
    this.destinationType = destinationType;
  }
}
