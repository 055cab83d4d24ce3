/*
 * Stand-in for the Google Cloud Pub/Sub Publisher gRPC service (topics and publishing), backed by
 * PubSubStubServer's in-memory state.
 */
package com.jalverex.stubs.gcppubsub;

import com.google.pubsub.v1.GetTopicRequest;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.Topic;

import io.grpc.stub.StreamObserver;

/**
 * Serves only CreateTopic, GetTopic and Publish; other Publisher calls get UNIMPLEMENTED from the
 * generated base, unlike Pub/Sub.
 */
final class PublisherService extends PublisherGrpc.PublisherImplBase {

    private final PubSubStubServer store;

    PublisherService(PubSubStubServer store) {
        this.store = store;
    }

    @Override
    public void createTopic(Topic request, StreamObserver<Topic> responseObserver) {
        Calls.unary(responseObserver, () -> store.createTopic(request));
    }

    @Override
    public void getTopic(GetTopicRequest request, StreamObserver<Topic> responseObserver) {
        Calls.unary(responseObserver, () -> store.getTopic(request.getTopic()));
    }

    @Override
    public void publish(PublishRequest request, StreamObserver<PublishResponse> responseObserver) {
        Calls.unary(responseObserver, () -> PublishResponse.newBuilder()
                .addAllMessageIds(store.publish(request.getTopic(), request.getMessagesList()))
                .build());
    }
}
