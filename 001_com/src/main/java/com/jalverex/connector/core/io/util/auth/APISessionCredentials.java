/*
 * Attaches the instance URL, tenant id and access token from an AuthStrategy as gRPC headers on
 * each call. The constructor fetches credentials once and lets any authentication failure
 * propagate. After that, each call reuses the cached credentials until they are two minutes old. A
 * stale call refreshes on the executor gRPC supplies and then applies the headers, or fails the
 * call with UNAUTHENTICATED if the refresh throws.
 */
package com.jalverex.connector.core.io.util.auth;

import com.jalverex.connector.core.io.sfdc.auth.strategies.AuthStrategy;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;

import io.grpc.CallCredentials;
import io.grpc.Metadata;
import io.grpc.Status;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APISessionCredentials extends CallCredentials {
    // gRPC metadata keys
    public static final Metadata.Key<String> INSTANCE_URL_KEY = keyOf("instanceUrl");
    public static final Metadata.Key<String> SESSION_TOKEN_KEY = keyOf("accessToken");
    public static final Metadata.Key<String> TENANT_ID_KEY = keyOf("tenantId");

    // Auth strategy
    private final AuthStrategy authStrategy;

    // Token caching fields
    private AuthStrategy.Credentials credentials;
    /**
     * Starts at zero, so isTokenExpired is true at construction and the constructor's fetch passes
     * its guard.
     */
    private volatile long lastRefreshTime;

    // Configuration constants
    private static final long TOKEN_REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);

    // Logger
    private static final Logger log = LoggerFactory.getLogger(APISessionCredentials.class);

    /**
     * Constructor accepting an AuthStrategy for creating and refreshing auth tokens.
     * 
     * @param authStrategy The authentication strategy for obtaining credentials
     * @throws SalesforceAuthenticationException If initial authentication fails
     */
    public APISessionCredentials(AuthStrategy authStrategy)
            throws SalesforceAuthenticationException {
        this.authStrategy = authStrategy;
        // Runs eagerly, so a bad strategy fails here instead of on the first call.
        fetchCredentials();
    }

    @Override
    public void applyRequestMetadata(RequestInfo requestInfo, Executor executor,
            MetadataApplier metadataApplier) {
        // Each branch ends in exactly one apply or fail on the applier, which gRPC requires before
        // the call proceeds.
        if (isTokenExpired()) {
            executor.execute(() -> {
                try {
                    fetchCredentials();
                    applyMetadata(metadataApplier);
                } catch (SalesforceAuthenticationException e) {
                    log.error("Failed to refresh token", e);
                    metadataApplier.fail(Status.UNAUTHENTICATED.withCause(e));
                }
            });
        } else {
            applyMetadata(metadataApplier);
        }
    }

    private void applyMetadata(MetadataApplier metadataApplier) {
        Metadata headers = new Metadata();
        headers.put(INSTANCE_URL_KEY, credentials.instanceURL());
        headers.put(TENANT_ID_KEY, credentials.tenantId());
        headers.put(SESSION_TOKEN_KEY, credentials.accessToken());
        metadataApplier.apply(headers);
    }

    private static Metadata.Key<String> keyOf(String name) {
        return Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER);
    }

    private boolean isTokenExpired() {
        // Uses >=, so with a refresh at time 0 the token is still valid at 119999 ms and expired
        // at 120000 ms.
        return (System.currentTimeMillis() - lastRefreshTime) >= TOKEN_REFRESH_INTERVAL_MS;
    }

    private synchronized void fetchCredentials() throws SalesforceAuthenticationException {
        // Rechecked under the lock, so calls that queued behind a finished refresh reuse its
        // credentials instead of fetching again.
        if (!isTokenExpired()) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("Refreshing access token");
        }

        credentials = authStrategy.getCredentials();
        // Set only after getCredentials returns, so a thrown exception leaves the token marked
        // stale and the next call retries.
        lastRefreshTime = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug("Access token refreshed successfully");
        }
    }
}
