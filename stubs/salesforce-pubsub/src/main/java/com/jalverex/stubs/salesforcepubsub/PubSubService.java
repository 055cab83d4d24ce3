/*
 * Part of the Salesforce Pub/Sub API stand-in: the eventbus.v1.PubSub service (GetTopic,
 * GetSchema, Subscribe, PublishStream) over the stand-in's in-memory topics. Subscribers get the
 * events published on their topic, as many as they have asked for, in replay order.
 */
package com.jalverex.stubs.salesforcepubsub;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.jalverex.stubs.salesforcepubsub.SalesforcePubSubStub.StoredEvent;
import com.jalverex.stubs.salesforcepubsub.SalesforcePubSubStub.Topic;
import com.jalverex.stubs.salesforcepubsub.proto.ConsumerEvent;
import com.jalverex.stubs.salesforcepubsub.proto.Error;
import com.jalverex.stubs.salesforcepubsub.proto.ErrorCode;
import com.jalverex.stubs.salesforcepubsub.proto.FetchRequest;
import com.jalverex.stubs.salesforcepubsub.proto.FetchResponse;
import com.jalverex.stubs.salesforcepubsub.proto.ProducerEvent;
import com.jalverex.stubs.salesforcepubsub.proto.PubSubGrpc;
import com.jalverex.stubs.salesforcepubsub.proto.PublishRequest;
import com.jalverex.stubs.salesforcepubsub.proto.PublishResponse;
import com.jalverex.stubs.salesforcepubsub.proto.PublishResult;
import com.jalverex.stubs.salesforcepubsub.proto.ReplayPreset;
import com.jalverex.stubs.salesforcepubsub.proto.SchemaInfo;
import com.jalverex.stubs.salesforcepubsub.proto.SchemaRequest;
import com.jalverex.stubs.salesforcepubsub.proto.TopicInfo;
import com.jalverex.stubs.salesforcepubsub.proto.TopicRequest;
import com.google.protobuf.ByteString;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DecoderFactory;

/**
 * Serves GetTopic, GetSchema, Subscribe and PublishStream from the in-memory topics; unlike the
 * real service, it keeps every published event for as long as it runs, with no retention window.
 */
final class PubSubService extends PubSubGrpc.PubSubImplBase {
    static final Metadata.Key<String> ERROR_CODE = Metadata.Key.of("error-code", Metadata.ASCII_STRING_MARSHALLER);

    private final SalesforcePubSubStub stub;

    PubSubService(SalesforcePubSubStub stub) {
        this.stub = stub;
    }

    @Override
    public void getTopic(TopicRequest request, StreamObserver<TopicInfo> responseObserver) {
        Topic topic = stub.topic(request.getTopicName());
        if (topic == null) {
            responseObserver.onError(error(Status.NOT_FOUND, "pubsub.topic.not.found", "Topic not found: " + request.getTopicName()));
            return;
        }
        // Always reports that publishing and subscribing are allowed, whereas the real service
        // reports these according to the calling user's permissions.
        responseObserver.onNext(TopicInfo.newBuilder().setTopicName(topic.name).setTenantGuid(stub.orgId())
                .setCanPublish(true).setCanSubscribe(true).setSchemaId(topic.schemaId).setRpcId(rpcId()).build());
        responseObserver.onCompleted();
    }

    @Override
    public void getSchema(SchemaRequest request, StreamObserver<SchemaInfo> responseObserver) {
        Schema schema = stub.schema(request.getSchemaId());
        if (schema == null) {
            responseObserver.onError(error(Status.NOT_FOUND, "pubsub.schema.not.found", "Schema not found: " + request.getSchemaId()));
            return;
        }
        responseObserver.onNext(SchemaInfo.newBuilder().setSchemaJson(schema.toString())
                .setSchemaId(request.getSchemaId()).setRpcId(rpcId()).build());
        responseObserver.onCompleted();
    }

    @Override
    public StreamObserver<FetchRequest> subscribe(StreamObserver<FetchResponse> responseObserver) {
        Subscription subscription = new Subscription((ServerCallStreamObserver<FetchResponse>) responseObserver);
        return new StreamObserver<>() {
            @Override
            public void onNext(FetchRequest request) {
                subscription.request(request);
            }

            @Override
            public void onError(Throwable t) {
                subscription.end();
            }

            @Override
            public void onCompleted() {
                subscription.end();
                subscription.complete();
            }
        };
    }

    @Override
    public StreamObserver<PublishRequest> publishStream(StreamObserver<PublishResponse> responseObserver) {
        return new StreamObserver<>() {
            @Override
            public void onNext(PublishRequest request) {
                PublishResponse response = publish(request);
                synchronized (responseObserver) {
                    responseObserver.onNext(response);
                }
            }

            @Override
            public void onError(Throwable t) {
                // the client went away: nothing to answer
            }

            @Override
            public void onCompleted() {
                synchronized (responseObserver) {
                    responseObserver.onCompleted();
                }
            }
        };
    }

    private PublishResponse publish(PublishRequest request) {
        Topic topic = stub.topic(request.getTopicName());
        PublishResponse.Builder response = PublishResponse.newBuilder().setRpcId(rpcId());
        if (topic != null) {
            response.setSchemaId(topic.schemaId);
        }
        for (ProducerEvent event : request.getEventsList()) {
            PublishResult.Builder result = PublishResult.newBuilder().setCorrelationKey(event.getId());
            String problem = topic == null ? "Topic not found: " + request.getTopicName() : validate(topic, event);
            if (problem != null) {
                result.setError(Error.newBuilder().setCode(ErrorCode.PUBLISH).setMsg(problem));
            } else {
                long replayId = topic.append(event);
                // Replay ids here are the decimal text of the event's position on its topic; the
                // real service's replay ids are opaque bytes that clients must not parse.
                result.setReplayId(ByteString.copyFromUtf8(Long.toString(replayId)));
            }
            response.addResults(result);
        }
        return response.build();
    }

    /** The event must name its topic's schema and its payload must be one record of that schema. */
    private String validate(Topic topic, ProducerEvent event) {
        if (!topic.schemaId.equals(event.getSchemaId())) {
            return "Schema id " + event.getSchemaId() + " is not the schema of " + topic.name;
        }
        if (event.getPayload().size() > stub.maxPayloadBytes()) {
            return "Event payload of " + event.getPayload().size() + " bytes exceeds " + stub.maxPayloadBytes() + " bytes";
        }
        try {
            BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(event.getPayload().toByteArray(), null);
            new GenericDatumReader<>(topic.schema).read(null, decoder);
            return decoder.isEnd() ? null : "Payload holds more than one record";
        } catch (Exception e) {
            return "Payload does not match the schema: " + e.getMessage();
        }
    }

    private static String rpcId() {
        return UUID.randomUUID().toString();
    }

    private static RuntimeException error(Status status, String errorCode, String description) {
        Metadata trailers = new Metadata();
        trailers.put(ERROR_CODE, errorCode);
        return status.withDescription(description).asRuntimeException(trailers);
    }

    /** One Subscribe stream: its topic, the position of the next event and how many are still asked for. */
    final class Subscription {
        private final ServerCallStreamObserver<FetchResponse> observer;
        private Topic topic;
        private int next;
        private int pending;
        private boolean ended;

        Subscription(ServerCallStreamObserver<FetchResponse> observer) {
            this.observer = observer;
            observer.setOnCancelHandler(this::end);
        }

        void request(FetchRequest request) {
            synchronized (this) {
                if (ended) {
                    return;
                }
                if (topic == null) {
                    Topic requested = stub.topic(request.getTopicName());
                    if (requested == null) {
                        fail(error(Status.NOT_FOUND, "pubsub.topic.not.found", "Topic not found: " + request.getTopicName()));
                        return;
                    }
                    Integer start = startPosition(requested, request);
                    if (start == null) {
                        fail(error(Status.INVALID_ARGUMENT, "pubsub.fetch.replayid.invalid",
                                "Replay id not valid for " + requested.name + ": " + request.getReplayId().toStringUtf8()));
                        return;
                    }
                    topic = requested;
                    next = start;
                    topic.subscriptions.add(this);
                }
                pending += request.getNumRequested();
            }
            deliver();
        }

        private Integer startPosition(Topic requested, FetchRequest request) {
            synchronized (requested) {
                if (request.getReplayPreset() == ReplayPreset.EARLIEST) {
                    // EARLIEST here replays from the first event ever published, since nothing
                    // ages out, while the real service goes back only as far as its retention
                    // window.
                    return 0;
                }
                if (request.getReplayPreset() != ReplayPreset.CUSTOM) {
                    return requested.events.size();
                }
                try {
                    long replayId = Long.parseLong(request.getReplayId().toStringUtf8());
                    return replayId >= 0 && replayId <= requested.events.size() ? (int) replayId : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        /** Sends the events the subscriber has asked for and not yet received. */
        synchronized void deliver() {
            if (ended || topic == null || pending == 0) {
                return;
            }
            List<StoredEvent> batch;
            synchronized (topic) {
                int end = Math.min(topic.events.size(), next + pending);
                batch = new ArrayList<>(topic.events.subList(next, end));
            }
            // No response is sent while there is nothing to deliver, whereas the real service
            // sends periodic keepalive responses with no events on an idle subscription.
            if (batch.isEmpty()) {
                return;
            }
            next += batch.size();
            pending -= batch.size();
            FetchResponse.Builder response = FetchResponse.newBuilder().setRpcId(rpcId()).setPendingNumRequested(pending)
                    .setLatestReplayId(batch.get(batch.size() - 1).replayIdBytes());
            for (StoredEvent stored : batch) {
                response.addEvents(ConsumerEvent.newBuilder().setEvent(stored.event()).setReplayId(stored.replayIdBytes()));
            }
            try {
                observer.onNext(response.build());
            } catch (RuntimeException e) {
                end();
            }
        }

        synchronized void end() {
            ended = true;
            if (topic != null) {
                topic.subscriptions.remove(this);
            }
        }

        synchronized void complete() {
            try {
                observer.onCompleted();
            } catch (RuntimeException e) {
                // already closed
            }
        }

        private void fail(RuntimeException error) {
            end();
            observer.onError(error);
        }
    }
}
