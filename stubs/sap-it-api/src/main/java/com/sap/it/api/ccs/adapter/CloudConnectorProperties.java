// Stand-in for the SAP Cloud Connector properties: the SOCKS5 proxy of the tenant's Cloud Connector and
// the token to authenticate to it.
package com.sap.it.api.ccs.adapter;

import com.sap.it.api.ccs.adapter.enums.AuthType;
import com.sap.it.api.ccs.adapter.exception.CloudConnectorPropertiesException;

public interface CloudConnectorProperties {
  String getProxyHost() throws CloudConnectorPropertiesException;

  int getProxyPort() throws CloudConnectorPropertiesException;

  String getJWTToken() throws CloudConnectorPropertiesException;

  AuthType getAuthType();
}
