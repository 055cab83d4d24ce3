package com.jalverex.connector.core.io.sfdc.exception;

/**
 * Raised when a listener cannot subscribe to or read from a Salesforce topic.
 */
public class SalesforceListenerException extends RuntimeException {

    /**
     * Unchecked, so it can pass through callbacks that declare no exceptions.
     */
    public SalesforceListenerException(String message) {
        super(message);
    }

    public SalesforceListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
