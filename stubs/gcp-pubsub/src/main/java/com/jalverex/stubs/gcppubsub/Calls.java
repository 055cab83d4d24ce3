/*
 * Part of the Google Cloud Pub/Sub stand-in: answers a unary gRPC call with a value or with the
 * status of the failure.
 */
package com.jalverex.stubs.gcppubsub;

import java.util.concurrent.Callable;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

final class Calls {

    private Calls() {
    }

    static <T> void unary(StreamObserver<T> observer, Callable<T> call) {
        T value;
        try {
            value = call.call();
        } catch (Exception e) {
            observer.onError(status(e));
            return;
        }
        observer.onNext(value);
        observer.onCompleted();
    }

    static StatusRuntimeException status(Exception e) {
        if (e instanceof StatusRuntimeException statusException) {
            return statusException;
        }
        if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        return Status.INTERNAL.withDescription(e.toString()).withCause(e).asRuntimeException();
    }
}
