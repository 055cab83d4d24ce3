/*
 * Exercises the JMS provider's queue behaviour over a stub Oracle data source, through the
 * standard JMS API. connect() and createQueue() are static so the topic tests can reuse them.
 * Before each test, a fresh auto-acknowledge session is opened on a started connection, and the
 * connection is closed afterwards. Every createQueue call builds a new queue table and queue under
 * a counter-based name, so tests never share a queue. roundTrip sends a message with a fixed set
 * of properties and headers and asserts each on receipt, leaving body checks to the caller.
 */
package oracle.jakarta.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;

import com.jalverex.stubs.oracledb.StubOracleDataSource;

import oracle.jakarta.AQ.AQOracleSession;
import oracle.jakarta.AQ.AQQueue;
import oracle.jakarta.AQ.AQQueueProperty;
import oracle.jakarta.AQ.AQQueueTable;
import oracle.jakarta.AQ.AQQueueTableProperty;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Queue jobs of the provider, through the JMS API, on the database stand-in (stubs/oracle-db). */
class AQjmsQueueTest
{
  /**
   * Static, so every createQueue call, the topic tests' calls included, draws from the same
   * sequence for as long as the class is loaded.
   */
  private static int count;
  private Connection conn;
  private Session session;

  /** A connection from a factory plugged to the stand-in by its DataSource setting. */
  static Connection connect() throws Exception
  {
    // Connections come from the data source set on the factory rather than from a URL given to the
    // factory itself.
    AQjmsConnectionFactory factory = new AQjmsConnectionFactory();
    factory.setDatasource(new StubOracleDataSource("jdbc:oracle:thin:@//127.0.0.1:1521/jmstest",
                                                   "scott", "tiger"));
    return factory.createConnection();
  }

  /** Creates and starts a queue (table) of a payload type through the AQ administration API. */
  static String createQueue(Session s, String payloadType, boolean multi) throws Exception
  {
    // The cast to AQjmsSession reaches the JDBC connection behind the JMS session, so s must be a
    // session made by this provider.
    AQOracleSession aq = new AQOracleSession(((AQjmsSession) s).getDBConnection());
    AQQueueTableProperty tp = new AQQueueTableProperty(payloadType);
    tp.setMultiConsumer(multi);
    // The pre-increment starts at 1: the first call makes queue Q1 in table TQ1, the next Q2 in
    // TQ2.
    String name = "Q" + (++count);
    AQQueueTable table = aq.createQueueTable("SCOTT", "T" + name, tp);
    AQQueue queue = aq.createQueue(table, name, new AQQueueProperty());
    // The queue is started before its name is returned, because callers send and receive on it
    // straight away.
    queue.start(true, true);
    return name;
  }

  @BeforeEach
  void open() throws Exception
  {
    conn = connect();
    session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // Under JMS, no message is delivered to consumers until the connection is started; without
    // this, receive calls would return null.
    conn.start();
  }

  @AfterEach
  void close() throws Exception
  {
    // Closing the connection also closes its sessions, producers and consumers, including any
    // opened inside a test.
    conn.close();
  }

  private Queue queue(String payloadType) throws Exception
  {
    // Each call makes a new single-consumer queue of the given payload type, so messages from one
    // check never reach another.
    return session.createQueue(createQueue(session, payloadType, false));
  }

  /**
   * The queue must hold no other message, since the fresh consumer takes the first one available
   * within 3 s; the received message is returned so the caller can read its body.
   */
  private Message roundTrip(Queue queue, Message sent) throws Exception
  {
    sent.setStringProperty("color", "red");
    sent.setIntProperty("n", 7);
    sent.setJMSCorrelationID("c-1");
    sent.setJMSType("t1");
    sent.setJMSReplyTo(queue);
    // The arguments are delivery mode, priority 3 and time-to-live 0, which under JMS means the
    // message never expires.
    session.createProducer(queue).send(sent, DeliveryMode.PERSISTENT, 3, 0);
    Message got = session.createConsumer(queue).receive(3000);
    // send sets the provider-assigned JMSMessageID on the sent object, so this checks that the
    // dequeued message keeps that same id.
    assertEquals(sent.getJMSMessageID(), got.getJMSMessageID());
    assertEquals("red", got.getStringProperty("color"));
    assertEquals(7, got.getIntProperty("n"));
    assertEquals("c-1", got.getJMSCorrelationID());
    assertEquals("t1", got.getJMSType());
    // Reply-to destinations are compared by queue name, not by object identity.
    assertEquals(queue.getQueueName(), ((Queue) got.getJMSReplyTo()).getQueueName());
    assertEquals(3, got.getJMSPriority());
    return got;
  }

  @Test
  void eachMessageTypeKeepsBodyPropertiesAndHeaders() throws Exception
  {
    // Each message type gets its own queue whose payload type matches it; the text type's queue is
    // used for TextMessage.
    TextMessage text = (TextMessage) roundTrip(queue("SYS.AQ$_JMS_TEXT_MESSAGE"),
                                               session.createTextMessage("hello"));
    assertEquals("hello", text.getText());

    BytesMessage bytes = session.createBytesMessage();
    bytes.writeInt(42);
    bytes.writeUTF("b");
    // writeObject with a Character writes a char, so it is read back with readChar; reads must
    // follow the write order.
    bytes.writeObject('c');
    bytes = (BytesMessage) roundTrip(queue("SYS.AQ$_JMS_BYTES_MESSAGE"), bytes);
    assertEquals(42, bytes.readInt());
    assertEquals("b", bytes.readUTF());
    assertEquals('c', bytes.readChar());

    MapMessage map = session.createMapMessage();
    map.setString("k", "v");
    map.setLong("l", 5L);
    map = (MapMessage) roundTrip(queue("SYS.AQ$_JMS_MAP_MESSAGE"), map);
    assertEquals("v", map.getString("k"));
    assertEquals(5L, map.getLong("l"));

    StreamMessage stream = session.createStreamMessage();
    stream.writeString("s");
    stream.writeDouble(1.5);
    stream = (StreamMessage) roundTrip(queue("SYS.AQ$_JMS_STREAM_MESSAGE"), stream);
    assertEquals("s", stream.readString());
    assertEquals(1.5, stream.readDouble());

    ObjectMessage object = (ObjectMessage) roundTrip(queue("SYS.AQ$_JMS_OBJECT_MESSAGE"),
      session.createObjectMessage(new java.util.ArrayList<>(java.util.List.of("o"))));
    // The received object is a deserialized ArrayList, which equals List.of("o") under List
    // equality.
    assertEquals(java.util.List.of("o"), object.getObject());

    // a JSON message carries no user properties: its body is the payload
    Queue json = queue("JSON");
    // The JSON payload is built with the provider's AQjmsJsonMessage and read back as the same
    // string through getJsonString.
    session.createProducer(json).send(new AQjmsJsonMessage((AQjmsSession) session, "{\"a\":1}"));
    assertEquals("{\"a\":1}", ((JsonMessage) session.createConsumer(json).receive(3000)).getJsonString());
  }

  @Test
  void receiveTimesOutAndReceiveNoWaitReturnsNothingOnAnEmptyQueue() throws Exception
  {
    MessageConsumer consumer = session.createConsumer(queue("SYS.AQ$_JMS_TEXT_MESSAGE"));
    // receiveNoWait returns null at once on an empty queue, whereas receive(1000) first waits
    // about its timeout; the 900 ms bound leaves slack for clock granularity.
    assertNull(consumer.receiveNoWait());
    long start = System.currentTimeMillis();
    assertNull(consumer.receive(1000));
    assertTrue(System.currentTimeMillis() - start >= 900);
  }

  @Test
  void selectorsPickByMessageIdCorrelationIdAndUserProperty() throws Exception
  {
    Queue queue = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    MessageProducer producer = session.createProducer(queue);
    TextMessage[] sent = new TextMessage[3];
    for (int i = 0; i < sent.length; i++)
    {
      sent[i] = session.createTextMessage("m" + i);
      sent[i].setJMSCorrelationID("corr" + i);
      // The three messages are m0 (corr0, red), m1 (corr1, red) and m2 (corr2, blue).
      sent[i].setStringProperty("color", i == 2 ? "blue" : "red");
      producer.send(sent[i]);
    }
    // a browser by message id reports its one message however often it is asked first
    Enumeration<?> browsed = session.createBrowser(queue, "JMSMessageID = '" + sent[1].getJMSMessageID() + "'")
      .getEnumeration();
    // Asking hasMoreElements twice must not use up the element: nextElement still yields m1, and
    // only then is the enumeration empty.
    assertTrue(browsed.hasMoreElements());
    assertTrue(browsed.hasMoreElements());
    assertEquals("m1", ((TextMessage) browsed.nextElement()).getText());
    assertFalse(browsed.hasMoreElements());
    // Browsing leaves m1 on the queue, so a consumer with the same selector still gets it; each
    // receive removes what it takes.
    assertEquals("m1", receive(queue, "JMSMessageID = '" + sent[1].getJMSMessageID() + "'"));
    assertEquals("m0", receive(queue, "JMSCorrelationID = 'corr0'"));
    // m2 is the only blue message, so once it is taken the blue selector finds nothing and
    // receiveNoWait returns null.
    assertEquals("m2", receive(queue, "color = 'blue'"));
    assertNull(session.createConsumer(queue, "color = 'blue'").receiveNoWait());
  }

  /**
   * Opens a consumer with the selector, takes one message within 2 s and closes the consumer; if
   * nothing matches, the cast of a null result fails the test.
   */
  private String receive(Queue queue, String selector) throws Exception
  {
    MessageConsumer consumer = session.createConsumer(queue, selector);
    String text = ((TextMessage) consumer.receive(2000)).getText();
    consumer.close();
    return text;
  }

  @Test
  void transactedSessionSendsOnCommitAndRollbackReturnsTheMessage() throws Exception
  {
    Queue queue = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    // Sends on a transacted session stay invisible until commit, so the non-transacted consumer
    // finds nothing before tx.commit().
    Session tx = conn.createSession(true, Session.SESSION_TRANSACTED);
    tx.createProducer(queue).send(tx.createTextMessage("t"));
    MessageConsumer other = session.createConsumer(queue);
    assertNull(other.receiveNoWait());
    tx.commit();
    // Closing this consumer leaves the transacted consumer below as the only one on the queue.
    other.close();

    MessageConsumer consumer = tx.createConsumer(queue);
    assertEquals("t", ((TextMessage) consumer.receive(2000)).getText());
    // Rollback returns the received message to the queue, and the next receive gets it again
    // marked redelivered; the second commit acknowledges it, leaving the queue empty.
    tx.rollback();
    Message again = consumer.receive(2000);
    assertEquals("t", ((TextMessage) again).getText());
    assertTrue(again.getJMSRedelivered());
    tx.commit();
    assertNull(consumer.receiveNoWait());
  }

  @Test
  void messageListenerReceivesWhatIsSent() throws Exception
  {
    Queue queue = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    BlockingQueue<String> got = new LinkedBlockingQueue<>();
    // The listener runs on the provider's delivery thread and hands the text to a blocking queue
    // that the test thread waits on; an exception's text goes in instead, so the assertion fails
    // with that text rather than a timeout.
    session.createConsumer(queue).setMessageListener(m -> {
      try
      {
        got.add(((TextMessage) m).getText());
      }
      catch (JMSException e)
      {
        got.add(e.toString());
      }
    });
    // A separate session sends, because under JMS a session with a message listener belongs to its
    // delivery thread and must not be used for synchronous calls from the test thread.
    Session sender = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    sender.createProducer(queue).send(sender.createTextMessage("l"));
    // poll waits up to 10 s and returns null if nothing arrived, which fails the assertion.
    assertEquals("l", got.poll(10, TimeUnit.SECONDS));
  }
}
