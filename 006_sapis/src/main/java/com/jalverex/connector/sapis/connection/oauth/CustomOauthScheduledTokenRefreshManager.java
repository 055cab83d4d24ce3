/*
 * Refreshes an OAuth2 access token against a configurable token endpoint with a refresh-token
 * grant and writes it into a JCSMP session. On each tick the base class scheduler calls
 * refreshToken and then updateSession. refreshToken posts a form to the refresh URL, parses the
 * JSON reply and stores both new tokens in the shared OAuth2Properties, which updateSession and
 * getAccessToken then read. The refresh token is replaced on each success, so the next request
 * sends the newly returned value.
 */
package com.jalverex.connector.sapis.connection.oauth;

import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth2 Token Manager that runs a scheduled task to refresh the Access Token for a custom Token provider
 */
public class CustomOauthScheduledTokenRefreshManager extends ScheduledTokenManager {

    private static final Logger LOG = LoggerFactory.getLogger(CustomOauthScheduledTokenRefreshManager.class);
    /**
     * Holds the current tokens between ticks: updateTokens writes them, and updateSession and
     * getAccessToken read them.
     */
    private OAuth2Properties properties;

    public CustomOauthScheduledTokenRefreshManager(ScheduledExecutorService executorService, OAuth2Properties properties) {
        super(executorService);
        this.properties = properties;
    }

    @Override
    public void updateSession(final JCSMPSession session) throws JCSMPException {
        // Sets whatever token the properties hold, so after a failed refresh the previous access
        // token is set again.
        session.setProperty("OAUTH2_ACCESS_TOKEN", properties.getAccessToken());
        LOG.debug("JCSMP Session successfully updated after token refresh");

    }

    @Override
    public void refreshToken() {
        // The outer catch covers building the request, such as encoding the form; the inner one
        // covers client creation, the HTTP call and parsing. Neither rethrows, so the scheduled
        // task keeps running and updateSession still runs after a failed refresh.
        try {
            LOG.debug("Scheduled Token refresh routine triggered");
            HttpPost httpPost = new HttpPost(properties.getRefreshTokenURL());
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("grant_type", "refresh_token"));
            params.add(new BasicNameValuePair("refresh_token", properties.getRefreshToken()));
            params.add(new BasicNameValuePair("client_id", properties.getClientID()));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            // A new client is built and closed for each refresh, and try-with-resources closes the
            // response before the client.
            try (CloseableHttpClient httpClient = getHttpClient();
                 CloseableHttpResponse response = httpClient.execute(httpPost)) {
                // The status code is only logged; a non-2xx reply still goes to updateTokens, and
                // a body without the expected keys throws there and is logged by the catch below.
                LOG.trace("HTTP Status Response: " + response.getStatusLine().getStatusCode());
                updateTokens(response);
            } catch (Exception e) {
                LOG.error("Error while refreshing the access token.", e);
            }
        } catch (Exception e) {
            LOG.error("Error while refreshing the access token.", e);
        }
    }

    private CloseableHttpClient getHttpClient() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // With validation off, the client trusts any certificate and skips the hostname check.
        if (properties.isSslValidate()) {
            return HttpClients.createDefault();
        }
        return HttpClients.custom()
                .setSSLContext(new SSLContextBuilder().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build())
                .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                .build();
    }

    private void updateTokens(CloseableHttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        JSONObject jsonObject = new JSONObject(EntityUtils.toString(entity));
        // The access token is set before the refresh token is read, so if the reply has
        // access_token but no refresh_token the new access token is kept along with the old
        // refresh token.
        properties.setAccessToken(jsonObject.get("access_token").toString());
        properties.setRefreshToken(jsonObject.get("refresh_token").toString());
    }

    @Override
    public String getAccessToken() {
        return properties.getAccessToken();
    }


}
