package com.jalverex.spring.cloud.stream.binder.jms.health;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

/**
 * UP while the binder's connection factory hands out connections, DOWN with the error otherwise;
 * shown as binders.jms in /actuator/health.
 */
public class JmsBinderHealthIndicator extends AbstractHealthIndicator {

  private final ConnectionFactory connectionFactory;

  public JmsBinderHealthIndicator(ConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }

  @Override
  protected void doHealthCheck(Health.Builder builder) throws Exception {
    // Opening and closing a connection is the whole check. An exception thrown here is reported by
    // the base class as DOWN with that error.
    try (Connection connection = connectionFactory.createConnection()) {
      builder.up();
    }
  }
}
