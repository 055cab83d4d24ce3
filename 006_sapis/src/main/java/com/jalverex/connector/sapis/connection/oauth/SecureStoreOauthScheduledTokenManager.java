/*
 * Keeps an access token fetched from the SecureStore under a credential name and type, replaces it
 * on each scheduled refresh and writes it into the JCSMP session. The lookup itself is done by
 * SecureStoreOauthTokenProvider; no HTTP call is made here.
 */
package com.jalverex.connector.sapis.connection.oauth;

import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;

import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth2 Token Manager that runs a scheduled task to refresh the Access Token for a SecureStore provider
 */
public class SecureStoreOauthScheduledTokenManager extends ScheduledTokenManager{
    private static final Logger LOG = LoggerFactory.getLogger(SecureStoreOauthScheduledTokenManager.class);
    private final OAuthCredentialType oAuthCredentialType;
    private final String credentialName;

    private String accessToken;

    public SecureStoreOauthScheduledTokenManager(ScheduledExecutorService executorService,
                                                 String credentialName, OAuthCredentialType oAuthCredentialType, String accessToken) {
        super(executorService);
        this.credentialName = credentialName;
        this.oAuthCredentialType = oAuthCredentialType;
        // getAccessToken and updateSession serve this initial token until the first refresh
        // replaces it.
        this.accessToken = accessToken;
    }

    @Override
    public void updateSession(final JCSMPSession session) throws JCSMPException {
        session.setProperty("OAUTH2_ACCESS_TOKEN", accessToken);
        LOG.debug("JCSMP Session successfully updated from the SecureStoreService");

    }

    @Override
    public void refreshToken() {
        // If the provider throws, the field keeps its previous value and the base scheduler's
        // catch logs the error, so updateSession is skipped on that tick.
        accessToken = SecureStoreOauthTokenProvider.getAccessToken(oAuthCredentialType, credentialName);
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }
}
