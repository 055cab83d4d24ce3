package com.jalverex.connector.sapis.connection.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

/**
 * Hashes credentials for connection cache keys, so keys tell credentials apart without holding them.
 */
public final class CredentialHashUtil {

    private CredentialHashUtil() {
    }

    /**
     * SHA-256 of "username:password" as 64 lower-case hex characters; a null part counts as empty.
     */
    public static String hashBasicAuth(String username, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null user name or password hashes the same as an empty one.
            byte[] hash = digest.digest((Objects.toString(username, "") + ":" + Objects.toString(password, ""))
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // %02x keeps the leading zero, so each of the 32 bytes gives exactly two
                // characters: 64 in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so this is not expected in practice.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
