/*
 * Stand-in for the Salesforce Pub/Sub API: the eventbus.v1.PubSub gRPC service over TLS and the
 * login server's OAuth token endpoint, both on 127.0.0.1, keeping topics, schemas and published
 * events in memory. Runs by itself (main) or inside a test's JVM.
 */
package com.jalverex.stubs.salesforcepubsub;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.jalverex.stubs.salesforcepubsub.proto.ProducerEvent;
import com.google.protobuf.ByteString;

import io.grpc.Server;
import io.grpc.ServerInterceptors;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import org.apache.avro.Schema;

public class SalesforcePubSubStub implements AutoCloseable {

    /** Largest accepted event payload, as on the real service (1 MB) unless set lower. */
    private volatile int maxPayloadBytes = 1024 * 1024;
    private final String orgId = "00D000000000001AAA";
    private final Map<String, Topic> topics = new ConcurrentHashMap<>();
    private final Map<String, Schema> schemas = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, PublicKey> jwtKeys = new ConcurrentHashMap<>();
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private final Server server;
    private final LoginEndpoint loginEndpoint;

    /**
     * @param port gRPC port, 0 for any free one
     * @param loginPort port of the login endpoint, 0 for any free one
     */
    public SalesforcePubSubStub(int port, int loginPort) throws Exception {
        TlsServerCredentials credentials = (TlsServerCredentials) TlsServerCredentials.newBuilder()
                .keyManager(TlsMaterial.get().keyManagerFactory.getKeyManagers()).build();
        // The client pings every 60 s, even without calls.
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port), credentials)
                .permitKeepAliveTime(30, TimeUnit.SECONDS)
                .permitKeepAliveWithoutCalls(true)
                .addService(ServerInterceptors.intercept(new PubSubService(this), new AuthInterceptor(this)))
                .build();
        loginEndpoint = new LoginEndpoint(this, loginPort);
    }

    public SalesforcePubSubStub start() throws Exception {
        server.start();
        loginEndpoint.start();
        return this;
    }

    @Override
    public void close() throws InterruptedException {
        loginEndpoint.stop();
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    public int port() {
        return server.getPort();
    }

    public String loginUrl() {
        return "https://127.0.0.1:" + loginEndpoint.port();
    }

    /**
     * The real service gives an instance URL on the org's own domain, apart from the login server.
     * Here both are the one login endpoint.
     */
    public String instanceUrl() {
        return loginUrl();
    }

    public String orgId() {
        return orgId;
    }

    /** Writes the trust store (PKCS12, password "changeit") holding the certificate the servers present. */
    public static void writeTrustStore(Path file) throws Exception {
        TlsMaterial.get().writeTrustStore(file);
    }

    /** A connected app client and a user that may log in through it. */
    public void addUser(String clientId, String clientSecret, String username, String password) {
        users.put(clientId + "\n" + clientSecret + "\n" + username, password);
    }

    /** A connected app client and a user that may log in through it with a JWT signed by the user's key. */
    public void addJwtUser(String clientId, String username, PublicKey publicKey) {
        jwtKeys.put(clientId + "\n" + username, publicKey);
    }

    public void setMaxPayloadBytes(int maxPayloadBytes) {
        this.maxPayloadBytes = maxPayloadBytes;
    }

    /** Creates a topic that can be published to and subscribed to, with the Avro record schema given. */
    public void createTopic(String topicName, String schemaJson) {
        Schema schema = new Schema.Parser().parse(schemaJson);
        String schemaId = HexFormat.of().formatHex(schema.toString().getBytes(StandardCharsets.UTF_8), 0, 8)
                + Integer.toHexString(schema.hashCode());
        schemas.put(schemaId, schema);
        topics.put(topicName, new Topic(topicName, schemaId, schema));
    }

    /** Publishes an event (Avro binary payload) on a topic, as another publisher would; returns its replay id. */
    public long publish(String topicName, String eventId, byte[] payload) {
        Topic topic = topics.get(topicName);
        ProducerEvent event = ProducerEvent.newBuilder().setId(eventId).setSchemaId(topic.schemaId)
                .setPayload(ByteString.copyFrom(payload)).build();
        return topic.append(event);
    }

    /** The events published on a topic so far, in replay order. */
    public List<ProducerEvent> events(String topicName) {
        Topic topic = topics.get(topicName);
        synchronized (topic) {
            return topic.events.stream().map(StoredEvent::event).toList();
        }
    }

    /** Open Subscribe streams on a topic. */
    public int subscriberCount(String topicName) {
        return topics.get(topicName).subscriptions.size();
    }

    Topic topic(String name) {
        return topics.get(name);
    }

    Schema schema(String schemaId) {
        return schemas.get(schemaId);
    }

    int maxPayloadBytes() {
        return maxPayloadBytes;
    }

    String userIdFor(String clientId, String clientSecret, String username, String password) {
        String expected = users.get(clientId + "\n" + clientSecret + "\n" + username);
        return expected != null && expected.equals(password) ? userIdFor(username) : null;
    }

    String userIdFor(String username) {
        // This is a made-up id from the username's hash, with the user prefix 005 and up to 7 hex
        // digits after it. It is not a 15- or 18-character record id as the real service gives.
        return "005" + Integer.toHexString(username.hashCode() & 0xfffffff);
    }

    PublicKey jwtKeyFor(String clientId, String username) {
        return jwtKeys.get(clientId + "\n" + username);
    }

    void issue(String token) {
        issuedTokens.add(token);
    }

    boolean isIssued(String token) {
        return token != null && issuedTokens.contains(token);
    }

    record StoredEvent(long replayId, ProducerEvent event) {
        /** Replay ids travel as the decimal text of the event's position on its topic. */
        ByteString replayIdBytes() {
            // The real service's replay ids are opaque bytes, not decimal text.
            return ByteString.copyFromUtf8(Long.toString(replayId));
        }
    }

    static final class Topic {
        final String name;
        final String schemaId;
        final Schema schema;
        final List<StoredEvent> events = new ArrayList<>();
        final List<PubSubService.Subscription> subscriptions = new CopyOnWriteArrayList<>();

        Topic(String name, String schemaId, Schema schema) {
            this.name = name;
            this.schemaId = schemaId;
            this.schema = schema;
        }

        long append(ProducerEvent event) {
            long replayId;
            synchronized (this) {
                replayId = events.size() + 1;
                events.add(new StoredEvent(replayId, event));
            }
            subscriptions.forEach(PubSubService.Subscription::deliver);
            return replayId;
        }
    }

    /**
     * Starts the stand-in. Options (all optional): --port=7443 --login-port=8443
     * --truststore=target/salesforce-pubsub-truststore.p12 --topic=/event/Example__e (repeatable;
     * each gets a schema with a Text__c field) --client-id=example-client --client-secret=example-secret
     * --username=user@example.com --password=example-password
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new ConcurrentHashMap<>(Map.of("port", "7443", "login-port", "8443",
                "truststore", "target/salesforce-pubsub-truststore.p12", "client-id", "example-client",
                "client-secret", "example-secret", "username", "user@example.com", "password", "example-password"));
        List<String> topicNames = new ArrayList<>();
        for (String arg : args) {
            String[] kv = arg.replaceFirst("^--", "").split("=", 2);
            if (kv[0].equals("topic")) {
                topicNames.add(kv[1]);
            } else {
                options.put(kv[0], kv[1]);
            }
        }
        if (topicNames.isEmpty()) {
            topicNames.add("/event/Example__e");
        }
        SalesforcePubSubStub stub = new SalesforcePubSubStub(Integer.parseInt(options.get("port")),
                Integer.parseInt(options.get("login-port")));
        stub.addUser(options.get("client-id"), options.get("client-secret"), options.get("username"), options.get("password"));
        for (String topicName : topicNames) {
            String recordName = topicName.substring(topicName.lastIndexOf('/') + 1);
            stub.createTopic(topicName, "{\"type\":\"record\",\"name\":\"" + recordName + "\",\"fields\":["
                    + "{\"name\":\"CreatedDate\",\"type\":\"long\",\"default\":0},"
                    + "{\"name\":\"CreatedById\",\"type\":[\"null\",\"string\"],\"default\":null},"
                    + "{\"name\":\"Text__c\",\"type\":[\"null\",\"string\"],\"default\":null}]}");
        }
        Path trustStore = Path.of(options.get("truststore"));
        writeTrustStore(trustStore);
        stub.start();
        System.out.printf("Salesforce Pub/Sub stand-in: gRPC 127.0.0.1:%d, login %s, topics %s%n"
                        + "Clients trust it with -Djavax.net.ssl.trustStore=%s -Djavax.net.ssl.trustStorePassword=%s%n",
                stub.port(), stub.loginUrl(), topicNames, trustStore.toAbsolutePath(), TlsMaterial.PASSWORD);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stub.close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        stub.server.awaitTermination();
    }
}
