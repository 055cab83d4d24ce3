// Stand-in for the SAP Integration Suite service lookup (com.sap.it.api.ITApiFactory), which the host
// runtime provides to adapters. Here it hands out the in-memory services of this module; a test or
// example may put its own in with register.
package com.sap.it.api;

import com.sap.it.api.adapter.iflowmonitoring.IFlowMonitorService;
import com.sap.it.api.adapter.iflowmonitoring.RecordingIFlowMonitorService;
import com.sap.it.api.ccs.adapter.CloudConnectorContext;
import com.sap.it.api.ccs.adapter.CloudConnectorProperties;
import com.sap.it.api.ccs.adapter.InMemoryCloudConnectorProperties;
import com.sap.it.api.clusterlock.InMemoryLockManager;
import com.sap.it.api.clusterlock.LockManager;
import com.sap.it.api.exception.InvalidContextException;
import com.sap.it.api.keystore.InMemoryKeystoreService;
import com.sap.it.api.keystore.KeystoreService;
import com.sap.it.api.securestore.EmptySecureStoreService;
import com.sap.it.api.securestore.SecureStoreService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ITApiFactory {

  private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

  static {
    reset();
  }

  private ITApiFactory() {
  }

  /** Looks up the service of the given type; Cloud Connector properties need a context with a connection type. */
  public static <T> T getService(Class<T> type, Object context) throws InvalidContextException {
    if (type == CloudConnectorProperties.class
        && !(context instanceof CloudConnectorContext && ((CloudConnectorContext) context).getConnectionType() != null)) {
      throw new InvalidContextException("CloudConnectorProperties need a CloudConnectorContext with a connection type");
    }
    Object service = SERVICES.get(type);
    if (service == null) {
      throw new InvalidContextException("No service registered for " + type.getName());
    }
    return type.cast(service);
  }

  /** Puts a service in place of the one of that type. */
  public static <T> void register(Class<T> type, T service) {
    SERVICES.put(type, service);
  }

  /** Puts fresh, empty in-memory services in place. */
  public static void reset() {
    SERVICES.put(KeystoreService.class, new InMemoryKeystoreService());
    SERVICES.put(SecureStoreService.class, new EmptySecureStoreService());
    SERVICES.put(LockManager.class, new InMemoryLockManager());
    SERVICES.put(IFlowMonitorService.class, new RecordingIFlowMonitorService());
    SERVICES.put(CloudConnectorProperties.class, new InMemoryCloudConnectorProperties());
  }
}
