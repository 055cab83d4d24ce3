// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/**
 * Session settings. Keys read by the session: host (names the in-JVM broker), username, password,
 * AUTHENTICATION_SCHEME, OAUTH2_ACCESS_TOKEN, SSL_IN_MEMORY_KEY_STORE; others are kept as given.
 */
public class JCSMPProperties {
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String AUTHENTICATION_SCHEME = "AUTHENTICATION_SCHEME";
    public static final String AUTHENTICATION_SCHEME_CLIENT_CERTIFICATE = "AUTHENTICATION_SCHEME_CLIENT_CERTIFICATE";
    public static final String SSL_IN_MEMORY_KEY_STORE = "SSL_IN_MEMORY_KEY_STORE";
    public static final String SSL_KEY_STORE_PASSWORD = "SSL_KEY_STORE_PASSWORD";
    public static final String SSL_IN_MEMORY_TRUST_STORE = "SSL_IN_MEMORY_TRUST_STORE";
    public static final String SSL_TRUST_STORE_PASSWORD = "SSL_TRUST_STORE_PASSWORD";
    static final String PREFIX = "jcsmp.";

    private final java.util.Map<String, Object> values = new java.util.concurrent.ConcurrentHashMap<>();

    /** Takes the keys that start with "jcsmp.", without that prefix. */
    public static JCSMPProperties fromProperties(java.util.Properties properties) {
        final JCSMPProperties result = new JCSMPProperties();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(PREFIX)) {
                result.setProperty(key.substring(PREFIX.length()), properties.getProperty(key));
            }
        }
        return result;
    }

    /** A null value removes the key. */
    public void setProperty(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getStringProperty(String key) {
        final Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    Object getProperty(String key) {
        return values.get(key);
    }
}
