/*
 * Supplies the five form parameters of the OAuth password grant, read from the binder properties
 * on each login; OAuthTokenAuthStrategy posts them and parses the answer.
 */
package com.jalverex.connector.core.io.sfdc.auth.strategies;

import com.jalverex.connector.core.io.properties.SFDCBinderProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OAuth password grant with the connected app's client id and secret and the user's name and
 * password.
 */
public class UsernamePasswordAuthStrategy extends OAuthTokenAuthStrategy {

    public UsernamePasswordAuthStrategy(SFDCBinderProperties binderProperties) {
        super(binderProperties);
    }

    @Override
    protected Map<String, String> tokenRequestParameters() {
        // LinkedHashMap keeps grant_type first and the rest in this order in the encoded form; a
        // property that is not set is sent as an empty value.
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("grant_type", "password");
        parameters.put("client_id", binderProperties.getClientId());
        parameters.put("client_secret", binderProperties.getClientSecret());
        parameters.put("username", binderProperties.getUsername());
        parameters.put("password", binderProperties.getPassword());
        return parameters;
    }
}
