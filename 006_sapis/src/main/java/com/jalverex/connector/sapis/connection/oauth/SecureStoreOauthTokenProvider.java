/*
 * Looks up an OAuth2 access token in the platform's SecureStore service by credential name,
 * choosing the lookup call by credential type. Only the client-credentials and authorization-code
 * types are handled; any other, such as CUSTOM_OAUTH2, fails with IllegalStateException. Context
 * and store errors are rethrown as RuntimeCamelException.
 */
package com.jalverex.connector.sapis.connection.oauth;

import com.sap.it.api.ITApiFactory;
import com.sap.it.api.exception.InvalidContextException;
import com.sap.it.api.securestore.AccessTokenAndUser;
import com.sap.it.api.securestore.SecureStoreService;
import com.sap.it.api.securestore.exception.SecureStoreException;

import org.apache.camel.RuntimeCamelException;

/**
 * Provider class to fetch the OAuth Access Token from SecureStore using a Credential Name configured for a JCSMP Session
 */
public class SecureStoreOauthTokenProvider {
    public static String getAccessToken(OAuthCredentialType oAuthCredentialType, String credentialName) {
        String accessToken = null;
        try {
            SecureStoreService secureStoreService = ITApiFactory.getService(SecureStoreService.class, null);
            AccessTokenAndUser token;
            if (oAuthCredentialType == OAuthCredentialType.OAUTH2_CLIENT_CREDENTIALS) {
                token = secureStoreService.getAccesTokenForOauth2ClientCredential(credentialName);
            } else if (oAuthCredentialType == OAuthCredentialType.OAUTH2_AUTHORIZATION_CODE) {
                token = secureStoreService.getAccesTokenForOauth2AuthorizationCodeCredential(credentialName);
            } else {
                // The multi-catch below does not catch this IllegalStateException, so it
                // propagates unwrapped.
                throw new IllegalStateException("SAP Store does not support OAuthCrentialType=" + oAuthCredentialType);
            }
            // A credential that is not found comes back as a null token, and it is turned into an
            // exception here instead of a null return.
            if (token == null) {
                throw new RuntimeCamelException("Unable to find OAuth2ClientCredential for CredentialName=" + credentialName);
            }
            accessToken = token.getAccessToken();
        } catch (InvalidContextException | SecureStoreException e) {
            throw new RuntimeCamelException(e);
        }
        return accessToken;
    }

}
