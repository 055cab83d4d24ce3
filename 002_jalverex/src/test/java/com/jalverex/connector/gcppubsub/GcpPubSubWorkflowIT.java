/*
 * Drives the connector end to end between a Solace broker container and the Pub/Sub stub server.
 * Each test sends into a broker queue or a Pub/Sub topic, then polls the other side. connect opens
 * one JCSMP session per class, and sendToBroker and receive share it. await polls the stub for up
 * to 20 seconds. The tests cover header mapping, JSON payload conversion, publish acknowledgment
 * callbacks, redelivery until a broker publish succeeds, and the capabilities factories.
 */
package com.jalverex.connector.gcppubsub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.cloud.spring.pubsub.PubSubAdmin;
import com.google.cloud.spring.pubsub.core.PubSubTemplate;
import com.google.cloud.spring.stream.binder.pubsub.properties.PubSubProducerProperties;
import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities.ConsumerAckMode;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities.ProducerAckMode;
import com.jalverex.connector.core.workflow.Workflow;
import com.jalverex.connector.gcppubsub.customizer.GcpPubSubConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.gcppubsub.customizer.GcpPubSubProducerBindingCapabilitiesFactory;
import com.jalverex.connector.test.core.junit.extensions.container.Container;
import com.jalverex.connector.test.core.junit.extensions.container.providers.SolaceContainerProvider;
import com.solacesystems.jcsmp.BytesMessage;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.DeliveryMode;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.FlowReceiver;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.MapMessage;
import com.solacesystems.jcsmp.PublishAckHandler;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;
import com.solacesystems.jcsmp.StreamMessage;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.BinderFactory;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.test.annotation.DirtiesContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The connector's workflows end to end, between the stand-in broker and the stand-in Pub/Sub.
 */
@SpringBootTest(properties = {
		"spring.cloud.gcp.pubsub.publisher.enable-message-ordering=true",
		"spring.cloud.stream.gcp.pubsub.bindings.other.consumer.subscription-name=sub1"})
@Container(SolaceContainerProvider.class)
@ExtendWith(GcpPubSubITExtension.class)
@DirtiesContext
class GcpPubSubWorkflowIT {

	// Prefix of the full names the stub uses for topics and subscriptions, as in PROJECT +
	// "topics/routed".
	private static final String PROJECT = "projects/connector-project/";
	private static final ObjectMapper JSON = new ObjectMapper();
	// Shared by every test. connect creates it and disconnect closes it.
	private static JCSMPSession session;

	@Autowired
	private PubSubTemplate pubSubTemplate;

	@Autowired
	private PubSubAdmin pubSubAdmin;

	@BeforeAll
	static void connect() throws JCSMPException {
		JCSMPProperties properties = new JCSMPProperties();
		// Host and credentials are read from system properties, which must be set before this
		// class starts.
		properties.setProperty("host", System.getProperty("solace.java.host"));
		properties.setProperty(JCSMPProperties.USERNAME, System.getProperty("solace.java.client-username"));
		properties.setProperty(JCSMPProperties.PASSWORD, System.getProperty("solace.java.client-password"));
		session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
		session.connect();
	}

	@AfterAll
	static void disconnect() {
		session.closeSession();
	}

	@Test
	void workflow0PublishesBrokerMessagesAsJsonToPubSub() throws Exception {
		// The topic has to exist in the stub before the connector publishes to it. The
		// acknowledgment test shows that publishing to a missing topic fails.
		pubSubAdmin.createTopic("routed");
		SDTMap map = JCSMPFactory.onlyInstance().createMap();
		map.putString("name", "a");
		map.putObject("count", 2);
		MapMessage mapMessage = JCSMPFactory.onlyInstance().createMessage(MapMessage.class);
		mapMessage.setMap(map);
		mapMessage.setCorrelationId("c-0");
		mapMessage.setPriority(3);
		SDTMap userProperties = JCSMPFactory.onlyInstance().createMap();
		// This header routes the map message to the "routed" topic instead of the binding's
		// default output-0. The test later checks that it is not copied into the attributes.
		userProperties.putString("scst_targetDestination", "routed");
		mapMessage.setProperties(userProperties);
		// The stream message carries no routing header, so it should land on output-0.
		SDTStream stream = JCSMPFactory.onlyInstance().createStream();
		stream.writeObject("x");
		stream.writeObject(1);
		StreamMessage streamMessage = JCSMPFactory.onlyInstance().createMessage(StreamMessage.class);
		streamMessage.setStream(stream);

		// Both messages go to input-0-QUEUE, the queue workflow 0 reads from.
		sendToBroker(mapMessage, "input-0-QUEUE");
		sendToBroker(streamMessage, "input-0-QUEUE");

		PubsubMessage routed = await(() -> first(PROJECT + "topics/routed"));
		// The map payload becomes a JSON object. The count 2 compares equal because Jackson reads
		// small integers as Integer.
		assertThat(JSON.readValue(routed.getData().toStringUtf8(), Map.class))
				.isEqualTo(Map.of("name", "a", "count", 2));
		// The correlation id survives as a prefixed attribute. The routing header is not copied,
		// and neither are the priority of 3 and the redelivered flag.
		assertThat(routed.getAttributesMap()).containsEntry("solace_correlationId", "c-0")
				.doesNotContainKeys("scst_targetDestination", "solace_priority", "solace_redelivered");
		PubsubMessage streamed = await(() -> first(PROJECT + "topics/output-0"));
		// The stream payload becomes a JSON array that keeps the order of its elements.
		assertThat(JSON.readValue(streamed.getData().toStringUtf8(), List.class)).isEqualTo(List.of("x", 1));
	}

	@Test
	void publishAcknowledgmentCallbacksTellPublishOutcome(@Autowired @Qualifier("output-0") MessageChannel output0) throws Exception {
		// Each future is completed by the callback placed in that message's header: normally on
		// success, or exceptionally with the cause on failure.
		CompletableFuture<Void> published = new CompletableFuture<>();
		CompletableFuture<Void> failed = new CompletableFuture<>();

		// Only "acks" is created. "missing" never exists, so the second send must fail.
		pubSubAdmin.createTopic("acks");
		// The gcp_pubsub_topic header overrides output-0's own destination for this message.
		output0.send(MessageBuilder.withPayload("ok").setHeader("gcp_pubsub_topic", "acks")
				.setHeader(Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, callback(published)).build());
		output0.send(MessageBuilder.withPayload("lost").setHeader("gcp_pubsub_topic", "missing")
				.setHeader(Workflow.PUBLISH_ACKNOWLEDGMENT_CALLBACK_HEADER, callback(failed)).build());

		published.get(10, TimeUnit.SECONDS);
		// The failure cause passed to onPublishFailure must mention the missing topic.
		assertThatThrownBy(() -> failed.get(10, TimeUnit.SECONDS)).hasMessageContaining("missing topic");
	}

	@Test
	void workflow1PublishesPubSubMessagesToBrokerAndAcknowledgesThem() throws Exception {
		// The Pub/Sub attributes use the solace_ prefix to ask for broker header fields. The test
		// waits up to 10 s for the message id that the later checks use.
		String messageId = pubSubTemplate.publish("input-1", PubsubMessage.newBuilder()
				.setData(ByteString.copyFromUtf8("hello")).setOrderingKey("key-1")
				.putAttributes("solace_priority", "7").putAttributes("solace_expiration", "12345")
				.putAttributes("solace_dmqEligible", "true").putAttributes("solace_correlationId", "c-1")
				.putAttributes("solace_senderId", "s-1").putAttributes("solace_timeToLive", "60000")
				.build()).get(10, TimeUnit.SECONDS);

		BytesXMLMessage received = receive("output-1-QUEUE");
		assertThat(((BytesMessage) received).getData()).asString().isEqualTo("hello");
		// Priority, expiration, DMQ eligibility and correlation id are applied from their
		// attributes.
		assertThat(received.getPriority()).isEqualTo(7);
		assertThat(received.getExpiration()).isEqualTo(12345L);
		assertThat(received.isDMQEligible()).isTrue();
		assertThat(received.getCorrelationId()).isEqualTo("c-1");
		// Sender id and time to live are not applied: despite their attributes, the sender id is
		// null and the TTL is zero.
		assertThat(received.getSenderId()).isNull();
		assertThat(received.getTimeToLive()).isZero();
		// Pub/Sub metadata arrives as broker user properties, with the publish time as a Long.
		assertThat(received.getProperties().get("gcp_pubsub_message_id")).isEqualTo(messageId);
		assertThat(received.getProperties().get("gcp_pubsub_publish_time")).isInstanceOf(Long.class);
		assertThat(received.getProperties().get("gcp_pubsub_ordering_key")).isEqualTo("key-1");
		// The acknowledgment happens asynchronously after the broker publish. The supplier returns
		// null until the id appears, which keeps await polling.
		await(() -> GcpPubSubITExtension.pubSub.acknowledged(PROJECT + "subscriptions/input-1.connector")
				.contains(messageId) ? messageId : null);
	}

	@Test
	void workflow1RedeliversPubSubMessageWhileBrokerPublishFails() throws Exception {
		String subscription = PROJECT + "subscriptions/input-1.connector";
		// late-QUEUE is not provisioned yet, so the broker publish for this message fails.
		String messageId = pubSubTemplate.publish("input-1", PubsubMessage.newBuilder()
				.setData(ByteString.copyFromUtf8("later")).putAttributes("scst_targetDestination", "late-QUEUE")
				.build()).get(10, TimeUnit.SECONDS);

		// More than one delivery of the same id means the stub redelivered the message after the
		// failed publish instead of treating it as done.
		await(() -> GcpPubSubITExtension.pubSub.delivered(subscription).stream()
				.filter(messageId::equals).count() > 1 ? messageId : null);
		assertThat(GcpPubSubITExtension.pubSub.acknowledged(subscription)).doesNotContain(messageId);

		// The queue is provisioned and confirmed only now. A later redelivery can then be
		// published and acknowledged.
		EndpointProperties endpointProperties = new EndpointProperties();
		endpointProperties.setAccessType(EndpointProperties.ACCESSTYPE_NONEXCLUSIVE);
		session.provision(JCSMPFactory.onlyInstance().createQueue("late-QUEUE"), endpointProperties, JCSMPSession.WAIT_FOR_CONFIRM);
		assertThat(((BytesMessage) receive("late-QUEUE")).getData()).asString().isEqualTo("later");
		await(() -> GcpPubSubITExtension.pubSub.acknowledged(subscription).contains(messageId) ? messageId : null);
	}

	@Test
	void capabilitiesFactoriesDescribePubSubBindings(@Autowired GcpPubSubConsumerBindingCapabilitiesFactory consumers,
			@Autowired GcpPubSubProducerBindingCapabilitiesFactory producers, @Autowired BinderFactory binderFactory) {
		// The binder is needed only as an argument to getErrorsBaseName.
		var binder = binderFactory.getBinder("pubsub", MessageChannel.class);
		ConsumerProperties input = new ConsumerProperties();
		// input-1 has no subscription-name property. other gets sub1 from the @SpringBootTest
		// properties, which changes its errors base name.
		input.populateBindingName("input-1");
		ConsumerProperties other = new ConsumerProperties();
		other.populateBindingName("other");
		ExtendedProducerProperties<PubSubProducerProperties> async =
				new ExtendedProducerProperties<>(new PubSubProducerProperties());
		ExtendedProducerProperties<PubSubProducerProperties> sync =
				new ExtendedProducerProperties<>(new PubSubProducerProperties());
		// The sync flag alone selects SYNC instead of ASYNC_BY_CALLBACK_HEADER.
		sync.getExtension().setSync(true);

		assertThat(consumers.create(input).getAcknowledgmentMode()).isEqualTo(ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER);
		// Without a configured subscription, the errors base is the destination "t1". With one, as
		// for other, it is "sub1".
		assertThat(consumers.create(input).getErrorsBaseName("t1", "g", binder)).isEqualTo("t1.errors");
		assertThat(consumers.create(other).getErrorsBaseName("t1", "g", binder)).isEqualTo("sub1.errors");
		assertThat(producers.create(async).getAcknowledgmentMode()).isEqualTo(ProducerAckMode.ASYNC_BY_CALLBACK_HEADER);
		assertThat(producers.create(sync).getAcknowledgmentMode()).isEqualTo(ProducerAckMode.SYNC);
		assertThat(producers.create(sync).getErrorsBaseName("t1", binder)).isEqualTo("t1.errors");
	}

	// Persistent delivery mode spools the message to the queue. The ack handler does nothing, so
	// the tests check the outcome on the Pub/Sub side instead.
	private static void sendToBroker(BytesXMLMessage message, String queue) throws JCSMPException {
		message.setDeliveryMode(DeliveryMode.PERSISTENT);
		session.getMessageProducer(new PublishAckHandler() {
			@Override
			public void onAck(Object key) {
			}

			@Override
			public void onNack(Object key, JCSMPException cause) {
			}
		}).send(message, JCSMPFactory.onlyInstance().createQueue(queue));
	}

	// Binds a new flow to the queue on each call and waits up to 20 s for one message, failing on
	// null. The flow is closed in finally whether or not a message arrived.
	private static BytesXMLMessage receive(String queue) throws JCSMPException {
		ConsumerFlowProperties properties = new ConsumerFlowProperties();
		properties.setEndpoint(JCSMPFactory.onlyInstance().createQueue(queue));
		FlowReceiver flow = session.createFlow(null, properties);
		flow.start();
		try {
			BytesXMLMessage message = flow.receive(20_000);
			assertThat(message).isNotNull();
			return message;
		} finally {
			flow.close();
		}
	}

	// Returns null while nothing has been published to the topic, which tells await to keep
	// polling.
	private static PubsubMessage first(String topic) {
		List<PubsubMessage> published = GcpPubSubITExtension.pubSub.published(topic);
		return published.isEmpty() ? null : published.get(0);
	}

	// Calls the supplier every 100 ms until it returns non-null or 20 s pass on the monotonic
	// nanoTime clock. The supplier is called at least once, and the last value must be non-null.
	private static <T> T await(Supplier<T> supplier) throws InterruptedException {
		long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
		T value;
		while ((value = supplier.get()) == null && System.nanoTime() < deadline) {
			Thread.sleep(100);
		}
		assertThat(value).as("awaited value").isNotNull();
		return value;
	}

	// Adapts the header callback to a future, so a test can block on the outcome with a timeout.
	private static PublishAcknowledgmentCallback callback(CompletableFuture<Void> future) {
		return new PublishAcknowledgmentCallback() {
			@Override
			public void onPublishSuccess() {
				future.complete(null);
			}

			@Override
			public void onPublishFailure(Throwable cause) {
				future.completeExceptionally(cause);
			}
		};
	}
}
