/*
 * Spring Boot test of the SQS connector against a broker container, the SQS server and queues that
 * SqsITExtension sets up, and an StsStubServer whose endpoint and caller keys go into system
 * properties in the static setup. The connector's SQS credentials come from chained IAM role
 * assumption configured through the test properties. Tests cover broker-to-SQS payload and header
 * mapping, the publish acknowledgment callback, SQS-to-broker header restoration and the
 * credentials provider's validation and refresh. Messages are read with receiveOne, which deletes
 * what it reads, so the queues stay empty between tests. The context is dirtied so it is not
 * reused by other classes.
 */
package com.jalverex.connector.awssqs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.awssqs.configuration.ChainedIamRoleAssumptionCredentialsProvider;
import com.jalverex.connector.awssqs.exception.ChainedIamRoleAssumptionAuthenticationException;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.workflow.Workflow;
import com.jalverex.connector.test.core.junit.extensions.container.Container;
import com.jalverex.connector.test.core.junit.extensions.container.providers.SolaceContainerProvider;
import com.jalverex.stubs.awssts.StsStubServer;
import com.jalverex.stubs.awssts.StsStubServer.AssumeRoleCall;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.DeliveryMode;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.MapMessage;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.TextMessage;
import com.solacesystems.jcsmp.Topic;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.integration.channel.AbstractMessageChannel;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.annotation.DirtiesContext;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsAsyncClient;
import software.amazon.awssdk.services.sqs.model.MessageAttributeValue;
import software.amazon.awssdk.services.sqs.model.ReceiveMessageResponse;

import static com.jalverex.connector.awssqs.configuration.ChainedIamRoleAssumptionCredentialsProvider.CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY;
import static com.jalverex.connector.awssqs.configuration.ChainedIamRoleAssumptionCredentialsProvider.CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY;
import static com.jalverex.connector.awssqs.configuration.ChainedIamRoleAssumptionCredentialsProvider.CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY;
import static com.jalverex.connector.awssqs.configuration.iam.StsTokenRefreshingCredentialsProvider.ASYNC_CREDENTIALS_UPDATE_PROPERTY;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

/**
 * The connector's jobs on the in-JVM broker, an SQS emulator and the STS stand-in; the connector
 * gets its SQS credentials by chained IAM role assumption.
 */
@SpringBootTest(properties = {
    CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY + "=123456789012",
    CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY + "= connector-it ",
    CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY + "=ext-42"})
@Container(SolaceContainerProvider.class)
@ExtendWith(SqsITExtension.class)
@DirtiesContext
class SqsConnectorIT {

  // Built from the account id set in the test properties plus a fixed role name, as the assertions
  // expect.
  private static final String ROLE_ARN = "arn:aws:iam::123456789012:role/solace-mi-workload-role";
  // One stub for the whole class, so its recorded calls include those of the context and of every
  // provider built in the tests.
  private static StsStubServer sts;

  @Autowired
  private SqsAsyncClient sqs;
  @Autowired
  private AwsCredentialsProvider credentialsProvider;
  @Autowired
  @Qualifier("output-0")
  private MessageChannel output0;
  // The concrete channel type is needed to add and remove an interceptor on the output-1 binding.
  @Autowired
  @Qualifier("output-1")
  private AbstractMessageChannel output1;

  @BeforeAll
  static void startSts() throws Exception {
    // Port 0 lets the stub take any free port, read back through getEndpoint.
    sts = StsStubServer.start(0);
    System.setProperty("aws.endpointUrlSts", sts.getEndpoint());
    // The source credentials the connector signs its AssumeRole calls with; the last test expects
    // them as the caller key.
    System.setProperty("aws.accessKeyId", "it-caller");
    System.setProperty("aws.secretAccessKey", "it-caller-secret");
  }

  @AfterAll
  static void stopSts() {
    sts.stop();
    List.of("aws.endpointUrlSts", "aws.accessKeyId", "aws.secretAccessKey").forEach(System::clearProperty);
  }

  @Test
  void brokerToSqsMapsPayloadAndHeaders() throws Exception {
    // A separate broker session acting as the sending application.
    JCSMPSession session = brokerSession();
    MapMessage message = JCSMPFactory.onlyInstance().createMessage(MapMessage.class);
    SDTMap map = JCSMPFactory.onlyInstance().createMap();
    // An integer that the JSON body must carry as the number 1.
    map.putObject("n", 1);
    map.putString("s", "x");
    message.setMap(map);
    message.setDeliveryMode(DeliveryMode.PERSISTENT);
    message.setCorrelationId("corr-1");
    message.setApplicationMessageId("app-1");
    // A fixed expiration in milliseconds, expected back as the decimal string "4102444800000".
    message.setExpiration(4102444800000L);
    message.setReplyTo(JCSMPFactory.onlyInstance().createQueue("reply-q"));
    SDTMap userProperties = JCSMPFactory.onlyInstance().createMap();
    userProperties.putString("color", "blue");
    // This user property sends the message to other-sqs instead of the binding's usual queue,
    // which is why it is read from other-sqs below.
    userProperties.putString("scst_targetDestination", "other-sqs");
    message.setProperties(userProperties);
    session.getMessageProducer(null).send(message, JCSMPFactory.onlyInstance().createQueue("input-0-QUEUE"));

    TextMessage topicReply = JCSMPFactory.onlyInstance().createMessage(TextMessage.class);
    topicReply.setText("plain");
    topicReply.setReplyTo(JCSMPFactory.onlyInstance().createTopic("a/b"));
    session.getMessageProducer(null).send(topicReply, JCSMPFactory.onlyInstance().createQueue("input-0-QUEUE"));

    // Each queue is read on its own, so the order in which the two messages were handled does not
    // matter.
    var received = receiveOne("other-sqs");
    // Compared as JSON trees so key order and spacing in the body do not matter.
    assertThat(new ObjectMapper().readTree(received.body())).isEqualTo(new ObjectMapper().readTree("{\"n\":1,\"s\":\"x\"}"));
    Map<String, MessageAttributeValue> attributes = received.messageAttributes();
    // The internal headers (id, timestamp, the publish callback, aws_queue) are no attributes.
    assertThat(attributes).containsOnlyKeys("solace_correlationId", "solace_applicationMessageId",
        "solace_expiration", "solace_replyTo", "solace_replicationGroupMessageId", "solace_user_properties");
    assertThat(attributes.get("solace_correlationId").stringValue()).isEqualTo("corr-1");
    assertThat(attributes.get("solace_applicationMessageId").stringValue()).isEqualTo("app-1");
    assertThat(attributes.get("solace_expiration").stringValue()).isEqualTo("4102444800000");
    assertThat(attributes.get("solace_replyTo").stringValue()).isEqualTo("QUEUE:reply-q");
    // The broker assigns this id, so only its prefix is checked.
    assertThat(attributes.get("solace_replicationGroupMessageId").stringValue()).startsWith("rmid1:");
    assertThat(new ObjectMapper().readTree(attributes.get("solace_user_properties").stringValue()).path("color").asText())
        .isEqualTo("blue");

    var plain = receiveOne("output-0-sqs");
    assertThat(plain.body()).isEqualTo("plain");
    assertThat(plain.messageAttributes().get("solace_replyTo").stringValue()).isEqualTo("TOPIC:a/b");
    session.closeSession();
  }

  @Test
  void publishAcknowledgmentCallbackFiresOnSuccessAndFailure() {
    PublishAcknowledgmentCallback callback = mock(PublishAcknowledgmentCallback.class);
    output0.send(MessageBuilder.withPayload("ok")
        .setHeader(Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, callback).build());
    // Checked right after send returns, so the success callback must have run before send returns.
    verify(callback).onPublishSuccess();
    // Drains the "ok" message so a later read of output-0-sqs finds only that test's own message.
    receiveOne("output-0-sqs");

    // The target queue does not exist, so the send must throw and the same callback must get
    // onPublishFailure.
    assertThatThrownBy(() -> output0.send(MessageBuilder.withPayload("lost")
        .setHeader(Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, callback)
        .setHeader("scst_targetDestination", "missing-sqs").build()))
        .isInstanceOf(RuntimeException.class);
    verify(callback).onPublishFailure(any());
  }

  @Test
  void sqsToBrokerRestoresBrokerHeaders() throws Exception {
    AtomicReference<Message<?>> published = new AtomicReference<>();
    ChannelInterceptor capture = new ChannelInterceptor() {
      @Override
      public Message<?> preSend(Message<?> message, MessageChannel channel) {
        published.set(message);
        return message;
      }
    };
    // Captures the message as handed to the output-1 binding, to check which headers the SQS input
    // left on it.
    output1.addInterceptor(capture);
    JCSMPSession session = brokerSession();
    Queue queue = JCSMPFactory.onlyInstance().createQueue("output-1-QUEUE");
    ConsumerFlowProperties flowProperties = new ConsumerFlowProperties();
    flowProperties.setEndpoint(queue);
    // The flow on output-1-QUEUE receives what the connector publishes from the SQS input.
    var flow = session.createFlow(null, flowProperties);
    flow.start();

    String queueUrl = sqs.getQueueUrl(request -> request.queueName("input-1-sqs")).join().queueUrl();
    // All broker headers are sent as String attributes; the connector must turn priority into a
    // number, dmqEligible into a boolean and replyTo into a destination.
    sqs.sendMessage(request -> request.queueUrl(queueUrl).messageBody("hello").messageAttributes(Map.of(
        "solace_correlationId", text("c-9"),
        "solace_expiration", text("4102444800000"),
        "solace_priority", text("7"),
        "solace_dmqEligible", text("true"),
        "solace_replyTo", text("TOPIC:replies/x")))).join();

    // Returns null after 20 seconds with nothing received, which the next assertion then rejects.
    BytesXMLMessage received = flow.receive(20_000);
    assertThat(received).isInstanceOf(TextMessage.class);
    assertThat(((TextMessage) received).getText()).isEqualTo("hello");
    assertThat(received.getCorrelationId()).isEqualTo("c-9");
    assertThat(received.getExpiration()).isEqualTo(4102444800000L);
    assertThat(received.getPriority()).isEqualTo(7);
    assertThat(received.isDMQEligible()).isTrue();
    // "TOPIC:replies/x" must come back as a Topic named replies/x, the reverse of the outbound
    // encoding.
    assertThat(received.getReplyTo()).isInstanceOf(Topic.class);
    assertThat(received.getReplyTo().getName()).isEqualTo("replies/x");
    assertThat(published.get().getHeaders())
        .doesNotContainKeys("Sqs_VisibilityTimeout", "Sqs_SourceData", "Sqs_QueueAttributes");
    // Removed so the interceptor does not stay on the shared channel.
    output1.removeInterceptor(capture);
    flow.close();
    session.closeSession();
  }

  @Test
  void chainedIamRoleAssumptionAssumesTheRoleAndRefreshesBeforeExpiry() throws Exception {
    // The key from the context's provider must match exactly one recorded STS call, whose session
    // name shows the configured " connector-it " trimmed to "connector-it".
    String issued = credentialsProvider.resolveCredentials().accessKeyId();
    assertThat(sts.calls()).filteredOn(call -> issued.equals(call.accessKeyId())).singleElement()
        .satisfies(call -> assertThat(List.of(call.roleArn(), call.roleSessionName(), call.externalId(),
            call.callerAccessKeyId())).containsExactly(ROLE_ARN, "connector-it", "ext-42", "it-caller"));

    // The test expects a 13-digit account id to be rejected when the provider is built.
    assertThatThrownBy(() -> provider(env("1234567890123", "s1"))).isInstanceOf(IllegalArgumentException.class);
    // A session name containing a space must likewise be rejected at construction.
    assertThatThrownBy(() -> provider(env("123456789012", "bad name"))).isInstanceOf(IllegalArgumentException.class);
    // This external id must not fail construction; the failure must only come on
    // resolveCredentials, naming the role ARN.
    try (var refused = provider(env("123456789012", "refused").withProperty(CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY, "bad id!"))) {
      assertThatThrownBy(refused::resolveCredentials)
          .isInstanceOf(ChainedIamRoleAssumptionAuthenticationException.class).hasMessageContaining(ROLE_ARN);
    }

    // Credentials expiring in 2 minutes are past their prefetch time (5 minutes before expiry, up to
    // 3 minutes later with the cache's jitter), so the next use fetches new ones.
    sts.setExpiration(Duration.ofMinutes(2));
    // Without the async property, the second call must itself fetch new keys, giving exactly two
    // STS calls for this session name.
    try (var sync = provider(env("123456789012", "refresh-sync"))) {
      String first = sync.resolveCredentials().accessKeyId();
      assertThat(sync.resolveCredentials().accessKeyId()).isNotEqualTo(first);
      assertThat(calls("refresh-sync")).hasSize(2);
    }
    // With the async property the refresh runs in the background, so the key is awaited for up to
    // 10 seconds and two or more calls are allowed.
    try (var async = provider(env("123456789012", "refresh-async").withProperty(ASYNC_CREDENTIALS_UPDATE_PROPERTY, "true"))) {
      String first = async.resolveCredentials().accessKeyId();
      async.resolveCredentials();
      await().atMost(Duration.ofSeconds(10)).until(() -> !first.equals(async.resolveCredentials().accessKeyId()));
      assertThat(calls("refresh-async").size()).isGreaterThanOrEqualTo(2);
    } finally {
      // Restores a one-hour expiration in finally so credentials issued later in the class are not
      // all due for refresh.
      sts.setExpiration(Duration.ofHours(1));
    }
  }

  // Builds a provider outside the Spring context, with a fixed region, so each case can use its
  // own settings; callers close it with try-with-resources.
  private static ChainedIamRoleAssumptionCredentialsProvider provider(MockEnvironment environment) {
    return new ChainedIamRoleAssumptionCredentialsProvider(environment, () -> Region.US_EAST_1);
  }

  private static MockEnvironment env(String accountId, String sessionName) {
    return new MockEnvironment().withProperty(CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY, accountId)
        .withProperty(CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY, sessionName);
  }

  // Filters by session name because the stub is shared, so each case counts only its own calls.
  private static List<AssumeRoleCall> calls(String sessionName) {
    return sts.calls().stream().filter(call -> sessionName.equals(call.roleSessionName())).toList();
  }

  // Every attribute sent in the tests is of String data type.
  private static MessageAttributeValue text(String value) {
    return MessageAttributeValue.builder().dataType("String").stringValue(value).build();
  }

  private static JCSMPSession brokerSession() throws Exception {
    JCSMPProperties properties = new JCSMPProperties();
    // The host comes from the solace.java.host system property, which must be set before this
    // runs.
    properties.setProperty("host", System.getProperty("solace.java.host"));
    properties.setProperty(JCSMPProperties.USERNAME, "default");
    properties.setProperty(JCSMPProperties.PASSWORD, "default");
    JCSMPSession session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
    session.connect();
    return session;
  }

  // Long-polls up to 10 seconds for one message, fails unless exactly one arrives, and deletes it
  // so it cannot be received again by a later read of the same queue.
  private software.amazon.awssdk.services.sqs.model.Message receiveOne(String queueName) {
    String queueUrl = sqs.getQueueUrl(request -> request.queueName(queueName)).join().queueUrl();
    ReceiveMessageResponse response = sqs.receiveMessage(request -> request.queueUrl(queueUrl)
        .messageAttributeNames("All").waitTimeSeconds(10).maxNumberOfMessages(1)).join();
    assertThat(response.messages()).as("a message on " + queueName).hasSize(1);
    var message = response.messages().get(0);
    sqs.deleteMessage(request -> request.queueUrl(queueUrl).receiptHandle(message.receiptHandle())).join();
    return message;
  }
}
