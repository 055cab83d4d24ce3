/*
 * Stand-in for the Google Cloud Pub/Sub Subscriber gRPC service (subscriptions, Pull, StreamingPull,
 * Acknowledge, ModifyAckDeadline), backed by PubSubStubServer's in-memory state.
 */
package com.jalverex.stubs.gcppubsub;

import java.util.Collections;

import com.google.protobuf.Empty;
import com.google.pubsub.v1.AcknowledgeRequest;
import com.google.pubsub.v1.GetSubscriptionRequest;
import com.google.pubsub.v1.ModifyAckDeadlineRequest;
import com.google.pubsub.v1.PullRequest;
import com.google.pubsub.v1.PullResponse;
import com.google.pubsub.v1.StreamingPullRequest;
import com.google.pubsub.v1.StreamingPullResponse;
import com.google.pubsub.v1.Subscription;
import com.google.pubsub.v1.SubscriberGrpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

/**
 * Serves only CreateSubscription, GetSubscription, Pull, Acknowledge, ModifyAckDeadline and
 * StreamingPull; other Subscriber calls get UNIMPLEMENTED from the generated base, unlike Pub/Sub.
 */
final class SubscriberService extends SubscriberGrpc.SubscriberImplBase {

    private final PubSubStubServer store;

    SubscriberService(PubSubStubServer store) {
        this.store = store;
    }

    @Override
    public void createSubscription(Subscription request, StreamObserver<Subscription> responseObserver) {
        Calls.unary(responseObserver, () -> store.createSubscription(request));
    }

    @Override
    public void getSubscription(GetSubscriptionRequest request, StreamObserver<Subscription> responseObserver) {
        Calls.unary(responseObserver, () -> store.getSubscription(request.getSubscription()));
    }

    @Override
    public void pull(PullRequest request, StreamObserver<PullResponse> responseObserver) {
        Calls.unary(responseObserver, () -> PullResponse.newBuilder()
                .addAllReceivedMessages(store.pull(request.getSubscription(), request.getMaxMessages(),
                        request.getReturnImmediately()))
                .build());
    }

    @Override
    public void acknowledge(AcknowledgeRequest request, StreamObserver<Empty> responseObserver) {
        Calls.unary(responseObserver, () -> {
            store.acknowledge(request.getSubscription(), request.getAckIdsList());
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public void modifyAckDeadline(ModifyAckDeadlineRequest request, StreamObserver<Empty> responseObserver) {
        Calls.unary(responseObserver, () -> {
            store.modifyAckDeadline(request.getSubscription(), request.getAckIdsList(),
                    Collections.nCopies(request.getAckIdsCount(), request.getAckDeadlineSeconds()));
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public StreamObserver<StreamingPullRequest> streamingPull(StreamObserver<StreamingPullResponse> responseObserver) {
        return new StreamObserver<>() {
            private PubSubStubServer.PullStream stream;
            private boolean failed;

            @Override
            public void onNext(StreamingPullRequest request) {
                if (failed) {
                    return;
                }
                try {
                    if (stream == null) {
                        // Of the first request's flow control, only max_outstanding_messages
                        // reaches the store; max_outstanding_bytes is ignored here, while Pub/Sub
                        // honours the byte limit.
                        stream = store.openStream(request.getSubscription(), responseObserver,
                                request.getStreamAckDeadlineSeconds(), request.getMaxOutstandingMessages());
                    }
                    if (request.getAckIdsCount() > 0) {
                        store.acknowledge(stream.subscription(), request.getAckIdsList());
                    }
                    if (request.getModifyDeadlineAckIdsCount() != request.getModifyDeadlineSecondsCount()) {
                        throw Status.INVALID_ARGUMENT
                                .withDescription("modify_deadline_seconds and modify_deadline_ack_ids differ in length")
                                .asRuntimeException();
                    }
                    if (request.getModifyDeadlineAckIdsCount() > 0) {
                        store.modifyAckDeadline(stream.subscription(), request.getModifyDeadlineAckIdsList(),
                                request.getModifyDeadlineSecondsList());
                    }
                } catch (RuntimeException e) {
                    failed = true;
                    if (stream != null) {
                        store.closeStream(stream, false);
                    }
                    responseObserver.onError(Calls.status(e));
                }
            }

            @Override
            public void onError(Throwable t) {
                if (stream != null) {
                    store.closeStream(stream, false);
                }
            }

            @Override
            public void onCompleted() {
                if (failed) {
                    return;
                }
                if (stream != null) {
                    store.closeStream(stream, true);
                } else {
                    responseObserver.onCompleted();
                }
            }
        };
    }
}
