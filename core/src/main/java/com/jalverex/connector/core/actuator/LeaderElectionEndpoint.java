package com.jalverex.connector.core.actuator;

import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;

/**
 * /actuator/leaderelection: the connector runs standalone (no leader election), so this instance
 * always leads its workflows.
 */
@Endpoint(id = "leaderelection")
public class LeaderElectionEndpoint {

  @ReadOperation
  public Map<String, Object> leaderElection() {
    // A fixed answer: no configuration or cluster state is read, so it never changes at run time.
    return Map.of("mode", "standalone", "state", "leader");
  }
}
