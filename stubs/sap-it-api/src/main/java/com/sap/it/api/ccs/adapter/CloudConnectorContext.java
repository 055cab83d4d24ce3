// Stand-in for the SAP Cloud Connector lookup context (which kind of connection the adapter opens).
package com.sap.it.api.ccs.adapter;

public class CloudConnectorContext {
  private ConnectionType connectionType;

  public ConnectionType getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(ConnectionType connectionType) {
    this.connectionType = connectionType;
  }
}
