/*
 * Maps each destination kind to a JCSMP destination built from a name, and maps a destination back
 * to its kind.
 */
package com.jalverex.connector.sapis.outbound;

import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.Topic;

/**
 * Kinds of destination a message can be published to.
 */
public enum EndpointType {
  TOPIC {
    @Override
    public Destination createDestination(String name) {
      // Only builds the destination object; nothing is provisioned on the broker here.
      return JCSMPFactory.onlyInstance().createTopic(name);
    }
  },
  QUEUE {
    @Override
    public Destination createDestination(String name) {
      return JCSMPFactory.onlyInstance().createQueue(name);
    }
  };

  public abstract Destination createDestination(String name);

  /**
   * Queue is checked before Topic; any other destination type, and null, ends in
   * IllegalArgumentException.
   */
  public static EndpointType fromDestination(Destination destination) {
    if (destination instanceof Queue) {
      return QUEUE;
    } else if (destination instanceof Topic) {
      return TOPIC;
    }
    throw new IllegalArgumentException("Unknown destination type: " + destination);
  }
}
