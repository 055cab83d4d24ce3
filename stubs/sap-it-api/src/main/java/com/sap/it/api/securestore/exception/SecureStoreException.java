// Stand-in for the SAP Integration Suite secure store exception.
package com.sap.it.api.securestore.exception;

public class SecureStoreException extends Exception {
  public SecureStoreException(String message) {
    super(message);
  }
}
