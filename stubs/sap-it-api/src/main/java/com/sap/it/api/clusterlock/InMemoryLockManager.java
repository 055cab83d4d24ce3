// Stand-in for the SAP Integration Suite cluster lock manager: the locks of a cluster kept in one JVM.
// Each manager acts as one worker node; onNode gives the view of another node on the same locks, so a
// test can let another worker take a lock. A node holding a lock may take it again.
package com.sap.it.api.clusterlock;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

public class InMemoryLockManager implements LockManager {
  private final Map<String, LockInfo> locks;
  private final String node;

  public InMemoryLockManager() {
    this(new ConcurrentHashMap<>(), "worker-1");
  }

  private InMemoryLockManager(Map<String, LockInfo> locks, String node) {
    this.locks = locks;
    this.node = node;
  }

  /** The same cluster's locks as seen from another worker node. */
  public InMemoryLockManager onNode(String otherNode) {
    return new InMemoryLockManager(locks, otherNode);
  }

  @Override
  public Lock newRuntimeLock(String vendor, String component, String lockName, Duration duration) {
    return new RuntimeLock(vendor, lockName, duration);
  }

  @Override
  public int releaseLocks(Set<String> lockIds) {
    synchronized (locks) {
      int before = locks.size();
      locks.values().removeIf(l -> lockIds.contains(l.getId()));
      return before - locks.size();
    }
  }

  @Override
  public Set<LockInfo> getAllLocksByVendor(String vendor) {
    synchronized (locks) {
      return locks.values().stream()
          .filter(l -> vendor.equals(l.getVendor()) && !l.isExpired())
          .collect(Collectors.toSet());
    }
  }

  private class RuntimeLock implements Lock {
    private final String vendor;
    private final String lockName;
    private final Duration duration;

    RuntimeLock(String vendor, String lockName, Duration duration) {
      this.vendor = vendor;
      this.lockName = lockName;
      this.duration = duration;
    }

    @Override
    public boolean tryLock() {
      synchronized (locks) {
        LockInfo held = locks.get(lockName);
        if (held != null && !held.isExpired() && !held.getNode().equals(node)) {
          return false;
        }
        String id = held != null && held.getNode().equals(node) ? held.getId() : UUID.randomUUID().toString();
        locks.put(lockName, new LockInfo(id, vendor, lockName, node, Instant.now().plus(duration)));
        return true;
      }
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
      throw new UnsupportedOperationException("The adapter only tries cluster locks without waiting");
    }

    @Override
    public void lock() {
      throw new UnsupportedOperationException("The adapter only tries cluster locks without waiting");
    }

    @Override
    public void lockInterruptibly() {
      throw new UnsupportedOperationException("The adapter only tries cluster locks without waiting");
    }

    @Override
    public void unlock() {
      synchronized (locks) {
        LockInfo held = locks.get(lockName);
        if (held != null && held.getNode().equals(node)) {
          locks.remove(lockName);
        }
      }
    }

    @Override
    public Condition newCondition() {
      throw new UnsupportedOperationException("Cluster locks have no conditions");
    }
  }
}
