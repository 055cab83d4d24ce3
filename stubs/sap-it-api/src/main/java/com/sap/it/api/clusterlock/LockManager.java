// Stand-in for the SAP Integration Suite cluster lock manager (named runtime locks shared by the worker nodes).
package com.sap.it.api.clusterlock;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.locks.Lock;

public interface LockManager {
  Lock newRuntimeLock(String vendor, String component, String lockName, Duration duration);

  int releaseLocks(Set<String> lockIds);

  Set<LockInfo> getAllLocksByVendor(String vendor);
}
