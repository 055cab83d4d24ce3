// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.provisioning;

import com.solacesystems.jcsmp.Destination;

import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;

/**
 * A provisioned broker destination: the queue or topic a producer sends to, or the queue a
 * consumer receives from.
 */
public record SolaceDestination(Destination destination) implements ProducerDestination,
    ConsumerDestination {

  @Override
  public String getName() {
    return destination.getName();
  }

  @Override
  public String getNameForPartition(int partition) {
    return destination.getName();
  }
}
