/*
 * Supplies the token request for the JWT bearer grant, building and signing a new assertion on
 * each login; OAuthTokenAuthStrategy posts the request and parses the answer. The assertion is
 * three base64url parts, header, claims and signature, joined with dots. The key file is read
 * again each time an assertion is signed.
 */
package com.jalverex.connector.core.io.sfdc.auth.strategies;

import com.jalverex.connector.core.io.properties.SFDCBinderProperties;
import com.jalverex.connector.core.io.sfdc.exception.SalesforceAuthenticationException;
import com.jalverex.connector.core.io.util.auth.PrivateKeyHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OAuth JWT bearer grant: an assertion issued by the client id for the user, for the login URL as
 * audience, valid three minutes, signed RS256 with the private key read by PrivateKeyHelper.
 */
public class JwtBearerAuthStrategy extends OAuthTokenAuthStrategy {
    /**
     * Added to the current epoch second for the exp claim: at epoch second 1000 the claim is exp
     * 1180.
     */
    private static final long ASSERTION_LIFETIME_SECONDS = 180;

    public JwtBearerAuthStrategy(SFDCBinderProperties binderProperties) {
        super(binderProperties);
    }

    @Override
    protected Map<String, String> tokenRequestParameters() throws SalesforceAuthenticationException {
        Map<String, String> parameters = new LinkedHashMap<>();
        // Only grant_type and assertion are sent; the client id and the user travel inside the
        // signed claims.
        parameters.put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
        parameters.put("assertion", createAssertion());
        return parameters;
    }

    private String createAssertion() throws SalesforceAuthenticationException {
        // JWT segments use the URL-safe alphabet without '=' padding.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8));
        String claims = encoder.encodeToString(String.format("{\"iss\":\"%s\",\"sub\":\"%s\",\"aud\":\"%s\",\"exp\":%d}",
                binderProperties.getClientId(), binderProperties.getUsername(), binderProperties.getLoginUrl(),
                System.currentTimeMillis() / 1000 + ASSERTION_LIFETIME_SECONDS).getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(PrivateKeyHelper.getPrivateKey(binderProperties.getPrivateKeyFile(),
                    binderProperties.getPrivateKeyPassword()));
            // The signature covers exactly the text header.claims, the same two strings that are
            // then joined in front of it, so they must not change between signing and joining.
            signature.update((header + "." + claims).getBytes(StandardCharsets.UTF_8));
            return header + "." + claims + "." + encoder.encodeToString(signature.sign());
        } catch (IOException | GeneralSecurityException e) {
            // A failure to read the key or to sign is raised as the checked exception that
            // getCredentials declares, naming the key file.
            throw new SalesforceAuthenticationException("Failed to sign the JWT assertion with " + binderProperties.getPrivateKeyFile(), e);
        }
    }
}
