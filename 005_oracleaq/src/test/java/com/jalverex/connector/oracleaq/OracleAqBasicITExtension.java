/*
 * Extends the base test extension so that, before all tests, a new database holds two started
 * text-message AQ queues, OUTPUT_0_AQ and INPUT_1_AQ, and four datasource system properties point
 * the app at it. After all tests, the same four properties are cleared. newDatabase reaches the
 * database through the AQ JMS connection factory on a StubOracleDataSource. It unwraps the JMS
 * session to its database connection and creates one queue table and one queue per name. Each call
 * uses a random URL, so runs never share queues.
 */
package com.jalverex.connector.oracleaq;

import com.jalverex.connector.test.extensions.AbstractBasicITExtension;
import com.jalverex.stubs.oracledb.StubOracleDataSource;
import com.jalverex.stubs.oracledb.StubOracleDriver;

import jakarta.jms.Connection;
import jakarta.jms.Session;

import java.util.UUID;

import oracle.jakarta.AQ.AQOracleSession;
import oracle.jakarta.AQ.AQQueueProperty;
import oracle.jakarta.AQ.AQQueueTable;
import oracle.jakarta.AQ.AQQueueTableProperty;
import oracle.jakarta.jms.AQjmsConnectionFactory;
import oracle.jakarta.jms.AQjmsSession;

import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The broker settings of the base extension, plus a fresh in-memory database of stubs/oracle-db,
 * holding the connector's AQ queues, which the app is pointed at by its datasource settings (URL
 * and driver).
 */
public class OracleAqBasicITExtension extends AbstractBasicITExtension {

  /**
   * Used as user name, password and, upper-cased, queue table schema; the configuration test
   * reuses it for its own datasource arguments.
   */
  static final String USER = "aquser";

  @Override
  protected String getVendorBinderName() {
    return "jms";
  }

  @Override
  public void beforeAll(ExtensionContext context) {
    // The base extension's settings come first, then the database is created and its URL, driver
    // and credentials are published as system properties.
    super.beforeAll(context);
    String url = newDatabase("OUTPUT_0_AQ", "INPUT_1_AQ");
    System.setProperty("spring.datasource.url", url);
    System.setProperty("spring.datasource.driver-class-name", StubOracleDriver.class.getName());
    System.setProperty("spring.datasource.username", USER);
    System.setProperty("spring.datasource.password", USER);
  }

  @Override
  public void afterAll(ExtensionContext context) {
    // Clears exactly the four properties set in beforeAll, so a later test class cannot start
    // against this class's database.
    super.afterAll(context);
    System.clearProperty("spring.datasource.url");
    System.clearProperty("spring.datasource.driver-class-name");
    System.clearProperty("spring.datasource.username");
    System.clearProperty("spring.datasource.password");
  }

  /**
   * A new database of the stand-in with the given started text message queues; returns its URL.
   */
  private static String newDatabase(String... queues) {
    // The random UUID makes each database distinct; this URL is both given to the data source and
    // returned, so the app reaches the queues created here.
    String url = "jdbc:stub-oracle:aq-" + UUID.randomUUID();
    AQjmsConnectionFactory factory = new AQjmsConnectionFactory();
    try {
      factory.setDatasource(new StubOracleDataSource(url, USER, USER));
      try (Connection connection = factory.createConnection()) {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The AQ administration API works on the database connection behind the JMS session, hence
        // the cast to AQjmsSession.
        AQOracleSession aq = new AQOracleSession(((AQjmsSession) session).getDBConnection());
        for (String queue : queues) {
          // Each queue gets its own table of JMS text messages, named T_ plus the queue name in
          // the AQUSER schema, e.g. T_OUTPUT_0_AQ.
          AQQueueTable table = aq.createQueueTable(USER.toUpperCase(), "T_" + queue,
              new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE"));
          // start(true, true) enables both enqueue and dequeue, so the connector can write to and
          // read from the queue.
          aq.createQueue(table, queue, new AQQueueProperty()).start(true, true);
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("Could not create the AQ queues", e);
    }
    return url;
  }
}
