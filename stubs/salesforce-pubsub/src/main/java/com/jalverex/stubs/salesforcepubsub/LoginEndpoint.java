/*
 * Part of the Salesforce Pub/Sub API stand-in: stands in for the login server's OAuth token
 * endpoint (POST /services/oauth2/token, password and JWT bearer grants). It checks the client and
 * user it was given (for a JWT: the signature with the user's public key, issuer, subject,
 * audience and expiry) and issues an access token that the gRPC service then accepts; no identity
 * server is rebuilt.
 */
package com.jalverex.stubs.salesforcepubsub;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves password and JWT bearer token requests and issues tokens the gRPC interceptor accepts;
 * unlike the Salesforce token endpoint, it answers without a signature field and its tokens never
 * expire.
 */
final class LoginEndpoint {
    private static final String JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    private final SalesforcePubSubStub stub;
    private final HttpsServer server;

    LoginEndpoint(SalesforcePubSubStub stub, int port) throws Exception {
        this.stub = stub;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(TlsMaterial.get().sslContext()));
        server.createContext("/services/oauth2/token", this::token);
    }

    void start() {
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        int status;
        String grantType = form.get("grant_type");
        if (!"POST".equals(exchange.getRequestMethod()) || !"password".equals(grantType) && !JWT_BEARER.equals(grantType)) {
            status = 400;
            answer.put("error", "unsupported_grant_type");
            answer.put("error_description", "grant type not supported");
        } else {
            String userId = "password".equals(grantType)
                    ? stub.userIdFor(form.get("client_id"), form.get("client_secret"), form.get("username"), form.get("password"))
                    : jwtUserId(form.get("assertion"));
            if (userId == null) {
                status = 400;
                answer.put("error", "invalid_grant");
                answer.put("error_description", "authentication failure");
            } else {
                status = 200;
                String token = stub.orgId() + "!" + UUID.randomUUID();
                stub.issue(token);
                answer.put("access_token", token);
                answer.put("instance_url", stub.instanceUrl());
                answer.put("id", stub.loginUrl() + "/id/" + stub.orgId() + "/" + userId);
                answer.put("token_type", "Bearer");
                answer.put("issued_at", String.valueOf(System.currentTimeMillis()));
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The user id when the assertion is signed by the key of its subject, issued to the login URL and not expired. */
    private String jwtUserId(String assertion) {
        try {
            String[] parts = assertion.split("\\.");
            Map<?, ?> claims = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
            PublicKey key = stub.jwtKeyFor(String.valueOf(claims.get("iss")), String.valueOf(claims.get("sub")));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            boolean valid = signature.verify(Base64.getUrlDecoder().decode(parts[2]))
                    && stub.loginUrl().equals(claims.get("aud"))
                    && ((Number) claims.get("exp")).longValue() * 1000 > System.currentTimeMillis();
            return valid ? stub.userIdFor(String.valueOf(claims.get("sub"))) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
