/*
 * Runs the whole SNS connector application against a broker reached by host name, the local SNS
 * and SQS service that Fauxqs provides, and an StsStubServer. The SNS topic's output is read back
 * through an SQS queue subscribed to it, and the static SQS client, queue URL and Fauxqs instance
 * are set up once before all tests. Each test starts its own context with startConnector, which
 * sets the solace.java.host system property first. The first test then sends broker messages with
 * publish and collects what reaches SQS with receive. The teardown clears that property and closes
 * the shared clients.
 */
package com.jalverex.connector.awssns;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.awssns.capabilities.SnsProducerBindingCapabilitiesFactory;
import com.jalverex.connector.core.io.provider.PayloadDataType;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities.ProducerAckMode;
import com.jalverex.stubs.awssts.StsStubServer;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.MapMessage;
import com.solacesystems.jcsmp.PublishAckHandler;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.TextMessage;
import com.solacesystems.jcsmp.XMLMessageProducer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.context.ConfigurableApplicationContext;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sns.SnsClient;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.Message;
import software.amazon.awssdk.services.sqs.model.MessageAttributeValue;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

/**
 * Starts the connector through SNSConnector's configuration on the stand-ins: the in-JVM broker,
 * fauxqs for SNS (read back through an SQS queue subscribed to the topic) and the STS stand-in.
 */
class SnsConnectorIT {

  /**
   * The topic the queue is subscribed to, so the first test only passes if the connector publishes
   * here; the start-failure test also names it as an SNS input destination.
   */
  private static final String TOPIC = "output-0-sns";

  /**
   * Shared by all tests: created in subscribeQueueToTopic and closed in stopEmulator; queueUrl is
   * the queue that receive polls.
   */
  private static Fauxqs fauxqs;
  private static SqsClient sqs;
  private static String queueUrl;

  @BeforeAll
  static void subscribeQueueToTopic() {
    // Its endpoint serves both SQS and SNS here and is also handed to the connector as
    // spring.cloud.aws.sns.endpoint, so all three clients talk to the same service.
    fauxqs = new Fauxqs();
    URI endpoint = URI.create(fauxqs.endpoint());
    StaticCredentialsProvider credentials = StaticCredentialsProvider.create(AwsBasicCredentials.create("local", "local"));
    sqs = SqsClient.builder().endpointOverride(endpoint).region(Region.US_EAST_1).credentialsProvider(credentials).build();
    queueUrl = sqs.createQueue(request -> request.queueName("sns-sink")).queueUrl();
    // The SNS "sqs" protocol subscribes by queue ARN, not by queue URL, hence this extra lookup.
    String queueArn = sqs.getQueueAttributes(request -> request.queueUrl(queueUrl)
        .attributeNames(QueueAttributeName.QUEUE_ARN)).attributes().get(QueueAttributeName.QUEUE_ARN);
    // The SNS client is only needed to create the topic and subscription; those stay in the
    // service after it is closed.
    try (SnsClient sns = SnsClient.builder().endpointOverride(endpoint).region(Region.US_EAST_1).credentialsProvider(credentials).build()) {
      String topicArn = sns.createTopic(request -> request.name(TOPIC)).topicArn();
      // With raw delivery the SQS body is the published text and the SNS message attributes arrive
      // as SQS message attributes; without it the body would be an SNS JSON envelope and the
      // lookups by body and by attribute below would fail.
      sns.subscribe(request -> request.topicArn(topicArn).protocol("sqs").endpoint(queueArn)
          .attributes(Map.of("RawMessageDelivery", "true")));
    }
  }

  @AfterAll
  static void stopEmulator() {
    // startConnector leaves this property set, so it is cleared here to keep it from reaching
    // later test classes in the same JVM.
    System.clearProperty("solace.java.host");
    sqs.close();
    fauxqs.close();
  }

  @Test
  void brokerMessagesReachTheTopicWithMappedHeaders() throws Exception {
    // A fresh host name per test, passed both to the connector and to publish so both reach the
    // same broker.
    String host = "in-jvm-broker-" + UUID.randomUUID();
    try (ConfigurableApplicationContext connector = startConnector(host)) {
      ProducerProperties producerProperties = new ProducerProperties();
      producerProperties.populateBindingName("output-0");
      // Capabilities of the output-0 binding: acknowledgment must be synchronous, and narrowing
      // the BINARY payload type must give null.
      ProducerBindingCapabilities capabilities = connector.getBean(SnsProducerBindingCapabilitiesFactory.class).create(producerProperties);
      assertEquals(ProducerAckMode.SYNC, capabilities.getAcknowledgmentMode());
      assertNull(capabilities.payloadDataTypePolicy().narrow(PayloadDataType.BINARY));

      JCSMPFactory factory = JCSMPFactory.onlyInstance();
      TextMessage toQueue = factory.createMessage(TextMessage.class);
      toQueue.setText("reply to a queue");
      toQueue.setCorrelationId("corr-1");
      toQueue.setReplyTo(factory.createQueue("replies"));
      SDTMap userProperties = factory.createMap();
      userProperties.putString("color", "red");
      // The byte array is expected in the user-properties JSON as Base64, e.g. {1, 2, 3} becomes
      // "AQID", while the empty array below is expected to be left out entirely.
      userProperties.putObject("blob", new byte[] {1, 2, 3});
      userProperties.putObject("empty", new byte[0]);
      toQueue.setProperties(userProperties);
      TextMessage toTopic = factory.createMessage(TextMessage.class);
      toTopic.setText("reply to a topic");
      toTopic.setReplyTo(factory.createTopic("replies/a"));
      // A map body, expected to reach SNS as the JSON text {"k":"v"}.
      MapMessage map = factory.createMessage(MapMessage.class);
      SDTMap body = factory.createMap();
      body.putString("k", "v");
      map.setMap(body);
      // All three go to the workflow's input queue in one session.
      publish(host, toQueue, toTopic, map);

      // Keyed by body, which is distinct for the three messages; Collectors.toMap throws on a
      // duplicate body, so a message delivered twice fails the test, and a missing one makes the
      // gets below return null.
      Map<String, Message> received = receive(3).stream().collect(Collectors.toMap(Message::body, message -> message));
      Map<String, MessageAttributeValue> attributes = received.get("reply to a queue").messageAttributes();
      assertEquals("corr-1", attributes.get("solace_correlationId").stringValue());
      // A reply-to queue is encoded as "QUEUE:" plus its name, a topic (checked below) as "TOPIC:"
      // plus its name.
      assertEquals("QUEUE:replies", attributes.get("solace_replyTo").stringValue());
      // User properties do not become attributes one by one, and the internal headers and the
      // publish acknowledgment callback are not sent at all.
      assertThat(attributes).doesNotContainKeys("id", "timestamp", "color", "blob",
          "solace_connector_scst_publishAcknowledgmentCallback", "acknowledgmentCallback");
      // All user properties travel as one JSON string attribute.
      JsonNode json = new ObjectMapper().readTree(attributes.get("solace_user_properties").stringValue());
      assertEquals("red", json.get("color").asText());
      assertEquals(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}), json.get("blob").asText());
      assertThat(json.has("empty") || json.has("timestamp")).isFalse();
      assertEquals("TOPIC:replies/a", received.get("reply to a topic").messageAttributes().get("solace_replyTo").stringValue());
      assertThat(received).containsKey("{\"k\":\"v\"}");
    }
  }

  @Test
  void consumerBindingOnTheSnsBinderStopsTheStart() {
    // The start itself must throw; close() only runs if the context did start, so a context that
    // starts is not left open when the assertion fails.
    Exception failure = assertThrows(IllegalArgumentException.class, () -> startConnector("in-jvm-broker-" + UUID.randomUUID(),
        "--solace.connector.workflows.1.enabled=true",
        "--spring.cloud.stream.bindings.input-1.binder=sns",
        "--spring.cloud.stream.bindings.input-1.destination=" + TOPIC,
        "--spring.cloud.stream.bindings.output-1.binder=solace",
        "--spring.cloud.stream.bindings.output-1.destination=output-1-QUEUE").close());
    assertThat(failure).hasMessageContaining("does not support consuming from SNS");
  }

  @Test
  void chainedIamRoleAssumptionGivesTheSnsClientTheAssumedRole() throws Exception {
    // Port 0 lets the stub take any free port, read back through getEndpoint.
    try (StsStubServer sts = StsStubServer.start(0)) {
      // These AWS SDK system properties point its STS client at the stub and supply the source
      // credentials that the role is assumed with.
      System.setProperty("aws.endpointUrlSts", sts.getEndpoint());
      System.setProperty("aws.accessKeyId", "source-key");
      System.setProperty("aws.secretAccessKey", "source-secret");
      try (ConfigurableApplicationContext connector = startConnector("in-jvm-broker-" + UUID.randomUUID(),
          "--spring.cloud.aws.credentials.chained-iam-assumption.account-id=123456789012",
          "--spring.cloud.aws.credentials.chained-iam-assumption.session-name=connector-it",
          "--spring.cloud.aws.credentials.chained-iam-assumption.external-id=ext-42")) {
        // The connector must already have called STS during startup, as the first recorded call is
        // read right after the context comes up.
        StsStubServer.AssumeRoleCall call = sts.calls().get(0);
        // The role ARN is built from the account-id setting plus a fixed role name.
        assertEquals("arn:aws:iam::123456789012:role/solace-mi-workload-role", call.roleArn());
        assertEquals("connector-it", call.roleSessionName());
        assertEquals("ext-42", call.externalId());
        // The STS call was signed with the source key from the system properties, which is the
        // first link of the chain.
        assertEquals("source-key", call.callerAccessKeyId());
        // The connector's credentials provider bean must hand out exactly the key that STS issued.
        assertEquals(call.accessKeyId(), connector.getBean(AwsCredentialsProvider.class).resolveCredentials().accessKeyId());
      }
    } finally {
      // Cleared in finally so a failed assertion cannot leave the stub endpoint or source keys set
      // for later tests.
      System.clearProperty("aws.endpointUrlSts");
      System.clearProperty("aws.accessKeyId");
      System.clearProperty("aws.secretAccessKey");
    }
  }

  /**
   * The broker host goes in a system property: the binders' contexts read those before the
   * application's arguments, and a basic test run before may have left one.
   */
  private static ConfigurableApplicationContext startConnector(String brokerHost, String... settings) {
    System.setProperty("solace.java.host", brokerHost);
    // No web server is started, and the connector's SNS client is pointed at the Fauxqs endpoint.
    List<String> args = new ArrayList<>(List.of("--spring.main.web-application-type=none",
        "--spring.cloud.aws.sns.endpoint=" + fauxqs.endpoint()));
    // Test-specific settings go after the defaults, adding bindings or credentials options to
    // them.
    args.addAll(List.of(settings));
    return new SpringApplicationBuilder(SNSConnector.class).run(args.toArray(String[]::new));
  }

  private static void publish(String brokerHost, BytesXMLMessage... messages) throws JCSMPException {
    JCSMPProperties properties = new JCSMPProperties();
    properties.setProperty("host", brokerHost);
    properties.setProperty(JCSMPProperties.USERNAME, "default");
    properties.setProperty(JCSMPProperties.PASSWORD, "default");
    JCSMPSession session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
    try {
      // Acks and nacks are ignored: delivery is checked by reading SQS instead.
      XMLMessageProducer producer = session.getMessageProducer(new PublishAckHandler() {
        @Override
        public void onAck(Object correlationKey) {
        }

        @Override
        public void onNack(Object correlationKey, JCSMPException cause) {
        }
      });
      for (BytesXMLMessage message : messages) {
        // Every message goes to input-0-QUEUE, the input of the workflow under test.
        producer.send(message, JCSMPFactory.onlyInstance().createQueue("input-0-QUEUE"));
      }
    } finally {
      // Closed in finally so a failing send does not leave the session open.
      session.closeSession();
    }
  }

  /**
   * Polls until count messages are in or 20 seconds pass, and returns what it has either way, so
   * the caller's lookups show a shortfall; one call long-polls for up to 1 second and may return
   * up to 10 messages, so more than count can come back.
   */
  private static List<Message> receive(int count) {
    List<Message> received = new ArrayList<>();
    long deadline = System.currentTimeMillis() + 20_000;
    while (received.size() < count && System.currentTimeMillis() < deadline) {
      received.addAll(sqs.receiveMessage(request -> request.queueUrl(queueUrl).maxNumberOfMessages(10)
          .waitTimeSeconds(1).messageAttributeNames("All")).messages());
    }
    return received;
  }
}
