/*
 * Camel async producer that publishes each exchange over a Solace connection taken from a
 * process-wide pool keyed by the endpoint's configuration. doStart creates or fetches the pooled
 * connection before the first message arrives. process acquires it per exchange, dispatches either
 * to a request-reply handler or to a plain publisher, and releases it afterwards. doStop leaves
 * the shared connection open and only asks the pool to invalidate a receiver connection for the
 * same key when needed.
 */
package com.jalverex.connector.sapis;

import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.connection.cache.CachedConnectionPoolManager;
import com.jalverex.connector.sapis.connection.cache.ConnectionConfigKey;
import com.jalverex.connector.sapis.connection.cache.PooledSolaceConnection;
import com.jalverex.connector.sapis.outbound.MessageProducerFactory;
import com.jalverex.connector.sapis.reply.RequestReplierFactory;
import com.solacesystems.jcsmp.XMLMessageProducer;

import java.util.concurrent.RejectedExecutionException;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.apache.camel.ExchangePattern;
import org.apache.camel.impl.DefaultAsyncProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolacePubSubPlusProducer extends DefaultAsyncProducer {
    private static final Logger LOG = LoggerFactory.getLogger(SolacePubSubPlusProducer.class);
    private final SolacePubSubPlusEndpoint endpoint;
    /**
     * Singleton shared by every producer, so producers with equal configuration keys reuse the
     * same pooled connection.
     */
    private final CachedConnectionPoolManager poolManager = CachedConnectionPoolManager.getInstance();
    private final ConnectionConfigKey connectionConfigKey;

    public SolacePubSubPlusProducer(SolacePubSubPlusEndpoint endpoint) {
        super(endpoint);
        this.endpoint = endpoint;
        // Computed once from the endpoint at construction and reused for every pool lookup.
        this.connectionConfigKey = poolManager.createConfigKey(endpoint);
    }

    @Override
    protected void doStart() throws Exception {
        LOG.info("Producer doStart: Starting producer for endpoint {}", endpoint.getEndpointUri());
        super.doStart();
        // Pre-warm the connection pool to ensure it's ready
        poolManager.getOrCreateConnection(connectionConfigKey, endpoint);
        LOG.info("Producer started successfully - connections will be obtained lazily from cache");
    }

    @Override
    protected void doStop() throws Exception {
        LOG.info("Producer doStop: Stopping producer for endpoint {}", endpoint.getEndpointUri());
        // Note: We don't stop the shared pooled connection here since other producers/consumers may be using it.
        poolManager.invalidateReceiverConnectionIfNeeded(connectionConfigKey);
        super.doStop();
    }

    public boolean process(Exchange exchange, AsyncCallback asyncCallback) {
        // When the service is not running, the exchange fails with a RejectedExecutionException
        // unless it already carries an error, and the callback completes synchronously.
        if (!isRunAllowed()) {
            if (exchange.getException() == null) {
                exchange.setException(new RejectedExecutionException());
            }
            // we cannot process so invoke callback
            asyncCallback.done(true);
            return true;
        }

        PooledSolaceConnection pooledConnection = null;
        try {
            // Get connection exclusively from cache - all producers use the cached connection;
            // it is held in use until this call returns, so an expiry meanwhile does not close it
            pooledConnection = poolManager.getOrCreateConnection(connectionConfigKey, endpoint).acquire();
            SolaceConnection solaceConnection = pooledConnection.getDelegate();
            XMLMessageProducer producer = solaceConnection.getProducer();

            // Boolean.TRUE.equals treats a null setting as false, so a missing value falls through
            // to plain publishing.
            if (Boolean.TRUE.equals(endpoint.isRequestReply())) {
                if (!exchange.getPattern().isOutCapable()) {
                    // If RequestReply is true, set InOut MEP pattern
                    LOG.debug("Enabling InOut Pattern since RequestReply is enabled.");
                    exchange.setPattern(ExchangePattern.InOut);
                }
                LOG.debug("Publishing in the Requestor mode");
                return RequestReplierFactory.createRequestReplier(producer, endpoint,
                        solaceConnection.getSession()).doRequestReply(exchange, asyncCallback);
            }
            LOG.debug("Handling in the Producer mode");
            return MessageProducerFactory.createMessageProducer(producer, endpoint,
                    solaceConnection.getSession()).publishAsync(exchange, asyncCallback);

        } catch (Throwable e) {
            exchange.setException(e);
            // we are done so invoke callback
            asyncCallback.done(true);
            return true;
        } finally {
            // Null when the lookup or acquire itself threw, so there is nothing to release;
            // otherwise release runs on every return path.
            if (pooledConnection != null) {
                pooledConnection.release();
            }
        }
    }
}
