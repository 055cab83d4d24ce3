// Stand-in for the SAP Cloud Connector connection type an adapter asks properties for.
package com.sap.it.api.ccs.adapter;

public enum ConnectionType {
  TCP
}
