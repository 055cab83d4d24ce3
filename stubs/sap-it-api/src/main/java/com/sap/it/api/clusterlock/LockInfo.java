// Stand-in for the SAP Integration Suite cluster lock entry: one held runtime lock.
package com.sap.it.api.clusterlock;

import java.time.Instant;

public class LockInfo {
  private final String id;
  private final String vendor;
  private final String lockName;
  private final String node;
  private final Instant expiresAt;

  LockInfo(String id, String vendor, String lockName, String node, Instant expiresAt) {
    this.id = id;
    this.vendor = vendor;
    this.lockName = lockName;
    this.node = node;
    this.expiresAt = expiresAt;
  }

  public String getId() {
    return id;
  }

  public String getVendor() {
    return vendor;
  }

  public String getLockName() {
    return lockName;
  }

  public String getNode() {
    return node;
  }

  boolean isExpired() {
    return Instant.now().isAfter(expiresAt);
  }
}
