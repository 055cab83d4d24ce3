/*
 * Sends one message through each direction of the connector. A JCSMP session publishes to or
 * receives from the broker queues, while the application's own autowired ConnectionFactory writes
 * or reads the AQ queues. Each test checks that the payload arrives, that correlation id and
 * message type cross between JCSMP and JMS headers, and that user properties carry over without
 * header names leaking into them.
 */
package com.jalverex.connector.oracleaq;

import com.jalverex.connector.test.AbstractBasicIT;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.DeliveryMode;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.TextMessage;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Session;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The basic checks and both workflows on the in-JVM broker and the database stand-in: workflow 0
 * from input-0-QUEUE to the AQ queue OUTPUT_0_AQ, workflow 1 from INPUT_1_AQ to output-1-QUEUE.
 */
@ExtendWith(OracleAqBasicITExtension.class)
class OracleAqBasicIT extends AbstractBasicIT {

  @Autowired
  private ConnectionFactory connectionFactory;

  @Override
  protected String getVendorBinderName() {
    // The same name that the binding schemas fix for the binder property.
    return "jms";
  }

  @Test
  void brokerQueueToAqQueue() throws Exception {
    JCSMPSession broker = brokerSession();
    TextMessage message = JCSMPFactory.onlyInstance().createMessage(TextMessage.class);
    message.setText("hello");
    message.setDeliveryMode(DeliveryMode.PERSISTENT);
    message.setCorrelationId("c-1");
    message.setApplicationMessageType("greeting");
    SDTMap userProperties = JCSMPFactory.onlyInstance().createMap();
    userProperties.putString("color", "red");
    message.setProperties(userProperties);
    broker.getMessageProducer(null).send(message, JCSMPFactory.onlyInstance().createQueue("input-0-QUEUE"));

    try (Connection connection = connectionFactory.createConnection()) {
      // Non-transacted with auto-acknowledge, so the message is acknowledged when it is received.
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      connection.start();
      // receive returns null after 20 seconds with nothing to read, and the cast passes that null
      // on. A missing message therefore shows up as a NullPointerException on the next line rather
      // than as an assertion failure.
      var received = (jakarta.jms.TextMessage) session.createConsumer(session.createQueue("OUTPUT_0_AQ"))
          .receive(20_000);
      assertThat(received.getText()).isEqualTo("hello");
      assertThat(received.getJMSCorrelationID()).isEqualTo("c-1");
      assertThat(received.getJMSType()).isEqualTo("greeting");
      assertThat(received.getStringProperty("color")).isEqualTo("red");
      // The broker headers are mapped or dropped, not sent as JMS properties.
      assertThat(received.propertyExists("solace_correlationId")).isFalse();
    }
    broker.closeSession();
  }

  @Test
  void aqQueueToBrokerQueue() throws Exception {
    JCSMPSession broker = brokerSession();
    ConsumerFlowProperties flowProperties = new ConsumerFlowProperties();
    flowProperties.setEndpoint(JCSMPFactory.onlyInstance().createQueue("output-1-QUEUE"));
    // The null handler makes this a flow read by the blocking receive call below rather than by a
    // listener.
    var flow = broker.createFlow(null, flowProperties);
    flow.start();

    try (Connection connection = connectionFactory.createConnection()) {
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      jakarta.jms.TextMessage message = session.createTextMessage("world");
      message.setJMSCorrelationID("c-2");
      message.setJMSType("reply");
      // On the broker side this is compared with the Integer 3, so both the type and the value
      // must survive the mapping.
      message.setIntProperty("size", 3);
      session.createProducer(session.createQueue("INPUT_1_AQ")).send(message);
    }

    // As above, a timeout yields null, and the cast makes the failure an exception rather than an
    // assertion.
    BytesXMLMessage received = flow.receive(20_000);
    assertThat(((TextMessage) received).getText()).isEqualTo("world");
    assertThat(received.getCorrelationId()).isEqualTo("c-2");
    assertThat(received.getApplicationMessageType()).isEqualTo("reply");
    assertThat(received.getProperties().get("size")).isEqualTo(3);
    // The JMS headers are mapped or dropped, not sent as user properties.
    assertThat(received.getProperties().containsKey("jms_type")).isFalse();
    flow.close();
    broker.closeSession();
  }

  private static JCSMPSession brokerSession() throws Exception {
    JCSMPProperties properties = new JCSMPProperties();
    // The host is taken from the solace.java.host system property, which has to be set for the
    // test run.
    properties.setProperty("host", System.getProperty("solace.java.host"));
    properties.setProperty(JCSMPProperties.USERNAME, "default");
    properties.setProperty(JCSMPProperties.PASSWORD, "default");
    JCSMPSession session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
    // The session is connected before it is returned, so callers can publish or create flows at
    // once. Each test closes it at its end.
    session.connect();
    return session;
  }
}
