// Stand-in for the SAP Cloud Connector properties: answers with the proxy and token put in; asking for
// an unset proxy host or token fails as with no Cloud Connector attached.
package com.sap.it.api.ccs.adapter;

import com.sap.it.api.ccs.adapter.enums.AuthType;
import com.sap.it.api.ccs.adapter.exception.CloudConnectorPropertiesException;

public class InMemoryCloudConnectorProperties implements CloudConnectorProperties {
  private volatile String proxyHost;
  private volatile int proxyPort;
  private volatile String jwtToken;
  private volatile AuthType authType = AuthType.JWTTokenAuthentication;

  public InMemoryCloudConnectorProperties setProxy(String host, int port) {
    this.proxyHost = host;
    this.proxyPort = port;
    return this;
  }

  public InMemoryCloudConnectorProperties setJWTToken(String jwtToken) {
    this.jwtToken = jwtToken;
    return this;
  }

  @Override
  public String getProxyHost() throws CloudConnectorPropertiesException {
    if (proxyHost == null) {
      throw new CloudConnectorPropertiesException("No Cloud Connector proxy configured");
    }
    return proxyHost;
  }

  @Override
  public int getProxyPort() throws CloudConnectorPropertiesException {
    if (proxyHost == null) {
      throw new CloudConnectorPropertiesException("No Cloud Connector proxy configured");
    }
    return proxyPort;
  }

  @Override
  public String getJWTToken() throws CloudConnectorPropertiesException {
    if (jwtToken == null) {
      throw new CloudConnectorPropertiesException("No Cloud Connector token issued");
    }
    return jwtToken;
  }

  @Override
  public AuthType getAuthType() {
    return authType;
  }
}
