/*
 * Part of the Salesforce Pub/Sub API stand-in: every call must carry the instanceurl, tenantid and
 * accesstoken metadata of a session the stand-in's login endpoint opened; other calls are closed
 * UNAUTHENTICATED.
 */
package com.jalverex.stubs.salesforcepubsub;

import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

final class AuthInterceptor implements ServerInterceptor {
    private static final Metadata.Key<String> ACCESS_TOKEN = Metadata.Key.of("accesstoken", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> INSTANCE_URL = Metadata.Key.of("instanceurl", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> TENANT_ID = Metadata.Key.of("tenantid", Metadata.ASCII_STRING_MARSHALLER);

    private final SalesforcePubSubStub stub;

    AuthInterceptor(SalesforcePubSubStub stub) {
        this.stub = stub;
    }

    @Override
    public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers, ServerCallHandler<Q, R> next) {
        if (!stub.isIssued(headers.get(ACCESS_TOKEN)) || !stub.instanceUrl().equals(headers.get(INSTANCE_URL))
                || !stub.orgId().equals(headers.get(TENANT_ID))) {
            Metadata trailers = new Metadata();
            trailers.put(PubSubService.ERROR_CODE, "pubsub.auth.error");
            call.close(Status.UNAUTHENTICATED.withDescription("Invalid session: instanceurl, tenantid or accesstoken"), trailers);
            return new ServerCall.Listener<>() {
            };
        }
        return next.startCall(call, headers);
    }
}
