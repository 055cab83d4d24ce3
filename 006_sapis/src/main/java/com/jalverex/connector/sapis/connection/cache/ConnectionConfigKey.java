/*
 * Defines the value that identifies one cached Solace connection. A builder collects four required
 * settings and up to eleven optional ones, and build() passes them to a private constructor that
 * null-checks the required ones, copies the property map and computes the hash once. Two keys are
 * equal only when all fifteen settings match. So in the connection cache any difference in host,
 * credentials, properties or per-endpoint identifier gives a separate connection, while identical
 * settings share one.
 */
package com.jalverex.connector.sapis.connection.cache;

import com.jalverex.connector.sapis.connection.AuthenticationType;
import com.jalverex.connector.sapis.connection.oauth.OAuthCredentialType;
import com.jalverex.connector.sapis.connection.proxy.ProxyType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Immutable cache key representing a Solace connection configuration.
 * Used for connection caching to ensure equivalent connection configs.
 */
public final class ConnectionConfigKey {

    private final String host;
    private final String messageVpn;
    private final String username;
    private final AuthenticationType authenticationType;
    private final ProxyType proxyType;
    private final String locationId;
    private final String keyStoreAlias;
    private final String trustStoreAlias;
    /**
     * Holds a copy taken at construction and is never null. A null map from the builder becomes an
     * empty map, so a null and an empty property map give equal keys.
     */
    private final Map<String, Object> jcsmpProperties;
    private final OAuthCredentialType oauthCredentialType;
    private final String oauth2ClientCredentialsCredentialName;
    private final String oauth2AuthorizationCodeCredentialName;
    private final String oauthClientId;
    /**
     * Null when the endpoint's properties enable receiver connection reuse, so endpoints with
     * otherwise identical settings collapse to one key. Otherwise it carries the endpoint id and
     * keeps each endpoint's key distinct.
     */
    private final String uniqueConnectionIdentifier;
    /**
     * The pool manager sets this only for basic authentication. Because it takes part in equality,
     * a changed password gives a different key and so a different cache entry, instead of reusing
     * a connection opened with the old credentials.
     */
    private final String credentialHash;
    /**
     * Computed once from all fields. It stays valid only while the copied property map is not
     * changed, since every other field it covers is final.
     */
    private final int hashCode;

    /**
     * Constructor with all fields tracked for equality and hashCode.
     */
    private ConnectionConfigKey(Builder builder) {
        // Null check only the required fields
        this.host = Objects.requireNonNull(builder.host, "Host cannot be null");
        // A missing required value fails here with a NullPointerException when build() runs, not
        // when builder() is called, because the builder constructor stores its arguments
        // unchecked.
        this.messageVpn = Objects.requireNonNull(builder.messageVpn, "Message VPN cannot be null");
        // Optional fields are stored as given and may be null. Objects.equals in equals treats two
        // nulls as matching.
        this.username = builder.username;
        this.authenticationType = Objects.requireNonNull(builder.authenticationType, "Authentication type cannot be null");
        this.proxyType = Objects.requireNonNull(builder.proxyType, "Proxy type cannot be null");
        this.locationId = builder.locationId;
        this.keyStoreAlias = builder.keyStoreAlias;
        this.trustStoreAlias = builder.trustStoreAlias;
        // Create defensive copy of the Map to prevent external modification
        this.jcsmpProperties = builder.jcsmpProperties == null ? Collections.emptyMap() : new HashMap<>(builder.jcsmpProperties);
        this.oauthCredentialType = builder.oauthCredentialType;
        this.oauth2ClientCredentialsCredentialName = builder.oauth2ClientCredentialsCredentialName;
        this.oauth2AuthorizationCodeCredentialName = builder.oauth2AuthorizationCodeCredentialName;
        this.oauthClientId = builder.oauthClientId;
        this.uniqueConnectionIdentifier = builder.uniqueConnectionIdentifier;
        this.credentialHash = builder.credentialHash;
        // Pre-calculate and cache the hash code
        this.hashCode = calculateHashCode();
    }

    /**
     * Builder with only required fields as parameters.
     */
    public static Builder builder(String host, String messageVpn, AuthenticationType authenticationType, ProxyType proxyType) {
        // The builder constructor is package-private, so outside this package this method is the
        // only way to start a key.
        return new Builder(host, messageVpn, authenticationType, proxyType);
    }

    /**
     * Calculate hash code for all fields.
     */
    private int calculateHashCode() {
        // Covers the same fifteen fields that equals compares, so equal keys always have equal
        // hashes, which Guava's cache lookups rely on.
        return Objects.hash(host, messageVpn, username, authenticationType, proxyType, locationId,
                keyStoreAlias, trustStoreAlias, jcsmpProperties,
                oauthCredentialType, oauth2ClientCredentialsCredentialName,
                oauth2AuthorizationCodeCredentialName, oauthClientId, uniqueConnectionIdentifier,
                credentialHash);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The class is final, so the getClass check only rejects other types and null.
        if (obj == null || getClass() != obj.getClass()) return false;

        ConnectionConfigKey that = (ConnectionConfigKey) obj;

        // Enum fields are compared by identity. The map is compared by its entries, so keys built
        // from two different maps holding the same entries are equal.
        return Objects.equals(host, that.host)
                && Objects.equals(messageVpn, that.messageVpn)
                && Objects.equals(username, that.username)
                && authenticationType == that.authenticationType
                && proxyType == that.proxyType
                && Objects.equals(locationId, that.locationId)
                && Objects.equals(keyStoreAlias, that.keyStoreAlias)
                && Objects.equals(trustStoreAlias, that.trustStoreAlias)
                && Objects.equals(jcsmpProperties, that.jcsmpProperties)
                && oauthCredentialType == that.oauthCredentialType
                && Objects.equals(oauth2ClientCredentialsCredentialName, that.oauth2ClientCredentialsCredentialName)
                && Objects.equals(oauth2AuthorizationCodeCredentialName, that.oauth2AuthorizationCodeCredentialName)
                && Objects.equals(oauthClientId, that.oauthClientId)
                && Objects.equals(uniqueConnectionIdentifier, that.uniqueConnectionIdentifier)
                && Objects.equals(credentialHash, that.credentialHash);
    }

    @Override
    public int hashCode() {
        // Returns the value fixed at construction instead of rehashing fifteen fields on each
        // cache lookup.
        return hashCode;
    }

    @Override
    public String toString() {
        // Shortens the credential hash for logs. A 20-character value prints as its first 8
        // characters plus "...", a value of 8 or fewer characters prints whole, and null prints as
        // "null".
        String hashPrefix = credentialHash != null && credentialHash.length() > 8
            ? credentialHash.substring(0, 8) + "..."
            : credentialHash != null ? credentialHash : "null";
        // Prints only the size of the property map, not its entries, and no password, since the
        // key never holds one.
        return String.format("ConnectionConfigKey{host='%s', messageVpn='%s', username='%s', authenticationType=%s, proxyType=%s, locationId='%s', keyStoreAlias='%s', trustStoreAlias='%s', jcsmpPropertiesSize=%d, oauthCredentialType=%s, oauth2ClientCredentialsCredentialName='%s', oauth2AuthorizationCodeCredentialName='%s', oauthClientId='%s', uniqueConnectionIdentifier='%s', credentialHash='%s'}",
                host, messageVpn, username, authenticationType, proxyType, locationId,
                keyStoreAlias, trustStoreAlias, jcsmpProperties.size(),
                oauthCredentialType, oauth2ClientCredentialsCredentialName,
                oauth2AuthorizationCodeCredentialName, oauthClientId, uniqueConnectionIdentifier, hashPrefix);
    }

    // Getters
    public String getHost() { return host; }
    public String getMessageVpn() { return messageVpn; }
    public String getUsername() { return username; }
    public AuthenticationType getAuthenticationType() { return authenticationType; }
    public ProxyType getProxyType() { return proxyType; }
    public String getLocationId() { return locationId; }
    public String getKeyStoreAlias() { return keyStoreAlias; }
    public String getTrustStoreAlias() { return trustStoreAlias; }

    /**
     * Returns the key's own copy, not the map that was passed to the builder.
     */
    public Map<String, Object> getJcsmpProperties() { return jcsmpProperties; }
    public OAuthCredentialType getOauthCredentialType() { return oauthCredentialType; }
    public String getOauth2ClientCredentialsCredentialName() { return oauth2ClientCredentialsCredentialName; }
    public String getOauth2AuthorizationCodeCredentialName() { return oauth2AuthorizationCodeCredentialName; }
    public String getOauthClientId() { return oauthClientId; }
    /**
     * Read by invalidateReceiverConnectionIfNeeded, where a non-null value marks a per-endpoint
     * connection that is dropped from the cache.
     */
    public String getUniqueConnectionIdentifier() { return uniqueConnectionIdentifier; }
    public String getCredentialHash() { return credentialHash; }

    /**
     * Builder for ConnectionConfigKey with required constructor parameters.
     */
    public static class Builder {
        private final String host;
        private final String messageVpn;
        private final AuthenticationType authenticationType;
        private final ProxyType proxyType;

        // Optional fields
        private String username;
        private String locationId;
        private String keyStoreAlias;
        private String trustStoreAlias;
        /**
         * Held by reference until build(), which copies it. Changes to the caller's map after
         * build() do not affect the built key.
         */
        private Map<String, Object> jcsmpProperties;
        private OAuthCredentialType oauthCredentialType;
        private String oauth2ClientCredentialsCredentialName;
        private String oauth2AuthorizationCodeCredentialName;
        private String oauthClientId;
        private String uniqueConnectionIdentifier;
        private String credentialHash;

        Builder(String host, String messageVpn, AuthenticationType authenticationType, ProxyType proxyType) {
            this.host = host;
            this.messageVpn = messageVpn;
            this.authenticationType = authenticationType;
            this.proxyType = proxyType;
        }

        /**
         * Each setter overwrites any earlier value and returns this builder for chaining, so the
         * last call for a field wins.
         */
        public Builder username(String username) { this.username = username; return this; }
        public Builder locationId(String locationId) { this.locationId = locationId; return this; }
        public Builder keyStoreAlias(String keyStoreAlias) { this.keyStoreAlias = keyStoreAlias; return this; }
        public Builder trustStoreAlias(String trustStoreAlias) { this.trustStoreAlias = trustStoreAlias; return this; }
        public Builder jcsmpProperties(Map<String, Object> jcsmpProperties) { this.jcsmpProperties = jcsmpProperties; return this; }
        public Builder oauthCredentialType(OAuthCredentialType oauthCredentialType) { this.oauthCredentialType = oauthCredentialType; return this; }
        public Builder oauth2ClientCredentialsCredentialName(String oauth2ClientCredentialsCredentialName) { this.oauth2ClientCredentialsCredentialName = oauth2ClientCredentialsCredentialName; return this; }
        public Builder oauth2AuthorizationCodeCredentialName(String oauth2AuthorizationCodeCredentialName) { this.oauth2AuthorizationCodeCredentialName = oauth2AuthorizationCodeCredentialName; return this; }
        public Builder oauthClientId(String oauthClientId) { this.oauthClientId = oauthClientId; return this; }
        public Builder uniqueConnectionIdentifier(String uniqueConnectionIdentifier) { this.uniqueConnectionIdentifier = uniqueConnectionIdentifier; return this; }
        public Builder credentialHash(String credentialHash) { this.credentialHash = credentialHash; return this; }

        /**
         * May be called more than once. Each call makes a separate key from the builder's current
         * values, with a fresh copy of the map.
         */
        public ConnectionConfigKey build() {
            return new ConnectionConfigKey(this);
        }
    }
}
