/*
 * Owns one gRPC channel to the Salesforce Pub/Sub API and the call credentials that authenticate
 * it, and creates listener and async publisher objects whose stubs share both. The Builder checks
 * the properties, and the constructor connects at once: it picks an auth strategy from the
 * configured auth flow, wraps it as call credentials, and builds a TLS channel with keepalive and
 * with retry taken from a classpath JSON service config. Created listeners and publishers enter
 * two concurrent maps only once registered. close() shuts those down first, then the channel.
 */
package com.jalverex.connector.core.io.sfdc;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.salesforce.eventbus.protobuf.PubSubGrpc;
import com.jalverex.connector.core.io.properties.SFDCBinderProperties;
import com.jalverex.connector.core.io.sfdc.auth.strategies.AuthStrategy;
import com.jalverex.connector.core.io.sfdc.auth.strategies.AuthStrategyFactory;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;
import com.jalverex.connector.core.io.util.auth.APISessionCredentials;

import io.grpc.CallCredentials;
import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFDCPubSub {
	private final static Logger LOGGER = LoggerFactory.getLogger(SFDCPubSub.class);

	private final String id;
	private final String pubSubApiEndpoint;
	private final int pubSubApiPort;
	private ManagedChannel channel;
	
	/**
	 * Public flag read through getActiveStatus; close() sets it false.
	 */
	public final AtomicBoolean isActive = new AtomicBoolean(false);
	private final SFDCBinderProperties binderProperties;
	private CallCredentials callCredentials;
	
	private final Map<String, SalesforceListener> activeListeners = new ConcurrentHashMap<>();
	private final Map<String, SalesforceAsyncPublisher> activePublishers = new ConcurrentHashMap<>();
	
	private SFDCPubSub(Builder builder) throws SalesforceAuthenticationException {
		this.id = builder.id;
		this.binderProperties = builder.binderProperties;
		this.pubSubApiEndpoint = builder.binderProperties.getPubsubApiEndpoint();
		this.pubSubApiPort = builder.binderProperties.getPubsubApiPort();
		// Because the constructor connects here, build() can fail with
		// SalesforceAuthenticationException before any instance exists.
		initializeConnection();
	}
	
	public SalesforceListener createListener() {
        LOGGER.debug("Creating new SalesforceListener with async and blocking stubs");
        // Both stubs share the one channel and attach the call credentials, so each RPC carries
        // auth metadata from APISessionCredentials. The listener is not registered here, so
        // close() reaches it only after registerListener.
        PubSubGrpc.PubSubStub pubsubAsyncStubClient = PubSubGrpc.newStub(channel).withCallCredentials(this.callCredentials);
        PubSubGrpc.PubSubBlockingStub pubsubBlockingStubClient = PubSubGrpc.newBlockingStub(channel).withCallCredentials(this.callCredentials);

        SalesforceListener listener = new SalesforceListener(pubsubAsyncStubClient, pubsubBlockingStubClient);
        LOGGER.debug("Successfully created new SalesforceListener instance");
        return listener;
    }
	
	public SalesforceAsyncPublisher createAsyncPublisher() {
		 LOGGER.debug("Creating new SalesforceAsyncPublisher with async and blocking stubs");
	     // Same wiring as createListener; register the publisher if close() should close it.
	     PubSubGrpc.PubSubStub pubsubAsyncStubClient = PubSubGrpc.newStub(this.channel).withCallCredentials(this.callCredentials);
	     PubSubGrpc.PubSubBlockingStub pubsubBlockingStubClient = PubSubGrpc.newBlockingStub(channel).withCallCredentials(this.callCredentials);
	     
	     SalesforceAsyncPublisher salesforceAsyncPublisher = new SalesforceAsyncPublisher(pubsubAsyncStubClient,pubsubBlockingStubClient);
	     LOGGER.debug("Successfully created new SalesforceAsyncPublisher instance");
	     return salesforceAsyncPublisher;
	}
	
	public boolean getActiveStatus() {
		return this.isActive.get();
	}
	
	public ConnectivityState getChannelConnectivityState() {
		if (this.channel  == null)
			return ConnectivityState.SHUTDOWN;
		// getState(false) reports the state without asking an idle channel to connect; a null
		// channel counts as SHUTDOWN.
		ConnectivityState state = this.channel.getState(false);
        if (state == ConnectivityState.READY) {
            LOGGER.debug("SFDCPubSub {} The connection is READY and active.", this.id);
        } else if (state == ConnectivityState.TRANSIENT_FAILURE) {
            LOGGER.debug("SFDCPubSub {} The connection is in a failed state.", this.id);
        } else if (state == ConnectivityState.CONNECTING) {
            LOGGER.debug("SFDCPubSub {} The connection is in the process of connecting.", this.id);
        } else if (state == ConnectivityState.SHUTDOWN) {
            LOGGER.debug("SFDCPubSub {} The connection is in a Shutdown state.", this.id);
        } else {
            LOGGER.debug("SFDCPubSub {} The connection is idle.", this.id);
        }
        return state;
    }
	
	public void initializeConnection() throws SalesforceAuthenticationException {
		LOGGER.info("SFDCPubSub {} AUTH_FLOW: {} LOGIN_URL: {} ", this.id, this.binderProperties.getAuthFlow() ,this.binderProperties.getLoginUrl());
		// The strategy chosen by auth flow supplies the credentials; a failure there stops before
		// a channel is built.
		AuthStrategy authStrategy = AuthStrategyFactory.getStrategy(this.binderProperties.getAuthFlow(), this.binderProperties);
		this.callCredentials = new APISessionCredentials(authStrategy);
		// Keepalive sends a ping every 60 s, even with no active calls, and treats the link as
		// broken if no reply comes within 20 s. enableRetry applies the retry policy from
		// getServiceConfig. Stubs made before a repeated call keep the channel they were built
		// from.
		this.channel = ManagedChannelBuilder.forAddress(pubSubApiEndpoint, pubSubApiPort)
				.useTransportSecurity()
				.keepAliveTime(60, TimeUnit.SECONDS)
		        .keepAliveTimeout(20, TimeUnit.SECONDS)
		        .keepAliveWithoutCalls(true)
		        .defaultServiceConfig(getServiceConfig())
		        .enableRetry()
		        .build();
	}
	
	public void close() {
        LOGGER.info("SFDCPubSub {} - Shutting down all active listeners and publishers", this.id);
        
        // Shutdown all active listeners
        this.activeListeners.values().forEach(listener -> {
            try {
                listener.shutdown();
            } catch (Exception e) {
                LOGGER.warn("SFDCPubSub {} - Error shutting down listener {}: {}", this.id, listener.getId(), e.getMessage());
            }
        });
        this.activeListeners.clear();
        
        // Shutdown all active publishers
        this.activePublishers.values().forEach(publisher -> {
            try {
                publisher.close();
            } catch (Exception e) {
                LOGGER.warn("SFDCPubSub {} - Error shutting down publisher {}: {}", this.id, publisher.getId(), e.getMessage());
            }
        });
        this.activePublishers.clear();
        
        // Shutdown the shared channel
        if (this.channel != null) {
            try {
                this.channel.shutdown();
                // Gives in-flight calls up to 30 s, then forces shutdown and waits 5 s more.
                if (!this.channel.awaitTermination(30, TimeUnit.SECONDS)) {
                    LOGGER.warn("SFDCPubSub {} - Channel did not terminate in time, forcing shutdown", this.id);
                    this.channel.shutdownNow();
                    if (!this.channel.awaitTermination(5, TimeUnit.SECONDS)) {
                        LOGGER.error("SFDCPubSub {} - Channel could not be terminated", this.id);
                    }
                }
            } catch (InterruptedException e) {
                LOGGER.warn("SFDCPubSub {} - Shutdown interrupted, forcing shutdown: {}", this.id, e.getMessage());
                this.channel.shutdownNow();
                // Sets the interrupt flag again after forcing shutdown, so callers can still see
                // the interruption.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LOGGER.error("SFDCPubSub {} - Error during channel shutdown: {}", this.id, e.getMessage());
                this.channel.shutdownNow();
            }
        }
        this.isActive.set(false);
    }
	
	
	/**
	 * A null key or listener is only logged. A later registration under the same key replaces the
	 * earlier entry without shutting it down.
	 */
	public void registerListener(String key, SalesforceListener listener) {
        if (key != null && listener != null) {
            this.activeListeners.put(key, listener);
            LOGGER.info("SFDCPubSub {} - Registered listener with key: {}", this.id, key);
        } else {
            LOGGER.warn("SFDCPubSub {} - Attempted to register listener with null key or listener instance.", this.id);
        }
    }

    public Map<String, SalesforceListener> getAllListeners() {
        // Returns a read-only snapshot that later registrations and close() do not change.
        return Collections.unmodifiableMap(new HashMap<>(activeListeners));
    }
    
    public void registerPublisher(String key, SalesforceAsyncPublisher publisher) {
        if (key != null && publisher != null) {
            this.activePublishers.put(key, publisher);
            LOGGER.info("SFDCPubSub {} - Registered publisher with key: {}", this.id, key);
        } else {
            LOGGER.warn("SFDCPubSub {} - Attempted to register publisher with null key or publisher instance.", this.id);
        }
    }

    public Map<String, SalesforceAsyncPublisher> getAllPublishers() {
        return Collections.unmodifiableMap(new HashMap<>(activePublishers));
    }
    
    public static class Builder {

        private String id;

        private SFDCBinderProperties binderProperties;
		

        public Builder binderProperties(SFDCBinderProperties binderProperties) {
            this.binderProperties = binderProperties;
            return this;
        }

        /**
         * A null or empty id becomes a random UUID, which is used only in log lines. Missing
         * binderProperties fails with IllegalArgumentException before any connection attempt.
         */
        public SFDCPubSub build() throws SalesforceAuthenticationException {
        	if (this.id == null || this.id.isEmpty())
            	this.id = UUID.randomUUID().toString();
        	
        	if (this.binderProperties == null) 
            	throw new IllegalArgumentException("Binder properties must be provided");
            
            return new SFDCPubSub(this);
        }
        
        
    }
    
    /**
     * Reads retry-service-config.json from the classpath and parses it with Gson into a Map for
     * defaultServiceConfig. A missing resource or bad JSON surfaces as a RuntimeException.
     */
    protected static Map<String, ?> getServiceConfig() {
        try {
            try (InputStreamReader reader = new InputStreamReader(
                    SFDCPubSub.class.getClassLoader().getResourceAsStream("retry-service-config.json"),
                    StandardCharsets.UTF_8
            )) {
                return new Gson().fromJson(new JsonReader(reader), Map.class);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to load service config", e);
        }
    }
}
