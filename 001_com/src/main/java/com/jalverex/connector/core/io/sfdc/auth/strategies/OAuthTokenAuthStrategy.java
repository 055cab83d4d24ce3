/*
 * Performs the token request shared by both login flows: a subclass supplies the form parameters,
 * and getCredentials URL-encodes them, posts them to the login URL's token path and turns the JSON
 * answer into Credentials. Every failure, whether in transport, a status other than 200 or an
 * answer lacking the expected fields, is raised as SalesforceAuthenticationException. Each call
 * logs in anew, and no token is kept between calls.
 */
package com.jalverex.connector.core.io.sfdc.auth.strategies;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalverex.connector.core.io.properties.SFDCBinderProperties;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Logs in at the OAuth token endpoint of the login URL. The answer holds the access token, the
 * instance URL and the identity URL, whose path ends in /id/{orgId}/{userId}: the org id is the
 * tenant id.
 */
abstract class OAuthTokenAuthStrategy implements AuthStrategy {
    static final String TOKEN_PATH = "/services/oauth2/token";

    protected final SFDCBinderProperties binderProperties;
    /**
     * One client per strategy, reused by each login; connecting gives up after 30 seconds.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    OAuthTokenAuthStrategy(SFDCBinderProperties binderProperties) {
        this.binderProperties = binderProperties;
    }

    /**
     * The form parameters of the token request, grant_type included.
     */
    protected abstract Map<String, String> tokenRequestParameters() throws SalesforceAuthenticationException;

    @Override
    public Credentials getCredentials() throws SalesforceAuthenticationException {
        // Only values are URL-encoded, and keys are written as they are. A null value is sent
        // empty, so an unset secret becomes client_secret= in the form. The map's iteration order
        // sets the parameter order.
        String form = tokenRequestParameters().entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpResponse<String> response;
        try {
            // stripTrailingSlash stops a login URL that ends in a slash from producing a double
            // slash before the token path. The 30-second request timeout limits the wait for the
            // response.
            HttpRequest request = HttpRequest.newBuilder(URI.create(stripTrailingSlash(binderProperties.getLoginUrl()) + TOKEN_PATH))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .timeout(Duration.ofSeconds(30))
                    .POST(HttpRequest.BodyPublishers.ofString(form))
                    .build();
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again for
            // callers further up.
            Thread.currentThread().interrupt();
            throw new SalesforceAuthenticationException("Interrupted while logging in at " + binderProperties.getLoginUrl(), e);
        } catch (Exception e) {
            // Any other failure, including a login URL that URI.create rejects, is wrapped with
            // the login URL.
            throw new SalesforceAuthenticationException("Failed to log in at " + binderProperties.getLoginUrl(), e);
        }
        if (response.statusCode() != 200) {
            // Only status 200 counts as a login; the body goes into the message for diagnosis.
            throw new SalesforceAuthenticationException(String.format("Login at %s failed with status %d: %s",
                    binderProperties.getLoginUrl(), response.statusCode(), response.body()));
        }
        try {
            JsonObject token = new Gson().fromJson(response.body(), JsonObject.class);
            // The org id is the second-to-last path segment of the identity URL: the path
            // /id/ORG/USER splits into "", id, ORG and USER, and index length - 2 picks ORG.
            String[] identity = URI.create(token.get("id").getAsString()).getPath().split("/");
            return new Credentials(token.get("access_token").getAsString(), token.get("instance_url").getAsString(),
                    identity[identity.length - 2]);
        } catch (RuntimeException e) {
            // Text that is not JSON, a missing field (get returns null), a value that is not a
            // string or a path too short to index all raise runtime exceptions, and they end here
            // as an unexpected answer.
            throw new SalesforceAuthenticationException("Unexpected login answer from " + binderProperties.getLoginUrl(), e);
        }
    }

    private static String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
