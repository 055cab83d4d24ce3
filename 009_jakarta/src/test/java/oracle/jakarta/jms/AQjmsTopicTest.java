/*
 * Covers durable and shared topic subscriptions, queue start and stop, error reporting and the JMS
 * 2.0 JMSContext API, reusing the connect and createQueue helpers from AQjmsQueueTest. Before each
 * test, a connection with client id client1 is opened along with a started auto-acknowledge
 * session, and the connection is closed afterwards. Topics are multi-consumer queues created anew
 * in each test, so subscriptions named sub1 or shared1 start fresh on every topic.
 */
package oracle.jakarta.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jakarta.jms.Connection;
import jakarta.jms.IllegalStateException;
import jakarta.jms.IllegalStateRuntimeException;
import jakarta.jms.JMSContext;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicSubscriber;

import com.jalverex.stubs.oracledb.StubOracleDataSource;

import oracle.jakarta.AQ.AQOracleSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Topic, administration, error and JMS 2.0 jobs of the provider on the database stand-in. */
class AQjmsTopicTest
{
  private Connection conn;
  private Session session;

  @BeforeEach
  void open() throws Exception
  {
    conn = AQjmsQueueTest.connect();
    // A client id must be set before the connection is otherwise used, and durable subscriptions
    // are identified by it together with their name.
    conn.setClientID("client1");
    session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    conn.start();
  }

  @AfterEach
  void close() throws Exception
  {
    conn.close();
  }

  @Test
  void durableSubscriberReceivesWhatIsPublishedUntilUnsubscribed() throws Exception
  {
    // multi=true makes a multi-consumer queue table, which is what a topic is built on here.
    Topic topic = session.createTopic(AQjmsQueueTest.createQueue(session, "SYS.AQ$_JMS_TEXT_MESSAGE", true));
    TopicSubscriber sub = session.createDurableSubscriber(topic, "sub1");
    MessageProducer publisher = session.createProducer(topic);
    publisher.send(session.createTextMessage("news"));
    assertEquals("news", ((TextMessage) sub.receive(2000)).getText());

    // Closing a durable subscriber keeps the subscription, so "kept", published while it is
    // closed, is delivered once sub1 is opened again.
    sub.close();
    publisher.send(session.createTextMessage("kept"));
    sub = session.createDurableSubscriber(topic, "sub1");
    assertEquals("kept", ((TextMessage) sub.receive(2000)).getText());
    sub.close();
    // Under JMS, unsubscribe is only allowed with no active subscriber, so the subscriber is
    // closed first.
    session.unsubscribe("sub1");
    // nothing published while unsubscribed is kept for the name
    publisher.send(session.createTextMessage("lost"));
    // Opening sub1 again starts a new subscription, so "lost" is not delivered to it.
    assertNull(session.createDurableSubscriber(topic, "sub1").receiveNoWait());
  }

  @Test
  void quotedMixedCaseDurableNameIsReleasedOnCloseInCompliantMode() throws Exception
  {
    ((AQjmsConnection) conn).setCompliant(true);
    Topic topic = session.createTopic(AQjmsQueueTest.createQueue(session, "SYS.AQ$_JMS_TEXT_MESSAGE", true));
    // With compliant mode set on the connection, closing the first subscriber must free the quoted
    // name for reuse; unsubscribe then fails while again is open and succeeds once it is closed.
    session.createDurableSubscriber(topic, "\"MixedSub\"").close();
    TopicSubscriber again = session.createDurableSubscriber(topic, "\"MixedSub\"");
    assertThrows(JMSException.class, () -> session.unsubscribe("\"MixedSub\""));
    again.close();
    session.unsubscribe("\"MixedSub\"");
  }

  @Test
  void sharedConsumerSubscriptionEndsWithItsLastConsumer() throws Exception
  {
    Topic topic = session.createTopic(AQjmsQueueTest.createQueue(session, "SYS.AQ$_JMS_TEXT_MESSAGE", true));
    MessageConsumer first = session.createSharedConsumer(topic, "shared1");
    // The second consumer, on another session of the same connection, joins the same shared
    // subscription, so closing the first leaves it alive and it still receives "kept".
    MessageConsumer second = conn.createSession(false, Session.AUTO_ACKNOWLEDGE).createSharedConsumer(topic, "shared1");
    MessageProducer publisher = session.createProducer(topic);
    first.close();
    publisher.send(session.createTextMessage("kept"));
    assertEquals("kept", ((TextMessage) second.receive(2000)).getText());
    second.close();
    // nothing published while no consumer is open is kept for the name
    publisher.send(session.createTextMessage("lost"));
    // Closing the last consumer ends the non-durable shared subscription, so a new consumer under
    // the same name has nothing waiting.
    assertNull(session.createSharedConsumer(topic, "shared1").receiveNoWait());
  }

  @Test
  void queueAdministrationStartsAndStopsAQueue() throws Exception
  {
    Queue queue = session.createQueue(AQjmsQueueTest.createQueue(session, "SYS.AQ$_JMS_TEXT_MESSAGE", false));
    // The provider's Queue is also an AQjmsDestination, whose stop and start calls take the
    // session; while the queue is stopped, a send fails with JMSException, and after start the
    // same producer succeeds.
    AQjmsDestination dest = (AQjmsDestination) queue;
    dest.stop(session, true, true, false);
    MessageProducer producer = session.createProducer(queue);
    assertThrows(JMSException.class, () -> producer.send(session.createTextMessage("x")));
    dest.start(session, true, true);
    producer.send(session.createTextMessage("x"));
    assertEquals("x", ((TextMessage) session.createConsumer(queue).receive(2000)).getText());
    // createQueue looks the name up, so a queue that was never created raises JMSException.
    assertThrows(JMSException.class, () -> session.createQueue("NO_SUCH_QUEUE"));
  }

  @Test
  void exceptionListenerHearsAFailedListenerAndAClosedSessionFails() throws Exception
  {
    BlockingQueue<JMSException> errors = new LinkedBlockingQueue<>();
    // The exception listener collects errors that occur on background threads, which the test then
    // waits for.
    conn.setExceptionListener(errors::add);
    String name = AQjmsQueueTest.createQueue(session, "SYS.AQ$_JMS_TEXT_MESSAGE", false);
    Queue queue = session.createQueue(name);
    // The empty listener only keeps a dequeue running in the background, so that stopping dequeue
    // makes that dequeue fail.
    session.createConsumer(queue).setMessageListener(m -> { });
    // the listener's dequeue fails once the queue is stopped for dequeue
    new AQOracleSession(((AQjmsSession) session).getDBConnection()).getQueue("SCOTT", name).stopDequeue(false);
    // Waits up to 20 s for the failure to reach the exception listener.
    assertNotNull(errors.poll(20, TimeUnit.SECONDS));

    Session closed = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    closed.close();
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> closed.createTextMessage("x"));
    // A call on a closed session throws IllegalStateException carrying the provider's message for
    // error code 131.
    assertEquals(AQjmsError.getMessage(131), e.getMessage());
  }

  @Test
  void jmsContextSendsAndReceivesBodies() throws Exception
  {
    String name = AQjmsQueueTest.createQueue(session, "SYS.AQ$_JMS_TEXT_MESSAGE", false);
    // A second factory on the same data source builds the JMSContext, independent of the test's
    // own connection.
    AQjmsConnectionFactory factory = new AQjmsConnectionFactory();
    factory.setDatasource(new StubOracleDataSource("jdbc:oracle:thin:@//127.0.0.1:1521/jmstest",
                                                   "scott", "tiger"));
    try (JMSContext context = factory.createContext())
    {
      Queue queue = context.createQueue(name);
      // setProperty returns the JMSProducer, so the calls chain; sending a String body creates a
      // text message carrying property p.
      context.createProducer().setProperty("p", "v").send(queue, "body");
      assertEquals("body", context.createConsumer(queue).receiveBody(String.class, 2000));
      // The first consumer took the only message, so a new consumer gets null at once.
      assertNull(context.createConsumer(queue).receiveBodyNoWait(String.class));

      // a closed context closes its own connection while another context stays open
      JMSContext other = factory.createContext();
      other.close();
      // After close, other rejects calls with IllegalStateRuntimeException, while context keeps
      // working until the try block closes it.
      assertThrows(IllegalStateRuntimeException.class, other::getClientID);
    }
  }
}
