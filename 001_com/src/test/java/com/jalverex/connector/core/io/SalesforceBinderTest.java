/*
 * Before all tests, starts one shared application against a SalesforcePubSubStub server and checks
 * replay presets, the binding lifecycle, publishing, health and login through it. Events are
 * published to the stub before the application starts, and a replay id is saved on a Solace queue,
 * so each consumer binding's starting position shows in what it receives. The App beans put every
 * message into a per-binding queue in RECEIVED, which the tests poll. Because the application,
 * stub and queues are shared, tests wait for subscriptions or clear queues where earlier traffic
 * could get in the way.
 */
package com.jalverex.connector.core.io;

import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;
import com.jalverex.connector.core.io.util.SalesforceHelper;
import com.jalverex.stubs.salesforcepubsub.SalesforcePubSubStub;
import com.salesforce.eventbus.protobuf.SchemaInfo;
import com.solacesystems.jcsmp.BytesMessage;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.SDTMap;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.actuate.health.CompositeHealth;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.stream.binding.BindingsLifecycleController.State;
import org.springframework.cloud.stream.endpoint.BindingsEndpoint;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

/**
 * Runs an application that binds with the "salesforce" binder against the Pub/Sub API stand-in.
 */
class SalesforceBinderTest {
    /**
     * Maps a binding name to the messages it received; concurrent because the consumer beans add
     * while the test threads poll, and both sides create a queue on first use with
     * computeIfAbsent.
     */
    private static final Map<String, BlockingQueue<Message<String>>> RECEIVED = new ConcurrentHashMap<>();
    private static SalesforcePubSubStub stub;
    private static ConfigurableApplicationContext app;

    @BeforeAll
    static void start() throws Exception {
        // The stub's certificate goes into a temporary PKCS12 trust store for the JVM's default
        // TLS setup; these properties must be set before any connection is made.
        Path trustStore = Files.createTempFile("salesforce-pubsub", ".p12");
        SalesforcePubSubStub.writeTrustStore(trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The actual port and login URL are read back through stub.port() and stub.loginUrl() in
        // run.
        stub = new SalesforcePubSubStub(0, 0).start();
        // These credentials match the client-id, client-secret, username and password settings in
        // run.
        stub.addUser("client", "secret", "user", "pw");
        // Each topic gets the same two-field schema, whose record name follows the topic.
        for (String name : List.of("Earliest", "Latest", "Custom", "Lvq", "Batch", "Out")) {
            stub.createTopic("/event/" + name + "__e", schemaJson(name));
        }
        // Three events reach the four consumer topics before the application subscribes, so each
        // binding's replay preset decides which of one, two and three arrive; Batch and Out start
        // empty.
        for (String topic : List.of("Earliest", "Latest", "Custom", "Lvq")) {
            publish(topic, "one");
            publish(topic, "two");
            publish(topic, "three");
        }
        // Saves replay id 2 on the queue salesforce/lvq that lvq-in-0 is configured to read, which
        // is why that binding receives only three.
        saveReplayIdOnLvq("2");
        app = run();
    }

    @AfterAll
    static void stop() throws Exception {
        // app stays null if run failed during start, and then only the stub has to be closed.
        if (app != null) {
            app.close();
        }
        stub.close();
    }

    @Test
    void consumesFromTheReplayPositionOfEachBinding() throws Exception {
        // The first message on the EARLIEST binding is the first event published in start, with
        // its event name, replay id, event id and schema id in the headers.
        Message<String> first = next("earliest");
        assertThat(first.getPayload()).contains("\"Text__c\": \"one\"");
        assertThat(first.getHeaders()).containsEntry("SALESFORCE_EVENT_NAME", "Earliest__e")
                .containsEntry("SALESFORCE_REPLAY_ID", "MQ==")
                .containsEntry("SALESFORCE_EVENT_ID", stub.events("/event/Earliest__e").get(0).getId())
                .containsEntry("SALESFORCE_SCHEMA_ID", stub.events("/event/Earliest__e").get(0).getSchemaId());
        // The internal replay id header holds replay id 1 as UTF-8 bytes, the same form
        // saveReplayIdOnLvq stores on the queue under that name.
        assertThat((byte[]) first.getHeaders().get("SFDC_INTERNAL_REPLAY_ID")).isEqualTo("1".getBytes(StandardCharsets.UTF_8));
        assertThat(texts("earliest", 2)).containsExactly("two", "three");
        // CUSTOM replay id 1 (Base64 "MQ==", as in the SALESFORCE_REPLAY_ID header) and the LVQ's replay id 2 resume after those events
        assertThat(texts("custom", 2)).containsExactly("two", "three");
        assertThat(texts("lvq", 1)).containsExactly("three");
        // LATEST skips what was published before the subscription
        publish("Latest", "four");
        assertThat(texts("latest", 1)).containsExactly("four");
        // A 300 ms poll that finds nothing shows that one, two and three never reached the LATEST
        // binding.
        assertThat(RECEIVED.get("latest").poll(300, TimeUnit.MILLISECONDS)).isNull();
    }

    @Test
    void pausesResumesStopsAndStartsAConsumerBinding() throws Exception {
        BindingsEndpoint bindings = app.getBean(BindingsEndpoint.class);
        // Another test may have stopped and started latest-in-0, so this waits for its
        // subscription and drops whatever earlier tests left in its queue.
        awaitSubscribed("/event/Latest__e");
        RECEIVED.get("latest").clear();

        bindings.changeState("latest-in-0", State.PAUSED);
        publish("Latest", "p1");
        publish("Latest", "p2");
        // the one event asked for before the pause (batch size 1) still comes, then nothing
        assertThat(texts("latest", 1)).containsExactly("p1");
        // One second with no message shows that p2 is held back while the binding is paused.
        assertThat(RECEIVED.get("latest").poll(1, TimeUnit.SECONDS)).isNull();
        bindings.changeState("latest-in-0", State.RESUMED);
        assertThat(texts("latest", 1)).containsExactly("p2");

        bindings.changeState("latest-in-0", State.STOPPED);
        // Stopping is seen on the stub as the subscriber count for the topic dropping to zero.
        await().atMost(5, TimeUnit.SECONDS).until(() -> stub.subscriberCount("/event/Latest__e") == 0);
        publish("Latest", "while stopped");
        bindings.changeState("latest-in-0", State.STARTED);
        awaitSubscribed("/event/Latest__e");
        publish("Latest", "after start");
        // after start is the next message, so the event published while stopped is not delivered
        // after the restart.
        assertThat(texts("latest", 1)).containsExactly("after start");

        // a pause while a batch (size 2) is being delivered lets the batch finish and keeps the subscription
        awaitSubscribed("/event/Batch__e");
        // Paused before b1 and b2 are published, yet both arrive, as the batch of two asked for
        // before the pause.
        bindings.changeState("batch-in-0", State.PAUSED);
        publish("Batch", "b1");
        publish("Batch", "b2");
        assertThat(texts("batch", 2)).containsExactly("b1", "b2");
        // When received, pause makes the batch consumer pause its own binding; b3, in the same
        // batch, still arrives.
        publish("Batch", "pause");
        publish("Batch", "b3");
        // This resume lets pause and b3 through, and pause then pauses the binding again, so a
        // second resume is needed before b4 arrives.
        bindings.changeState("batch-in-0", State.RESUMED);
        assertThat(texts("batch", 2)).containsExactly("pause", "b3");
        bindings.changeState("batch-in-0", State.RESUMED);
        publish("Batch", "b4");
        assertThat(texts("batch", 1)).containsExactly("b4");
    }

    @Test
    void publishesToATopicAndReportsTheOutcome() throws Exception {
        StreamBridge bridge = app.getBean(StreamBridge.class);
        // With a 64-byte limit, the event carrying 100 x's fails while the short ones pass;
        // finally sets the limit back to 1024 * 1024 bytes for the other tests that share the
        // stub.
        stub.setMaxPayloadBytes(64);
        // Counting from here keeps the size check apart from what earlier tests published to
        // Out__e.
        int before = stub.events("/event/Out__e").size();
        try {
            // without a callback header the result is only logged
            bridge.send("out-out-0", MessageBuilder.withPayload("{\"Text__c\":\"plain\"}").build());
            // a publish that fails at once reaches a sender that gave no callback header
            assertThatThrownBy(() -> bridge.send("out-out-0", MessageBuilder.withPayload("{}")
                    .setHeader("scst_targetDestination", "/event/Missing__e").build()))
                    .hasStackTraceContaining("Failed to publish message");
            // CreatedDate 5 reaches the helper as the Double 5.0 and is narrowed by the long
            // schema field; it is read back below as 5L.
            CompletableFuture<Throwable> ok = send(bridge, "{\"CreatedDate\":5,\"Text__c\":\"hello\"}");
            CompletableFuture<Throwable> tooLarge = send(bridge, "{\"Text__c\":\"" + "x".repeat(100) + "\"}");

            assertThat(ok.get(10, TimeUnit.SECONDS)).isNull();
            assertThat(tooLarge.get(10, TimeUnit.SECONDS)).hasMessageContaining("exceeds 64 bytes");
            // before + 2 counts plain and hello, at indexes before and before + 1; the oversized
            // event and the one for the missing topic are not stored.
            assertThat(stub.events("/event/Out__e")).hasSize(before + 2);
            // Decoded with the schema the topic was created with; the Avro reader returns Text__c
            // as Avro text, hence toString.
            GenericRecord published = SalesforceHelper.deserializeRecord(new Schema.Parser().parse(schemaJson("Out")),
                    stub.events("/event/Out__e").get(before + 1).getPayload());
            assertThat(published.get("CreatedDate")).isEqualTo(5L);
            assertThat(published.get("Text__c").toString()).isEqualTo("hello");

            // a stopped producer binding publishes again once started
            BindingsEndpoint bindings = app.getBean(BindingsEndpoint.class);
            // Stop and start follow each other directly, and the next send must still be
            // acknowledged.
            bindings.changeState("out-out-0", State.STOPPED);
            bindings.changeState("out-out-0", State.STARTED);
            assertThat(send(bridge, "{\"Text__c\":\"after restart\"}").get(10, TimeUnit.SECONDS)).isNull();
        } finally {
            stub.setMaxPayloadBytes(1024 * 1024);
        }
    }

    @Test
    void reportsConnectionListenersAndPublishersUnderBindersSalesforce() {
        // Publishes once before /event/Out__e is looked up under publishers, and waits for the
        // Latest subscription, which another test may have restarted.
        app.getBean(StreamBridge.class).send("out-out-0", MessageBuilder.withPayload("{}").build());
        awaitSubscribed("/event/Latest__e");
        // healthForPath goes down to binders and then salesforce; show-components=always in run
        // makes the components visible.
        CompositeHealth health = (CompositeHealth) app.getBean(HealthEndpoint.class).healthForPath("binders", "salesforce");
        assertThat(health.getStatus()).isEqualTo(Status.UP);
        assertThat(health.getComponents()).containsKeys("connection", "bindings");
        CompositeHealth bindings = (CompositeHealth) health.getComponents().get("bindings");
        // Listeners and publishers are keyed by topic name.
        assertThat(((CompositeHealth) bindings.getComponents().get("listeners")).getComponents())
                .containsKeys("/event/Earliest__e", "/event/Latest__e", "/event/Custom__e", "/event/Lvq__e");
        assertThat(((CompositeHealth) bindings.getComponents().get("publishers")).getComponents()).containsKey("/event/Out__e");
    }

    @Test
    void logsInWithTheConfiguredFlowAndFailsTheStartOnWrongCredentials() throws Exception {
        // A new RSA key pair: the private key goes into a PEM file for the binder, and the public
        // key goes to the stub to check the assertion's signature.
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Path keyFile = Files.createTempFile("salesforce-user", ".pem");
        try (JcaPEMWriter writer = new JcaPEMWriter(Files.newBufferedWriter(keyFile))) {
            writer.writeObject(keyPair.getPrivate());
        }
        stub.addJwtUser("jwt-client", "jwt-user", keyPair.getPublic());
        // An empty function definition gives this second application no consumer bindings; apart
        // from that, only the JWT_BEARER login settings differ from run's.
        try (ConfigurableApplicationContext jwtApp = run("spring.cloud.function.definition=",
                "spring.cloud.stream.salesforce.binder.auth-flow=JWT_BEARER",
                "spring.cloud.stream.salesforce.binder.client-id=jwt-client",
                "spring.cloud.stream.salesforce.binder.username=jwt-user",
                "spring.cloud.stream.salesforce.binder.private-key-file=file:" + keyFile)) {
            // An acknowledged publish shows that the JWT login succeeded.
            assertThat(send(jwtApp.getBean(StreamBridge.class), "{\"Text__c\":\"signed\"}").get(10, TimeUnit.SECONDS)).isNull();
        }
        // A wrong password must stop the start with SalesforceAuthenticationException as root
        // cause; close runs only if the start succeeds anyway.
        assertThatThrownBy(() -> run("spring.cloud.function.definition=", "spring.cloud.stream.salesforce.binder.password=wrong").close())
                .hasRootCauseInstanceOf(SalesforceAuthenticationException.class);
    }

    private static ConfigurableApplicationContext run(String... overrides) {
        // The overrides are added after these settings and replace any with the same key, as the
        // tests do with spring.cloud.function.definition. The application runs without a web
        // server, so the tests use the bindings and health endpoints as beans.
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).properties(
                "spring.cloud.function.definition=earliest;latest;custom;lvq;batch",
                "spring.cloud.stream.output-bindings=out",
                "spring.cloud.stream.default-binder=salesforce",
                "spring.cloud.stream.bindings.earliest-in-0.destination=/event/Earliest__e",
                "spring.cloud.stream.bindings.latest-in-0.destination=/event/Latest__e",
                "spring.cloud.stream.bindings.latest-in-0.group=restartable",
                "spring.cloud.stream.bindings.custom-in-0.destination=/event/Custom__e",
                "spring.cloud.stream.bindings.lvq-in-0.destination=/event/Lvq__e",
                "spring.cloud.stream.bindings.batch-in-0.destination=/event/Batch__e",
                "spring.cloud.stream.bindings.out-out-0.destination=/event/Out__e",
                "spring.cloud.stream.salesforce.bindings.earliest-in-0.consumer.replay-preset=EARLIEST",
                "spring.cloud.stream.salesforce.bindings.latest-in-0.consumer.batch-size=1",
                "spring.cloud.stream.salesforce.bindings.batch-in-0.consumer.batch-size=2",
                "spring.cloud.stream.salesforce.bindings.custom-in-0.consumer.replay-preset=CUSTOM",
                "spring.cloud.stream.salesforce.bindings.custom-in-0.consumer.replay-id=MQ==",
                "spring.cloud.stream.salesforce.bindings.lvq-in-0.consumer.lvq=salesforce/lvq",
                "spring.cloud.stream.salesforce.binder.pubsub-api-endpoint=127.0.0.1",
                "spring.cloud.stream.salesforce.binder.pubsub-api-port=" + stub.port(),
                "spring.cloud.stream.salesforce.binder.login-url=" + stub.loginUrl(),
                "spring.cloud.stream.salesforce.binder.client-id=client",
                "spring.cloud.stream.salesforce.binder.client-secret=secret",
                "spring.cloud.stream.salesforce.binder.username=user",
                "spring.cloud.stream.salesforce.binder.password=pw",
                "solace.java.host=salesforce-binder-test",
                "management.endpoints.web.exposure.include=bindings,health",
                "management.endpoint.health.show-components=always").properties(overrides).run();
    }

    private static void saveReplayIdOnLvq(String replayId) throws Exception {
        JCSMPProperties properties = new JCSMPProperties();
        // The same host as solace.java.host in run, so the lvq binding finds this message.
        properties.setProperty("host", "salesforce-binder-test");
        JCSMPSession session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
        session.connect();
        Queue lvq = JCSMPFactory.onlyInstance().createQueue("salesforce/lvq");
        session.provision(lvq, new EndpointProperties(), JCSMPSession.WAIT_FOR_CONFIRM);
        BytesMessage message = JCSMPFactory.onlyInstance().createMessage(BytesMessage.class);
        SDTMap userProperties = JCSMPFactory.onlyInstance().createMap();
        // The replay id is stored as UTF-8 bytes under SFDC_INTERNAL_REPLAY_ID, the form the
        // inbound header shows in the first test.
        userProperties.putObject("SFDC_INTERNAL_REPLAY_ID", replayId.getBytes(StandardCharsets.UTF_8));
        message.setProperties(userProperties);
        session.getMessageProducer(null).send(message, lvq);
        session.closeSession();
    }

    private static String schemaJson(String topic) {
        // CreatedDate is a long that defaults to 0 and Text__c a nullable string that defaults to
        // null; only the record name changes with the topic.
        return "{\"type\":\"record\",\"name\":\"" + topic + "__e\",\"fields\":["
                + "{\"name\":\"CreatedDate\",\"type\":\"long\",\"default\":0},"
                + "{\"name\":\"Text__c\",\"type\":[\"null\",\"string\"],\"default\":null}]}";
    }

    private static void publish(String topic, String text) throws Exception {
        // The event is encoded with the binder's own helper, and only the payload bytes go to the
        // stub, with the same random id as event id.
        SchemaInfo schemaInfo = SchemaInfo.newBuilder().setSchemaJson(schemaJson(topic)).build();
        String id = UUID.randomUUID().toString();
        stub.publish("/event/" + topic + "__e", id,
                SalesforceHelper.createProducerEvent(schemaInfo, Map.of("Text__c", text), id).getPayload().toByteArray());
    }

    private static CompletableFuture<Throwable> send(StreamBridge bridge, String json) {
        // Completed with null on acknowledgment and with the cause on failure, so callers can wait
        // on one value with a timeout.
        CompletableFuture<Throwable> outcome = new CompletableFuture<>();
        bridge.send("out-out-0", MessageBuilder.withPayload(json)
                .setHeader("solace_connector_scst_publishAcknowledgmentCallback", new PublishAcknowledgmentCallback() {
                    @Override
                    public void onPublishSuccess() {
                        outcome.complete(null);
                    }

                    @Override
                    public void onPublishFailure(Throwable cause) {
                        outcome.complete(cause);
                    }
                }).build());
        return outcome;
    }

    private static void awaitSubscribed(String topic) {
        // Waits up to 10 seconds for exactly one subscriber on the topic.
        await().atMost(10, TimeUnit.SECONDS).until(() -> stub.subscriberCount(topic) == 1);
    }

    private static Message<String> next(String binding) throws InterruptedException {
        // computeIfAbsent lets a test wait on a binding before its first message arrives, since
        // the consumer adds to the same queue.
        Message<String> message = RECEIVED.computeIfAbsent(binding, b -> new LinkedBlockingQueue<>()).poll(10, TimeUnit.SECONDS);
        assertThat(message).as("message on " + binding).isNotNull();
        return message;
    }

    private static List<String> texts(String binding, int count) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String payload = next(binding).getPayload();
            // Takes the Text__c value out of the payload text: {"CreatedDate": 0, "Text__c":
            // "two"} yields two.
            texts.add(payload.replaceAll(".*\"Text__c\": \"([^\"]*)\".*", "$1"));
        }
        return texts;
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        private static Consumer<Message<String>> into(String binding) {
            return message -> RECEIVED.computeIfAbsent(binding, b -> new LinkedBlockingQueue<>()).add(message);
        }

        @Bean
        Consumer<Message<String>> earliest() {
            return into("earliest");
        }

        @Bean
        Consumer<Message<String>> latest() {
            return into("latest");
        }

        @Bean
        Consumer<Message<String>> custom() {
            return into("custom");
        }

        @Bean
        Consumer<Message<String>> lvq() {
            return into("lvq");
        }

        @Bean
        Consumer<Message<String>> batch() {
            // the event "pause" pauses its own binding in the middle of its batch
            return message -> {
                // Matches the quoted text value "pause" and uses the shared static app; the
                // binding is paused before the message is queued, and the event itself is still
                // queued.
                if (message.getPayload().contains("\"pause\"")) {
                    app.getBean(BindingsEndpoint.class).changeState("batch-in-0", State.PAUSED);
                }
                into("batch").accept(message);
            };
        }
    }
}
