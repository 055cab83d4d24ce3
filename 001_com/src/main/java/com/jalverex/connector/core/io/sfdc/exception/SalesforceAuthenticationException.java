package com.jalverex.connector.core.io.sfdc.exception;

/**
 * Raised when credentials for the Pub/Sub API cannot be obtained from the login endpoint.
 */
public class SalesforceAuthenticationException extends Exception {

    /**
     * Checked, so every caller of getCredentials has to handle a failed login.
     */
    public SalesforceAuthenticationException(String message) {
        super(message);
    }

    public SalesforceAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
