package oracle.jakarta.jms.example;

import jakarta.jms.Connection;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import com.jalverex.stubs.oracledb.StubOracleDriver;

import oracle.jakarta.AQ.AQOracleSession;
import oracle.jakarta.AQ.AQQueue;
import oracle.jakarta.AQ.AQQueueProperty;
import oracle.jakarta.AQ.AQQueueTable;
import oracle.jakarta.AQ.AQQueueTableProperty;
import oracle.jakarta.jms.AQjmsConnectionFactory;
import oracle.jakarta.jms.AQjmsSession;

/**
 * Example use of the provider: a connection factory from settings (system properties aqjms.url,
 * aqjms.user, aqjms.password, aqjms.queue), a queue table and queue created and started, a text message
 * sent and received. By default the URL names the in-memory database stand-in (stubs/oracle-db), whose
 * driver is registered before the real one so that it serves the jdbc:oracle:thin URL.
 */
public class AQjmsExample
{
  public static void main(String[] args) throws Exception
  {
    // Each setting can be overridden by the system property of the same name.
    String url = System.getProperty("aqjms.url", "jdbc:oracle:thin:@//127.0.0.1:1521/freepdb1");
    String user = System.getProperty("aqjms.user", "scott");
    String queueName = System.getProperty("aqjms.queue", "EXAMPLE_Q");
    // Registered before the factory connects, so this driver serves the jdbc:oracle:thin URL.
    StubOracleDriver.register();

    AQjmsConnectionFactory factory = new AQjmsConnectionFactory();
    factory.setJdbcURL(url);
    factory.setUsername(user);
    factory.setPassword(System.getProperty("aqjms.password", "tiger"));
    Connection conn = factory.createConnection();
    try
    {
      Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      AQOracleSession admin = new AQOracleSession(((AQjmsSession) session).getDBConnection());
      AQQueueTable table = admin.createQueueTable(user, queueName + "_T",
        new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE"));
      AQQueue created = admin.createQueue(table, queueName, new AQQueueProperty());
      created.start(true, true);

      Queue queue = session.createQueue(queueName);
      TextMessage sent = session.createTextMessage("Hello from AQ JMS");
      session.createProducer(queue).send(sent);
      System.out.println("sent " + sent.getJMSMessageID() + " to " + queue);

      // Sending works on a stopped connection; only receiving needs the start.
      conn.start();
      MessageConsumer consumer = session.createConsumer(queue);
      TextMessage got = (TextMessage) consumer.receive(5000);
      System.out.println("received " + got.getJMSMessageID() + ": " + got.getText());
    }
    finally
    {
      // Closing the connection also closes its session and consumer, even when a step above fails.
      conn.close();
    }
  }
}
