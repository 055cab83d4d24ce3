package com.jalverex.connector.core.io.sfdc.auth.strategies;

import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;

/**
 * Obtains the credentials that every Pub/Sub API call carries.
 */
public interface AuthStrategy {

    /**
     * In the OAuth strategies every call sends a new token request; nothing is cached.
     */
    Credentials getCredentials() throws SalesforceAuthenticationException;

    /**
     * The session token, the org's instance URL and the org id (tenant id).
     */
    record Credentials(String accessToken, String instanceURL, String tenantId) {
    }
}
