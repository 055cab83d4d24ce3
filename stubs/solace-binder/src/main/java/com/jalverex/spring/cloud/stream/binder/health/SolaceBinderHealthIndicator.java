// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.health;

import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

/**
 * UP while the binder's broker session is (or can be) connected, DOWN with the error otherwise;
 * shown as binders.solace in /actuator/health.
 */
public class SolaceBinderHealthIndicator extends AbstractHealthIndicator {

  private final JCSMPSession session;
  private final String host;

  public SolaceBinderHealthIndicator(JCSMPSession session, String host) {
    this.session = session;
    this.host = host;
  }

  @Override
  protected void doHealthCheck(Health.Builder builder) throws JCSMPException {
    session.connect();
    builder.up().withDetail("host", host);
  }
}
