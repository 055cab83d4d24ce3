package com.jalverex.connector.core.io.sfdc.exception;

/**
 * Raised when a publisher cannot publish an event to a Salesforce topic.
 */
public class SalesforcePublisherException extends RuntimeException {

    /**
     * Unchecked, so it can pass through callbacks that declare no exceptions.
     */
    public SalesforcePublisherException(String message) {
        super(message);
    }

    public SalesforcePublisherException(String message, Throwable cause) {
        super(message, cause);
    }
}
