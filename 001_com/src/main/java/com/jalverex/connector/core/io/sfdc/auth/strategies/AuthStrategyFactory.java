/*
 * Maps an auth flow to a new strategy built on the given binder properties, so each call returns a
 * fresh instance.
 */
package com.jalverex.connector.core.io.sfdc.auth.strategies;

import com.jalverex.connector.core.io.properties.SFDCBinderProperties;

/**
 * Picks the login strategy for the configured auth flow.
 */
public final class AuthStrategyFactory {

    private AuthStrategyFactory() {
    }

    public static AuthStrategy getStrategy(SFDCBinderProperties.AuthFlow authFlow, SFDCBinderProperties binderProperties) {
        // A null flow is rejected here with a clear message, before the switch would throw a
        // NullPointerException.
        if (authFlow == null) {
            throw new IllegalArgumentException("No auth flow configured");
        }
        return switch (authFlow) {
            case USERNAME_PASSWORD -> new UsernamePasswordAuthStrategy(binderProperties);
            case JWT_BEARER -> new JwtBearerAuthStrategy(binderProperties);
        };
    }
}
