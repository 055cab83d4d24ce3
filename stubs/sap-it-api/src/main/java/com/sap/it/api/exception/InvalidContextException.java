// Stand-in for the SAP Integration Suite API exception raised when a service can't be had in the given context.
package com.sap.it.api.exception;

public class InvalidContextException extends Exception {
  public InvalidContextException(String message) {
    super(message);
  }
}
