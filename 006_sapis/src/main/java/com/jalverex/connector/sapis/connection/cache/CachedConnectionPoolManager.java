package com.jalverex.connector.sapis.connection.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.connection.SolaceConnectionFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager class for cached Solace connections using Guava Cache.
 * Implements connection pooling with automatic eviction.
 */
public final class CachedConnectionPoolManager {
    private static final Logger LOG = LoggerFactory.getLogger(CachedConnectionPoolManager.class);
    
    /** Default maximum cache size to prevent memory issues */
    private static final int DEFAULT_MAX_CACHE_SIZE = 500;

    /** How long to keep connections after their last access */
    private static final long CACHE_EXPIRATION_MINUTES = 5;

    /** How often to run cache cleanup to remove expired connections */
    private static final long CLEANUP_INTERVAL_MINUTES = 2;

    /**
     * Keys compare by full configuration, so endpoints whose settings all match share one entry
     * and one live connection.
     */
    private final Cache<ConnectionConfigKey, PooledSolaceConnection> connectionCache;
    private final SolaceConnectionFactory connectionFactory;
    private final ScheduledExecutorService cacheCleanupScheduler;

    private CachedConnectionPoolManager() {
        this.connectionFactory = new SolaceConnectionFactory();

        // Build Guava cache with comprehensive configuration
        this.connectionCache = CacheBuilder.newBuilder()
                // Maximum number of cached connections to prevent memory issues
                .maximumSize(DEFAULT_MAX_CACHE_SIZE)

                // Remove connections that haven't been used for 5 minutes
                .expireAfterAccess(CACHE_EXPIRATION_MINUTES, TimeUnit.MINUTES)

                // Handle what happens when connections are removed from cache
                .removalListener(new ConnectionRemovalListener())

                // Track cache statistics for monitoring
                .recordStats()

                .build();

        // Single thread scheduler for cache cleanup operations
        this.cacheCleanupScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            // Daemon thread so a forgotten stop call does not keep the JVM alive.
            Thread thread = new Thread(r, "CachedConnectionPoolCleanup");
            thread.setDaemon(true);
            return thread;
        });

        LOG.info("Initialized CachedConnectionPoolManager with expireAfterAccess={}min, cleanup={}min, maxSize={}",
                CACHE_EXPIRATION_MINUTES, CLEANUP_INTERVAL_MINUTES, DEFAULT_MAX_CACHE_SIZE);
    }

    /**
     * Lazy holder: the manager, its cache and its thread factory are created on first getInstance
     * call, with class-initialisation giving thread-safe one-time construction.
     */
    private static class Holder {
        private static final CachedConnectionPoolManager INSTANCE = new CachedConnectionPoolManager();
    }

    public static CachedConnectionPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Get or create a cached connection for the given endpoint.
     *
     * @param configKey the connection configuration key
     * @param endpoint the Solace endpoint
     * @return cached pooled connection
     */
    public PooledSolaceConnection getOrCreateConnection(ConnectionConfigKey configKey,
                                                        SolacePubSubPlusEndpoint endpoint) {
        try {
            // Guava runs the loader at most once per missing key; concurrent callers for the same
            // key block and receive the same connection instead of opening duplicates.
            return connectionCache.get(configKey, new ConnectionLoader(endpoint, configKey));
        } catch (ExecutionException e) {
            LOG.error("Failed to get or create connection for {}: {}", configKey, e.getMessage(), e);
            // The loader's own exception is unwrapped so callers see the connection failure, not
            // the cache's wrapper; a failed load leaves nothing cached, so the next call retries.
            throw new RuntimeCamelException("Failed to create connection", e.getCause());
        }
    }

    /**
     * Start the cache cleanup scheduler to periodically remove expired connections.
     */
    public synchronized void startCacheCleanupScheduler() {
        // A shut-down executor rejects new tasks, so once stopped the scheduler cannot be
        // restarted for the life of this singleton.
        if (cacheCleanupScheduler.isShutdown()) {
            LOG.warn("Cannot start cache cleanup scheduler - already shutdown");
            return;
        }

        // Fixed delay rather than fixed rate, so a slow cleanup (closing many connections) never
        // overlaps or queues back-to-back runs; first run is 2 minutes after start.
        cacheCleanupScheduler.scheduleWithFixedDelay(
                this::performCacheCleanup,
                CLEANUP_INTERVAL_MINUTES,
                CLEANUP_INTERVAL_MINUTES,
                TimeUnit.MINUTES
        );
        LOG.info("Started cache cleanup scheduler with {}min intervals", CLEANUP_INTERVAL_MINUTES);
    }

    /**
     * Stop the cache cleanup scheduler immediately.
     */
    public synchronized void stopCacheCleanupScheduler() {
        if (cacheCleanupScheduler.isShutdown()) {
            LOG.debug("Cache cleanup scheduler already shutdown");
            return;
        }

        LOG.info("Shutting down cache cleanup scheduler immediately...");

        try {
            // Interrupts a cleanup that may be mid-close; connections already in the cache stay
            // open until invalidated.
            cacheCleanupScheduler.shutdownNow();
            LOG.info("Cache cleanup scheduler shutdown completed");
        } catch (Exception e) {
            LOG.warn("Exception during cache cleanup scheduler shutdown (ignored): {}", e.getMessage());
        }
    }

    /**
     * Run cache cleanup to remove expired connections.
     */
    private void performCacheCleanup() {
        try {
            long sizeBefore = connectionCache.size();
            // Guava evicts expired entries lazily during other cache operations, so without this
            // call an idle cache would keep expired connections open until it is touched again.
            connectionCache.cleanUp();
            long sizeAfter = connectionCache.size();

            if (sizeBefore != sizeAfter) {
                LOG.debug("Cache cleanup completed: {} -> {} entries", sizeBefore, sizeAfter);
            }

            // Log cache statistics periodically
            if (LOG.isDebugEnabled()) {
                LOG.debug("Cache stats: {}", connectionCache.stats());
            }
        } catch (Exception e) {
            LOG.error("Error during cache cleanup: {}", e.getMessage(), e);
        }
    }

    /**
     * Explicitly invalidate a connection from the cache.
     *
     * @param configKey the connection configuration key to invalidate
     */
    public void invalidateConnection(ConnectionConfigKey configKey) {
        if (configKey == null) {
            LOG.warn("Cannot invalidate connection with null config key");
            return;
        }

        LOG.debug("Invalidating cached connection: {}", configKey);
        connectionCache.invalidate(configKey);
    }

    /**
     * Get current cache statistics.
     *
     * @return cache statistics as string
     */
    public String getCacheStats() {
        return connectionCache.stats().toString();
    }

    /**
     * Invalidate all cached connections.
     */
    public void invalidateAll() {
        LOG.info("Invalidating all cached connections");
        connectionCache.invalidateAll();
    }

    /**
     * Get the current cache size.
     *
     * @return number of cached connections
     */
    public long getCacheSize() {
        return connectionCache.size();
    }

    /**
     * Create a ConnectionConfigKey from the properties in SolacePubSubPlusEndpoint
     *
     * @param endpoint the Solace endpoint
     * @return ConnectionConfigKey for cache key
     */
    public ConnectionConfigKey createConfigKey(SolacePubSubPlusEndpoint endpoint) {
        String uniqueConnectionIdentifier = endpoint.getId();

        Map<String, Object> jcsmpProperties = endpoint.getJcsmpProperties();

        if (jcsmpProperties != null && !jcsmpProperties.isEmpty()) {
            // The value is compared as text ignoring case, so both Boolean true and the string
            // "TRUE" enable reuse; any other value, including absence, keeps per-endpoint
            // connections.
            Object connectionReuseValue = jcsmpProperties.get("ADAPTER.CUSTOM_PROP.RECEIVER_CONNECTION_REUSE");

            // if connection reuse = "true" then set uniqueConnectionIdentifier to null so
            // that it is not part of the connection cache key; endpoints with the same
            // configuration then share one cached connection. Otherwise the endpoint id
            // keeps each endpoint's connection separate in the cache
            if (connectionReuseValue != null &&
                    Boolean.TRUE.toString().equalsIgnoreCase(connectionReuseValue.toString())) {
                // A null identifier makes equals/hashCode ignore the endpoint id, so every
                // reuse-enabled endpoint with identical settings maps to the same key.
                uniqueConnectionIdentifier = null;
            }
        }

        // Compute credential hash for basic auth
        String credentialHash = computeCredentialHash(endpoint);

        return ConnectionConfigKey.builder(
                        endpoint.getHost(),
                        endpoint.getMessageVpn(),
                        endpoint.getAuthenticationType(),
                        endpoint.getProxyType())
                .username(endpoint.getUsername())
                .locationId(endpoint.getLocationId())
                .keyStoreAlias(endpoint.getKeyStoreAlias())
                .trustStoreAlias(endpoint.getTrustStoreAlias())
                .jcsmpProperties(endpoint.getJcsmpProperties())
                .oauthCredentialType(endpoint.getOauthCredentialType())
                .oauth2ClientCredentialsCredentialName(endpoint.getOauth2ClientCredentialsCredentialName())
                .oauth2AuthorizationCodeCredentialName(endpoint.getOauth2AuthorizationCodeCredentialName())
                .oauthClientId(endpoint.getOauthClientId())
                .uniqueConnectionIdentifier(uniqueConnectionIdentifier)
                .credentialHash(credentialHash)
                .build();
    }

    /**
     * Compute a hash of the credentials for basic authentication.
     * Returns null for other authentication types.
     *
     * @param endpoint the Solace endpoint
     * @return hash of credentials, or null
     */
    private String computeCredentialHash(SolacePubSubPlusEndpoint endpoint) {
        switch (endpoint.getAuthenticationType()) {
            case BASIC:
                // The hash lets a password change produce a new key and therefore a new connection
                // instead of reusing one opened with old credentials.
                return CredentialHashUtil.hashBasicAuth(
                        endpoint.getUsername(),
                        endpoint.getPassword()
                );
            case CLIENT_CERTIFICATE:
            case OAUTH2:
                // Certificate/OAuth auth doesn't need credential hashing
                return null;
            // A null hash means keys for such endpoints differ only in their other fields.
            default:
                LOG.warn("Unknown authentication type: {}, credential hash not computed",
                        endpoint.getAuthenticationType());
                return null;
        }
    }

    /**
     * For RECEIVER_CONNECTION_REUSE only.
     * When connection reuse is not enabled, each receiver endpoint gets its own connection
     * in the cache, keyed by its uniqueConnectionIdentifier (set in createConfigKey()).
     * Such a connection is removed from the cache here, since it is not meant to be reused.
     */
    public void invalidateReceiverConnectionIfNeeded(ConnectionConfigKey configKey) {

        if (configKey == null) {
            return;
        }

        String uniqueConnectionIdentifier = configKey.getUniqueConnectionIdentifier();

        // A non-null identifier means this key was built with reuse disabled, so the connection
        // belongs to one receiver and is closed via the removal listener here.
        if (uniqueConnectionIdentifier != null) {
            // the connection is intended for exclusive use by this receiver,
            // so there is no need to keep it cached -- invalidate it
            LOG.info("Invalidating unique receiver connection (reuse disabled) with identifier: {}",
                    uniqueConnectionIdentifier);
            invalidateConnection(configKey);
        }

        // when uniqueConnectionIdentifier == null, the cached connection remains
        // in the cache for normal reuse and will eventually expire from the cache
        // after a period of non-use
    }

    /**
     * Listener for cache removal events to properly close connections.
     */
    private static class ConnectionRemovalListener
            implements RemovalListener<ConnectionConfigKey, PooledSolaceConnection> {

        @Override
        public void onRemoval(RemovalNotification<ConnectionConfigKey, PooledSolaceConnection> notification) {
            ConnectionConfigKey key = notification.getKey();
            PooledSolaceConnection connection = notification.getValue();
            LOG.debug("Removing connection from cache: {} (cause={})", key, notification.getCause());

            // Guava may report a null value for collected entries; only live values are closed.
            if (connection != null) {
                try {
                    // Runs for every removal cause, including expiry, explicit invalidate, size
                    // eviction and replacement, so any connection leaving the cache is closed, once
                    // no exchange still uses it.
                    connection.closeWhenUnused();
                } catch (Exception e) {
                    LOG.error("Error closing removed connection {}: {}", key, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Callable for loading connections into the cache.
     * This is called when a connection is not found in cache.
     */
    private class ConnectionLoader implements Callable<PooledSolaceConnection> {
        private final SolacePubSubPlusEndpoint endpoint;
        private final ConnectionConfigKey configKey;

        ConnectionLoader(SolacePubSubPlusEndpoint endpoint, ConnectionConfigKey configKey) {
            this.endpoint = endpoint;
            this.configKey = configKey;
        }

        @Override
        public PooledSolaceConnection call() throws Exception {
            LOG.debug("Creating new connection for cache: {}", configKey);

            long startTime = System.currentTimeMillis();
            // Tracked separately so cleanup closes whichever object exists when creation fails
            // part-way.
            SolaceConnection rawConnection = null;
            PooledSolaceConnection pooledConnection = null;

            try {
                // Create the base connection
                rawConnection = connectionFactory.createSolaceConnectionFactoryFor(endpoint);

                // Wrap with pooling capabilities
                pooledConnection = new PooledSolaceConnection(rawConnection, configKey);

                // Connect the pooled connection
                pooledConnection.connect();

                long connectionTime = System.currentTimeMillis() - startTime;
                LOG.info("Successfully created and connected new pooled connection: {} (took {}ms)", configKey, connectionTime);

                return pooledConnection;

            } catch (Exception e) {
                long connectionTime = System.currentTimeMillis() - startTime;
                LOG.error("Failed to create pooled connection {} after {}ms: {}", configKey, connectionTime, e.getMessage(), e);

                // Cleanup if connection creation failed
                if (pooledConnection != null) {
                    try {
                        pooledConnection.forceClose();
                    } catch (Exception cleanup) {
                        LOG.error("Error cleaning up failed pooled connection: {}", cleanup.getMessage(), cleanup);
                    }
                } else if (rawConnection != null) {
                    try {
                        rawConnection.close();
                    } catch (Exception cleanup) {
                        LOG.error("Error cleaning up failed raw connection: {}", cleanup.getMessage(), cleanup);
                    }
                }

                // Rethrown so Guava does not cache a failed connection and reports it to the
                // caller.
                throw e;
            }
        }
    }

}
