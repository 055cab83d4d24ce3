/*
 * Holds the OAuth2 settings read once from the endpoint. The client id, refresh URL and SSL flag
 * stay fixed, while the access and refresh tokens are replaced by the custom token manager after
 * each successful refresh.
 */
package com.jalverex.connector.sapis.connection.oauth;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.solacesystems.jcsmp.InvalidPropertiesException;

public class OAuth2Properties {
    private String refreshToken;
    private final String clientID;
    private final String refreshTokenURL;
    private String accessToken;
    private final boolean sslValidate;

    public OAuth2Properties( SolacePubSubPlusEndpoint endpoint) throws InvalidPropertiesException {
        this.accessToken = endpoint.getOauthAccessToken();
        this.refreshToken = endpoint.getOauthRefreshToken();
        this.clientID = endpoint.getOauthClientId();
        this.refreshTokenURL = endpoint.getOauthRefreshTokenUrl();
        // Validation defaults to true when the JCSMP property is absent; any other value turns it
        // off, so " TRUE " keeps it on (trimmed, case ignored) and "yes" turns it off.
        this.sslValidate = endpoint.getJcsmpProperties().getOrDefault("SSL_VALIDATE_CERTIFICATE",Boolean.TRUE).toString().trim().equalsIgnoreCase(Boolean.TRUE.toString());
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getClientID() {
        return clientID;
    }

    public String getRefreshTokenURL() {
        return refreshTokenURL;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSslValidate() {
        return sslValidate;
    }

    /**
     * Only null counts as missing; an empty string counts as present.
     */
    public boolean hasAccessToken() {
        return this.accessToken != null;
    }

    public boolean hasRefreshToken() {
        return this.refreshToken != null;
    }


}
