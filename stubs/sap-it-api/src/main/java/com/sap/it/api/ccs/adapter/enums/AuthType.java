// Stand-in for the SAP Cloud Connector proxy authentication type.
package com.sap.it.api.ccs.adapter.enums;

public enum AuthType {
  JWTTokenAuthentication
}
