package com.jalverex.connector.sapis.connection.cache;

import com.jalverex.connector.sapis.connection.SolaceConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class for SolaceConnection that provides pooling capabilities.
 * <p>
 * This wrapper:
 * - Delegates connection operations to the underlying connection
 * - Provides simple lifecycle management for cached connections
 * - Handles cleanup when connections are removed from cache
 */
public class PooledSolaceConnection {
    private static final Logger LOG = LoggerFactory.getLogger(PooledSolaceConnection.class);

    private final SolaceConnection delegate;
    private final ConnectionConfigKey configKey;
    private int inUse;
    private boolean removed;

    public PooledSolaceConnection(SolaceConnection delegate, ConnectionConfigKey configKey) {
        this.delegate = delegate;
        this.configKey = configKey;
    }

    public ConnectionConfigKey getConfigKey() {
        return configKey;
    }

    /**
     * Get the underlying delegate connection for any direct operations.
     *
     * @return the delegate SolaceConnection
     */
    public SolaceConnection getDelegate() {
        return delegate;
    }

    public void connect() {
        delegate.connect();
    }

    /**
     * Mark this connection in use until {@link #release()}, so a removal from the cache meanwhile
     * closes it only once it is released.
     */
    public synchronized PooledSolaceConnection acquire() {
        inUse++;
        return this;
    }

    public synchronized void release() {
        if (--inUse == 0 && removed) {
            forceClose();
        }
    }

    /**
     * Close this connection now, or at its last release while it is in use.
     */
    public synchronized void closeWhenUnused() {
        removed = true;
        if (inUse == 0) {
            forceClose();
        }
    }

    /**
     * Force close this connection, logging instead of throwing on failure.
     */
    public void forceClose() {
        LOG.info("Force closing pooled connection {}", configKey);
        try {
            // Failures are logged, not thrown, so the cache removal listener and failed-load
            // cleanup always complete even when the broker connection cannot close cleanly.
            delegate.close();
            LOG.debug("Successfully closed delegate connection: {}", configKey);
        } catch (Exception e) {
            LOG.error("Error closing delegate connection {}: {}", configKey, e.getMessage(), e);
        }
    }
}
