/*
 * Stand-in for the Google Cloud Pub/Sub service: a plaintext gRPC server on 127.0.0.1 serving the
 * Publisher and Subscriber services of the served grpc-google-cloud-pubsub-v1 classes, with topics,
 * subscriptions, leases and redelivery kept in memory. Point a client at it with
 * spring.cloud.gcp.pubsub.emulator-host=127.0.0.1:<port>.
 */
package com.jalverex.stubs.gcppubsub;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.StreamingPullResponse;
import com.google.pubsub.v1.Subscription;
import com.google.pubsub.v1.Topic;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

/**
 * Starts and stops the stand-in and holds its state. In a test: {@code PubSubStubServer.start(0)},
 * {@link #getPort()} / {@link #getEmulatorHost()}, then {@link #stop()}. By itself: {@code main(port)}.
 */
public final class PubSubStubServer {

    static final String HOST = "127.0.0.1";
    private static final int DEFAULT_ACK_DEADLINE_SECONDS = 10;

    private final Map<String, TopicState> topics = new LinkedHashMap<>();
    private final Map<String, SubscriptionState> subscriptions = new LinkedHashMap<>();
    private final Map<String, List<PubsubMessage>> published = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final ScheduledExecutorService dispatcher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pubsub-stub-dispatcher");
        t.setDaemon(true);
        return t;
    });
    private Server server;

    private PubSubStubServer() {
    }

    /** Starts a stand-in on 127.0.0.1 at the given port (0 = any free port). */
    public static PubSubStubServer start(int port) throws IOException {
        PubSubStubServer stub = new PubSubStubServer();
        stub.server = NettyServerBuilder.forAddress(new InetSocketAddress(HOST, port))
                .permitKeepAliveWithoutCalls(true)
                .permitKeepAliveTime(1, TimeUnit.SECONDS)
                .addService(new PublisherService(stub))
                .addService(new SubscriberService(stub))
                .build()
                .start();
        stub.dispatcher.scheduleWithFixedDelay(stub::dispatch, 100, 100, TimeUnit.MILLISECONDS);
        return stub;
    }

    public int getPort() {
        return server.getPort();
    }

    /** The value for spring.cloud.gcp.pubsub.emulator-host. */
    public String getEmulatorHost() {
        return HOST + ":" + getPort();
    }

    public void stop() {
        server.shutdownNow();
        dispatcher.shutdownNow();
        try {
            server.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Messages published to a topic (full name projects/p/topics/t), in order. */
    public synchronized List<PubsubMessage> published(String topic) {
        return List.copyOf(published.getOrDefault(topic, List.of()));
    }

    /** Message ids handed out on a subscription (full name), a redelivery showing again. */
    public synchronized List<String> delivered(String subscription) {
        SubscriptionState sub = subscriptions.get(subscription);
        return sub == null ? List.of() : List.copyOf(sub.delivered);
    }

    /** Message ids acknowledged on a subscription (full name). */
    public synchronized List<String> acknowledged(String subscription) {
        SubscriptionState sub = subscriptions.get(subscription);
        return sub == null ? List.of() : List.copyOf(sub.acknowledged);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        PubSubStubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Pub/Sub stand-in listening on " + stub.getEmulatorHost());
        stub.server.awaitTermination();
    }

    // ---- topics and publishing

    synchronized Topic createTopic(Topic topic) {
        // Any name is accepted here. Google Cloud Pub/Sub requires
        // projects/{project}/topics/{topic} with a topic id of 3 to 255 allowed characters
        // starting with a letter, and answers INVALID_ARGUMENT otherwise.
        if (topics.containsKey(topic.getName())) {
            throw Status.ALREADY_EXISTS.withDescription("Topic already exists").asRuntimeException();
        }
        topics.put(topic.getName(), new TopicState(topic));
        return topic;
    }

    synchronized Topic getTopic(String name) {
        return topic(name).topic;
    }

    synchronized List<String> publish(String topicName, List<PubsubMessage> messages) {
        TopicState topic = topic(topicName);
        Instant now = Instant.now();
        Timestamp publishTime = Timestamp.newBuilder().setSeconds(now.getEpochSecond()).setNanos(now.getNano()).build();
        List<String> messageIds = new ArrayList<>();
        // Every message is stored, even one with empty data and no attributes, which Google Cloud
        // Pub/Sub refuses with INVALID_ARGUMENT.
        for (PubsubMessage message : messages) {
            PubsubMessage stored = message.toBuilder()
                    .setMessageId(Long.toString(ids.incrementAndGet()))
                    .setPublishTime(publishTime)
                    .build();
            messageIds.add(stored.getMessageId());
            published.computeIfAbsent(topicName, k -> new ArrayList<>()).add(stored);
            for (String subscription : topic.subscriptions) {
                subscriptions.get(subscription).ready.add(stored);
            }
        }
        notifyAll();
        dispatcher.execute(this::dispatch);
        return messageIds;
    }

    private TopicState topic(String name) {
        TopicState topic = topics.get(name);
        if (topic == null) {
            throw Status.NOT_FOUND.withDescription("Resource not found (resource=" + name + ").").asRuntimeException();
        }
        return topic;
    }

    // ---- subscriptions

    synchronized Subscription createSubscription(Subscription request) {
        if (subscriptions.containsKey(request.getName())) {
            throw Status.ALREADY_EXISTS.withDescription("Subscription already exists").asRuntimeException();
        }
        TopicState topic = topic(request.getTopic());
        // Any positive ack deadline is kept as given; Google Cloud Pub/Sub accepts only 10 to 600
        // seconds, with 0 meaning the 10-second default.
        Subscription subscription = request.getAckDeadlineSeconds() > 0 ? request
                : request.toBuilder().setAckDeadlineSeconds(DEFAULT_ACK_DEADLINE_SECONDS).build();
        subscriptions.put(subscription.getName(), new SubscriptionState(subscription));
        topic.subscriptions.add(subscription.getName());
        return subscription;
    }

    synchronized Subscription getSubscription(String name) {
        return subscription(name).subscription;
    }

    private SubscriptionState subscription(String name) {
        SubscriptionState sub = subscriptions.get(name);
        if (sub == null) {
            throw Status.NOT_FOUND.withDescription("Resource not found (resource=" + name + ").").asRuntimeException();
        }
        return sub;
    }

    /** Leases up to max ready messages; waits up to a second for one unless told to return at once. */
    synchronized List<ReceivedMessage> pull(String name, int max, boolean returnImmediately) throws InterruptedException {
        SubscriptionState sub = subscription(name);
        long waitUntil = System.currentTimeMillis() + 1000;
        while (sub.ready.isEmpty() && !returnImmediately && System.currentTimeMillis() < waitUntil) {
            wait(Math.max(1, waitUntil - System.currentTimeMillis()));
        }
        List<ReceivedMessage> received = new ArrayList<>();
        // A max of 0 or less still leases one message here, whereas Google Cloud Pub/Sub rejects a
        // pull whose maxMessages is not positive.
        while (!sub.ready.isEmpty() && received.size() < Math.max(1, max)) {
            received.add(lease(sub, null, sub.subscription.getAckDeadlineSeconds()));
        }
        return received;
    }

    synchronized void acknowledge(String name, List<String> ackIds) {
        SubscriptionState sub = subscription(name);
        for (String ackId : ackIds) {
            Lease lease = release(sub, ackId);
            if (lease != null) {
                sub.acknowledged.add(lease.message.getMessageId());
            }
        }
    }

    /** Seconds 0 hands the messages back for redelivery; more extends the lease. */
    synchronized void modifyAckDeadline(String name, List<String> ackIds, List<Integer> seconds) {
        SubscriptionState sub = subscription(name);
        for (int i = 0; i < ackIds.size(); i++) {
            int deadline = seconds.get(i);
            if (deadline == 0) {
                Lease lease = release(sub, ackIds.get(i));
                if (lease != null) {
                    sub.ready.addFirst(lease.message);
                }
            } else {
                Lease lease = sub.leases.get(ackIds.get(i));
                if (lease != null) {
                    // Any nonzero value is applied as given, so a negative one sets a deadline
                    // already past and the next dispatch redelivers the message. Google Cloud
                    // Pub/Sub accepts only 0 to 600 seconds here.
                    lease.deadline = System.currentTimeMillis() + deadline * 1000L;
                }
            }
        }
        notifyAll();
        dispatcher.execute(this::dispatch);
    }

    // ---- streaming pull

    synchronized PullStream openStream(String name, StreamObserver<StreamingPullResponse> observer,
            int ackDeadlineSeconds, long maxOutstanding) {
        SubscriptionState sub = subscription(name);
        PullStream stream = new PullStream(sub, observer,
                ackDeadlineSeconds > 0 ? ackDeadlineSeconds : sub.subscription.getAckDeadlineSeconds(), maxOutstanding);
        sub.streams.add(stream);
        dispatcher.execute(this::dispatch);
        return stream;
    }

    /** Drops the stream; its leased messages stay leased until their deadline passes. */
    synchronized void closeStream(PullStream stream, boolean complete) {
        stream.sub.streams.remove(stream);
        if (complete) {
            try {
                stream.observer.onCompleted();
            } catch (RuntimeException e) {
                // the call is already gone
            }
        }
    }

    /** Returns expired leases to the ready queue and hands ready messages to the open streams. */
    private synchronized void dispatch() {
        long now = System.currentTimeMillis();
        for (SubscriptionState sub : subscriptions.values()) {
            List<Lease> expired = sub.leases.values().stream().filter(l -> l.deadline <= now).toList();
            for (Lease lease : expired) {
                release(sub, lease.ackId);
                sub.ready.addFirst(lease.message);
            }
            for (PullStream stream : List.copyOf(sub.streams)) {
                List<ReceivedMessage> batch = new ArrayList<>();
                while (!sub.ready.isEmpty() && (stream.maxOutstanding <= 0 || stream.outstanding < stream.maxOutstanding)) {
                    batch.add(lease(sub, stream, stream.ackDeadlineSeconds));
                }
                if (batch.isEmpty()) {
                    continue;
                }
                try {
                    stream.observer.onNext(StreamingPullResponse.newBuilder().addAllReceivedMessages(batch).build());
                } catch (RuntimeException e) {
                    sub.streams.remove(stream);
                    for (int i = batch.size() - 1; i >= 0; i--) {
                        release(sub, batch.get(i).getAckId());
                        sub.ready.addFirst(batch.get(i).getMessage());
                    }
                }
            }
        }
    }

    private ReceivedMessage lease(SubscriptionState sub, PullStream stream, int deadlineSeconds) {
        PubsubMessage message = sub.ready.poll();
        String ackId = sub.subscription.getName() + "/" + message.getMessageId() + "/" + ids.incrementAndGet();
        sub.leases.put(ackId, new Lease(ackId, message, stream, System.currentTimeMillis() + deadlineSeconds * 1000L));
        if (stream != null) {
            stream.outstanding++;
        }
        sub.delivered.add(message.getMessageId());
        return ReceivedMessage.newBuilder().setAckId(ackId).setMessage(message).build();
    }

    private static Lease release(SubscriptionState sub, String ackId) {
        Lease lease = sub.leases.remove(ackId);
        if (lease != null && lease.stream != null) {
            lease.stream.outstanding--;
        }
        return lease;
    }

    private static final class TopicState {
        final Topic topic;
        final List<String> subscriptions = new ArrayList<>();

        TopicState(Topic topic) {
            this.topic = topic;
        }
    }

    private static final class SubscriptionState {
        final Subscription subscription;
        final Deque<PubsubMessage> ready = new ArrayDeque<>();
        final Map<String, Lease> leases = new LinkedHashMap<>();
        final List<PullStream> streams = new ArrayList<>();
        final List<String> delivered = new ArrayList<>();
        final List<String> acknowledged = new ArrayList<>();

        SubscriptionState(Subscription subscription) {
            this.subscription = subscription;
        }
    }

    private static final class Lease {
        final String ackId;
        final PubsubMessage message;
        final PullStream stream;
        long deadline;

        Lease(String ackId, PubsubMessage message, PullStream stream, long deadline) {
            this.ackId = ackId;
            this.message = message;
            this.stream = stream;
            this.deadline = deadline;
        }
    }

    /** One open StreamingPull call. */
    static final class PullStream {
        final SubscriptionState sub;
        final StreamObserver<StreamingPullResponse> observer;
        final int ackDeadlineSeconds;
        final long maxOutstanding;
        int outstanding;

        PullStream(SubscriptionState sub, StreamObserver<StreamingPullResponse> observer, int ackDeadlineSeconds,
                long maxOutstanding) {
            this.sub = sub;
            this.observer = observer;
            this.ackDeadlineSeconds = ackDeadlineSeconds;
            this.maxOutstanding = maxOutstanding;
        }

        String subscription() {
            return sub.subscription.getName();
        }
    }
}
