// Stand-in for the SAP Integration Suite keystore service exception.
package com.sap.it.api.keystore.exception;

public class KeystoreException extends Exception {
  public KeystoreException(String message, Throwable cause) {
    super(message, cause);
  }
}
