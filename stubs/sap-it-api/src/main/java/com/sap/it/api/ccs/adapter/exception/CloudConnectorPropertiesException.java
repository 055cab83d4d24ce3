// Stand-in for the SAP Cloud Connector properties exception.
package com.sap.it.api.ccs.adapter.exception;

public class CloudConnectorPropertiesException extends Exception {
  public CloudConnectorPropertiesException(String message) {
    super(message);
  }
}
