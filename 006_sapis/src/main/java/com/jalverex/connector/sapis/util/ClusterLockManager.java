/*
 * Singleton enum that takes cluster-wide runtime locks per iFlow through the platform LockManager.
 * Lock names join the component, the vendor and the iFlow name. A lock this node wins is kept in a
 * static local map, and unlocking removes it from that map, unlocks it and then releases every
 * vendor lock in the cluster that has the same name. The LockManager is fetched on first use and
 * cached in an instance field.
 */
package com.jalverex.connector.sapis.util;

import com.google.common.annotations.VisibleForTesting;
import com.sap.it.api.ITApiFactory;
import com.sap.it.api.clusterlock.LockManager;
import com.sap.it.api.exception.InvalidContextException;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ClusterLockManager {
  /**
   * The lock duration passed is Integer.MAX_VALUE days, about 5.9 million years.
   */
  INSTANCE(Duration.ofDays(Integer.MAX_VALUE), "Solace", "SolacePubSubPlus");

  private static final Logger LOG = LoggerFactory.getLogger(ClusterLockManager.class);
  /**
   * Holds only the locks this node acquired, keyed by lock name, and shared across threads through
   * ConcurrentHashMap.
   */
  protected static final Map<String, Lock> LOCAL_LOCK_STORE = new ConcurrentHashMap<>();
  /**
   * Filled with component, vendor and iFlow name in that order, so iFlow "Orders" gives
   * "SolacePubSubPlus_Solace_Orders".
   */
  protected static final String LOCK_NAME_FORMAT = "%s_%s_%s";

  private LockManager lockManager;
  private final Duration lockDuration;
  private final String adapterVendor, adapterComponent;

  ClusterLockManager(Duration lockDuration, String adapterVendor, String adapterComponent) {
    this.lockDuration = lockDuration;
    this.adapterVendor = adapterVendor;
    this.adapterComponent = adapterComponent;
  }

  public static ClusterLockManager getInstance() {
    return INSTANCE;
  }

  /**
   * Creates a runtime lock for the iFlow and tries to acquire it.
   * If the lock is acquired, it is added to the local lock store.
   *
   * @param iFlowName name of the iFlow to lock
   * @return true only if lock is successfully acquired by this node, else false.
   */
  public boolean acquireClusterLock(String iFlowName) {
    try {
      final String lockName = getLockName(iFlowName);
      LOG.info("LockName is {}", lockName);

      // request a runtime lock from the cluster lock manager
      final Lock lock = getLockManager().newRuntimeLock(adapterVendor, adapterComponent, lockName, lockDuration);
      // tryLock returns at once instead of waiting, and when it fails nothing is stored locally.
      if (!lock.tryLock()) {
        return false;
      }
      LOG.info("Lock acquired with LockInfo[adapterVendor={}, adapterComponent={}, lockName={}, lockDuration={}]",
          adapterVendor, adapterComponent, lockName, lockDuration);
      LOCAL_LOCK_STORE.put(lockName, lock);
      return true;
    } catch (Exception e) {
      LOG.error("Error acquiring lock", e);
      throw new RuntimeCamelException("Error acquiring lock", e);
    }
  }

  @VisibleForTesting
  LockManager getLockManager() {
    // Fetched once and reused by later calls, with InvalidContextException rethrown as
    // RuntimeCamelException.
    if (lockManager == null) {
      try {
        lockManager = ITApiFactory.getService(LockManager.class, null);
      } catch (InvalidContextException e) {
        LOG.error("Error getting LockManager", e);
        throw new RuntimeCamelException(e);
      }
    }
    return lockManager;
  }

  private void checkStaleLockAndRelease(String lockName) {
    // Releases by id every lock of this vendor whose name matches, and logs how many the
    // LockManager reports as released.
    final int noOfReleasedLocks = getLockManager().releaseLocks(getLockIdsByLockName(lockName));
    LOG.info("Number of released locks {}", noOfReleasedLocks);
  }

  public String getLockName(String iFlowName) {
    // A blank name is rejected, so no lock name is ever built from whitespace alone.
    if (StringUtils.isBlank(iFlowName)) {
      throw new RuntimeCamelException("Non null/empty iFlow name are expected for cluster locking.");
    }
    return String.format(LOCK_NAME_FORMAT, adapterComponent, adapterVendor, iFlowName);
  }

  boolean isLockAcquired(String lockName) {
    // True only when this node stored the lock and the cluster still lists at least one vendor
    // lock with the same name. A null lock set from the manager counts as empty.
    return LOCAL_LOCK_STORE.containsKey(lockName) && Optional.ofNullable(getLockManager().getAllLocksByVendor(adapterVendor))
        .orElseGet(Collections::emptySet)
        .stream()
        .filter(x -> lockName.equals(x.getLockName()))
        .count() >= 1;
  }

  private Set<String> getLockIdsByLockName(String lockName) {
    // A null lock set from the manager is treated as empty, which yields an empty id set.
    return Optional.ofNullable(getLockManager().getAllLocksByVendor(adapterVendor))
        .orElseGet(Collections::emptySet)
        .stream()
        .filter(x -> lockName.equals(x.getLockName()))
        .map(x -> x.getId())
        .collect(Collectors.toSet());
  }

  public void unLockIfAcquired(String iFlowName) {
    // Returns silently for a blank name, unlike getLockName, which throws for one.
    if (StringUtils.isBlank(iFlowName)) {
      return;
    }
    LOG.info("Starting unlock process for {}", iFlowName);
    final String lockName = getLockName(iFlowName);
    boolean heldLocally = false;
    try {
      if (LOCAL_LOCK_STORE.containsKey(lockName)) {
        heldLocally = true;
        // The lock is removed from the local store before unlock is called, so it leaves the store
        // even if unlock throws.
        LOCAL_LOCK_STORE.remove(lockName).unlock();
      } else {
        // The lock is not held by this node, so heldLocally stays false and the cluster-wide
        // release is skipped.
        LOG.warn("LockName={} not found in the local store. Unable to perform unlock", lockName);
      }
    } finally {
      // Runs even when unlock throws, so a lock this node held is still cleared; a lock held by
      // another node is left alone.
      if (heldLocally) {
        checkStaleLockAndRelease(lockName);
      }
    }
  }
}
