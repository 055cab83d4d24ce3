/*
 * Checks how the component's consumers and shared registries behave across host lifecycle events.
 * A cluster-aware consumer stops taking messages once another node holds its lock, and a plain
 * consumer resumes after a stop and start. Stopping the activator empties its static maps and
 * connection pool and closes what they held. Endpoint parsing of developer properties logs at
 * ERROR level. Each test runs on the per-test Camel context from SapIsTestSupport and reads
 * deliveries from its received queue.
 */
package com.jalverex.connector.sapis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.connection.cache.CachedConnectionPoolManager;
import com.jalverex.connector.sapis.inbound.JCSMPConsumerContainer;
import com.sap.it.api.ITApiFactory;
import com.sap.it.api.clusterlock.InMemoryLockManager;
import com.sap.it.api.clusterlock.LockInfo;
import com.sap.it.api.clusterlock.LockManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class HostLifecycleTest extends SapIsTestSupport {

  @Test
  void clusterAwareConsumerConsumesOnlyWhileItHoldsTheLock() throws Exception {
    // The lock manager is shared through ITApiFactory, so the test can inspect and alter the locks
    // the consumer takes.
    InMemoryLockManager locks = (InMemoryLockManager) ITApiFactory.getService(LockManager.class, null);
    consume("cl", "queueName=cl1&provisionQueue=true&instanceLockEnabled=true");
    String out = uri("cl-out", "deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=cl1&provisionQueue=true");
    template.sendBody(out, "while locked");
    assertEquals("while locked", next().getIn().getBody());
    // Expected lock name: a fixed prefix plus the context name, which the support class sets to
    // "iFlow_" and the test method name.
    String lockName = "SolacePubSubPlus_Solace_" + context.getName();
    Set<String> ids = locks.getAllLocksByVendor("Solace").stream()
        .filter(l -> l.getLockName().equals(lockName)).map(LockInfo::getId).collect(Collectors.toSet());
    // Exactly one lock of that name means the consumer took it when it started.
    assertEquals(1, ids.size());

    // the lock is released and another worker takes it: the next check stops this consumer
    locks.releaseLocks(ids);
    // Succeeds only because the lock was just released, so another node now holds it.
    assertTrue(locks.onNode("worker-2").newRuntimeLock("Solace", "SolacePubSubPlus", lockName, Duration.ofMinutes(1)).tryLock());
    ClusterAwareSolacePubSubPlusConsumer consumer = (ClusterAwareSolacePubSubPlusConsumer) context.getRoute("cl").getConsumer();
    // Runs one lock check on the test thread, so the outcome does not depend on a scheduler's
    // timing.
    consumer.new ClusterLockMonitor().run();
    template.sendBody(out, "after the lock is lost");
    // A one-second poll that returns nothing shows the message was left on the queue.
    assertNull(received.poll(1, TimeUnit.SECONDS));
  }

  @Test
  void consumerConsumesAgainAfterItIsStoppedAndStarted() throws Exception {
    consume("rs", "queueName=rs1&provisionQueue=true");
    SolacePubSubPlusConsumer consumer = (SolacePubSubPlusConsumer) context.getRoute("rs").getConsumer();
    // Stops and restarts the same consumer instance, not the route, so its own restart path is
    // what gets tested.
    consumer.stop();
    consumer.start();
    template.sendBody(uri("rs-out", "deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=rs1"), "after restart");
    assertEquals("after restart", next().getIn().getBody());
  }

  @Test
  void activatorStopReleasesWhatTheConsumersHold() throws Exception {
    SolaceComponentActivator activator = new SolaceComponentActivator();
    // Started with a null context, as a test outside a bundle host.
    activator.start(null);
    consume("act", "queueName=act1&provisionQueue=true");
    template.sendBody(uri("act-out", "deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=act1"), "x");
    assertFalse(SolaceComponentActivator.CONSUMER_CONTAINER_MAP.isEmpty());
    // Copied before stop() because stop() clears the maps and these objects must still be checked
    // afterwards.
    List<SolaceConnection> connections = new ArrayList<>(SolaceComponentActivator.CONNECTION_MAP.values());
    List<JCSMPConsumerContainer> containers = new ArrayList<>(SolaceComponentActivator.CONSUMER_CONTAINER_MAP.values());
    activator.stop(null);
    assertTrue(SolaceComponentActivator.CONNECTION_MAP.isEmpty());
    assertTrue(SolaceComponentActivator.CONSUMER_CONTAINER_MAP.isEmpty());
    // A closed connection drops its session, and a stopped container reports isStopped.
    connections.forEach(c -> assertNull(c.getSession()));
    containers.forEach(c -> assertTrue(c.isStopped()));
    assertEquals(0, CachedConnectionPoolManager.getInstance().getCacheSize());
  }

  @Test
  void devPropertiesRedirectLogLinesToError() {
    // Collects the endpoint logger's events in memory so the test can assert on their level and
    // text.
    ListAppender<ILoggingEvent> appender = new ListAppender<>();
    appender.start();
    Logger logger = (Logger) LoggerFactory.getLogger(SolacePubSubPlusEndpoint.class);
    logger.addAppender(appender);
    try {
      // Creating the endpoint is enough to parse the table parameter XML that listRows builds.
      context.getEndpoint(uri("dev", "topicSubscriptions=" + listRows("dev/>")));
      assertTrue(appender.list.stream().anyMatch(e -> e.getLevel() == Level.ERROR
          && e.getFormattedMessage().startsWith("[REDIRECT:DEBUG] Parsing the TableMetadata XML")), appender.list.toString());
    } finally {
      // Detached in finally so that later tests do not keep writing into this appender.
      logger.detachAppender(appender);
    }
  }
}
