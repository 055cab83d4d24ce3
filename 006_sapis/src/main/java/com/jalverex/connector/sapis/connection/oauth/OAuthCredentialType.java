/*
 * Names the OAuth2 credential kinds used to obtain an access token.
 */
package com.jalverex.connector.sapis.connection.oauth;

public enum OAuthCredentialType {
    OAUTH2_CLIENT_CREDENTIALS,
    OAUTH2_AUTHORIZATION_CODE,
    CUSTOM_OAUTH2
}
