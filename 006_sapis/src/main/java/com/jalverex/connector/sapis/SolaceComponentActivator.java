package com.jalverex.connector.sapis;

import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.connection.cache.CachedConnectionPoolManager;
import com.jalverex.connector.sapis.inbound.JCSMPConsumerContainer;
import com.jalverex.connector.sapis.util.ClusterLockManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the BundleActivator interface to handle the lifecycle management of the Solace IFlow bundle.
 *
 * <p>This class manages the registration and cleanup of consumer containers, cluster locks, and connections
 * when the bundle starts and stops. It ensures proper resource cleanup and prevents resource leaks.</p>
 *
 * <p>The class maintains several static maps to track different types of resources:</p>
 * <ul>
 *   <li>Consumer containers (JCSMPConsumerContainer instances)</li>
 *   <li>Cluster lock names for distributed lock management</li>
 *   <li>Solace connection instances</li>
 *   <li>Consumer running status flags</li>
 * </ul>
 *
 * <p>Bundle lifecycle management includes:</p>
 * <ul>
 *   <li>Initializing required resources during bundle startup</li>
 *   <li>Cleaning up all resources during bundle shutdown, even in case of failures</li>
 * </ul>
 *
 * @see BundleActivator
 * @see JCSMPConsumerContainer
 * @see SolaceConnection
 * @see CachedConnectionPoolManager
 * @see ClusterLockManager
 */
public class SolaceComponentActivator implements BundleActivator {

    private static final Logger logger = LoggerFactory.getLogger(SolaceComponentActivator.class);

    /**
     * Static maps keyed by the consumer's UUID are shared by every consumer in the bundle; bundle
     * stop walks them to release what a consumer left behind.
     */
    protected static final Map<UUID, JCSMPConsumerContainer> CONSUMER_CONTAINER_MAP = new ConcurrentHashMap<>();
    protected static final Map<UUID, String> CLUSTER_LOCK_NAME_MAP = new ConcurrentHashMap<>();
    protected static final Map<UUID, SolaceConnection> CONNECTION_MAP = new ConcurrentHashMap<>();
    protected static final Map<UUID, AtomicBoolean> CONSUMER_RUNNING_STATUS = new ConcurrentHashMap<>();

    /**
     * Registers a JCSMPConsumerContainer in the container map.
     *
     * @param uuid              the unique identifier for the container
     * @param consumerContainer the consumer container to register
     */
    public static void registerConsumerContainer(UUID uuid,
                                                 JCSMPConsumerContainer consumerContainer) {

        if (uuid != null && consumerContainer != null) {
            CONSUMER_CONTAINER_MAP.put(uuid, consumerContainer);
            logger.debug("ConsumerContainer uuid={} registered", uuid);
        }
    }

    /**
     * Registers a cluster lock name in the lock name map.
     *
     * @param uuid            the unique identifier for the lock
     * @param clusterLockName the cluster lock name to register
     */
    public static void registerClusterLockName(UUID uuid, String clusterLockName) {

        if (uuid != null && StringUtils.isNotBlank(clusterLockName)) {
            CLUSTER_LOCK_NAME_MAP.put(uuid, clusterLockName);
            logger.debug("ClusterLockName uuid={} registered", uuid);
        }
    }

    /**
     * Registers a Solace connection in the connection map.
     *
     * @param uuid       the unique identifier for the connection
     * @param connection the connection to register
     */
    public static void registerConnection(UUID uuid, SolaceConnection connection) {

        if (uuid != null && connection != null) {
            CONNECTION_MAP.put(uuid, connection);
            logger.debug("Connection uuid={} registered", uuid);
        }
    }

    /**
     * Registers a consumer running status AtomicBoolean in the running status map.
     *
     * @param uuid          the unique identifier for the consumer
     * @param runningStatus the running status to register
     */
    public static void registerConsumerRunningStatus(UUID uuid, boolean runningStatus) {

        if (uuid != null) {
            // putIfAbsent keeps the first flag, so a second registration with the same UUID does
            // not reset a status already set; it is only logged.
            AtomicBoolean previous = CONSUMER_RUNNING_STATUS.putIfAbsent(uuid, new AtomicBoolean(runningStatus));

            if (previous == null) {
                logger.debug("ConsumerRunningStatus uuid={} registered", uuid);
            } else {
                logger.error("ConsumerRunningStatus uuid={} already registered", uuid);
            }
        }
    }

    /**
     * Updates the running status of a consumer in the static running status map.
     * This method provides a centralized way to modify consumer running status.
     *
     * @param uuid          the unique identifier for the consumer
     * @param runningStatus the new running status to set
     */
    public static void updateConsumerRunningStatus(UUID uuid, boolean runningStatus) {

        if (uuid != null) {
            // computeIfPresent changes an existing flag only; it never creates an entry for an
            // unknown UUID.
            boolean updated = CONSUMER_RUNNING_STATUS.computeIfPresent(uuid, (key, value) -> {
                value.set(runningStatus);
                return value;
            }) != null;

            if (updated) {
                logger.debug("ConsumerRunningStatus uuid={} updated to {}", uuid, runningStatus);
            } else {
                logger.warn("ConsumerRunningStatus uuid={} not found", uuid);
            }
        }
    }

    /**
     * Gets the current running status of a consumer from the running status map.
     *
     * @param uuid the unique identifier for the consumer
     * @return true if the consumer is currently running, false otherwise
     */
    public static boolean getConsumerRunningStatus(UUID uuid) {

        if (uuid == null) {
            logger.warn("ConsumerRunningStatus called with null uuid");
            return false;
        }

        AtomicBoolean status = CONSUMER_RUNNING_STATUS.get(uuid);

        if (status != null) {
            return status.get();
        } else {
            logger.warn("ConsumerRunningStatus uuid={} not found", uuid);
            return false;
        }
    }

    /**
     * Cleans up and stops a JCSMPConsumerContainer if it exists.
     *
     * @param uuid the unique identifier for the container
     */
    public static void cleanUpConsumerContainer(UUID uuid) {

        // Removing before stopping means that concurrent cleanups for one UUID stop the container
        // at most once.
        JCSMPConsumerContainer consumerContainer = CONSUMER_CONTAINER_MAP.remove(uuid);
        if (consumerContainer != null) {
            try {
                consumerContainer.stop();
            } catch (Exception e) {
                logger.error("Error stopping JCSMPConsumerContainer uuid={} due to {}",
                        uuid, e.getMessage(), e);
            }
        }
    }

    /**
     * Cleans up the consumer running status AtomicBoolean in the running status map.
     *
     * @param uuid the unique identifier for the consumer
     */
    public static void cleanUpConsumerRunningStatus(UUID uuid) {

        if (uuid != null) {
            CONSUMER_RUNNING_STATUS.remove(uuid);
        }
    }

    /**
     * Cleans up and releases a cluster lock if it exists.
     *
     * @param uuid the unique identifier for the lock
     */
    public static void cleanUpClusterLockName(UUID uuid) {

        // The name is removed first, so each lock is released at most once, and only if it was
        // registered after a successful start.
        String clusterLockName = CLUSTER_LOCK_NAME_MAP.remove(uuid);
        if (clusterLockName != null) {
            try {
                ClusterLockManager.INSTANCE.unLockIfAcquired(clusterLockName);
            } catch (Exception e) {
                logger.error("Error unlocking ClusterLock uuid={} due to {}",
                        uuid, e.getMessage(), e);
            }
        }
    }

    /**
     * Cleans up and closes a Solace connection if it exists.
     *
     * @param uuid the unique identifier for the connection
     */
    public static void cleanUpConnection(UUID uuid) {

        // Removed before closing, so the lock monitor sees the connection as inactive even if
        // close throws.
        SolaceConnection connection = CONNECTION_MAP.remove(uuid);
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                logger.error("Error closing SolaceConnection uuid={} due to {}",
                        uuid, e.getMessage(), e);
            }
        }
    }

    /**
     * Called when the bundle is started.
     *
     * <p>This method performs any required initialization, such as starting
     * the cache cleanup scheduler.</p>
     *
     * @param bundleContext the execution context of the bundle being started
     * @throws Exception if an error occurs during bundle startup
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {

        logger.info("OnBundleStart: Initializing Solace Component resources");

        CachedConnectionPoolManager.getInstance().startCacheCleanupScheduler();
    }

    /**
     * Called when the bundle is stopped.
     *
     * <p>This method ensures complete cleanup of all resources, even if previous cleanup attempts failed:</p>
     * <ol>
     *   <li>Marks all tracked consumers as not running</li>
     *   <li>Attempts to unlock all tracked cluster locks</li>
     *   <li>Attempts to stop all tracked consumer containers</li>
     *   <li>Attempts to close all tracked connections</li>
     *   <li>Clears all resource maps</li>
     *   <li>Stops the cache cleanup scheduler</li>
     *   <li>Invalidates all cached connections</li>
     * </ol>
     *
     * <p>A failure for one tracked resource won't prevent the cleanup of the others.</p>
     *
     * @param bundleContext the execution context of the bundle being stopped
     * @throws Exception if an error occurs during bundle shutdown
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {

        logger.info("OnBundleStop: Cleaning up resources started");

        // Flags are set to false before anything is released, so lock monitors skip further lock
        // checks while locks, containers and connections are torn down.
        synchronized (CONSUMER_RUNNING_STATUS) {
            for (Map.Entry<UUID, AtomicBoolean> entry : CONSUMER_RUNNING_STATUS.entrySet()) {
                try {
                    entry.getValue().set(false);
                } catch (Exception e) {
                    logger.error("OnBundleStop: Error updating ConsumerRunningStatus uuid={} due to {}",
                            entry.getKey(), e.getMessage(), e);
                }
            }
        }

        // Clean up ClusterLocks
        synchronized (CLUSTER_LOCK_NAME_MAP) {
            for (Map.Entry<UUID, String> entry : CLUSTER_LOCK_NAME_MAP.entrySet()) {
                // A try around each entry keeps one failing resource from blocking cleanup of the
                // rest.
                try {
                    ClusterLockManager.INSTANCE.unLockIfAcquired(entry.getValue());
                } catch (Exception e) {
                    logger.error("OnBundleStop: Error releasing cluster lock uuid={} due to {}",
                            entry.getKey(), e.getMessage(), e);
                }
            }
            CLUSTER_LOCK_NAME_MAP.clear();
        }

        // Clean up Consumer Containers
        synchronized (CONSUMER_CONTAINER_MAP) {
            for (Map.Entry<UUID, JCSMPConsumerContainer> entry : CONSUMER_CONTAINER_MAP.entrySet()) {
                try {
                    entry.getValue().stop();
                } catch (Exception e) {
                    logger.error("OnBundleStop: Error stopping JCSMPConsumerContainer uuid={} due to {}",
                            entry.getKey(), e.getMessage(), e);
                }
            }
            CONSUMER_CONTAINER_MAP.clear();
        }

        // Clean up Connections
        synchronized (CONNECTION_MAP) {
            for (Map.Entry<UUID, SolaceConnection> entry : CONNECTION_MAP.entrySet()) {
                try {
                    entry.getValue().close();
                } catch (Exception e) {
                    logger.error("OnBundleStop: Error closing SolaceConnection uuid={} due to {}",
                            entry.getKey(), e.getMessage(), e);
                }
            }
            CONNECTION_MAP.clear();
        }

        // Clear running status maps
        synchronized (CONSUMER_RUNNING_STATUS) {
            CONSUMER_RUNNING_STATUS.clear();
        }

        // The cleanup scheduler is stopped before the cache is invalidated, so it does not run
        // against entries being invalidated.
        CachedConnectionPoolManager.getInstance().stopCacheCleanupScheduler();

        try {
            CachedConnectionPoolManager.getInstance().invalidateAll();
        } catch (Exception e) {
            logger.error("OnBundleStop: Error invalidating all cached connections due to {}",
                    e.getMessage(), e);
        }
    }
}
