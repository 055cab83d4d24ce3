package com.jalverex.connector.sapis.connection.proxy;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for configuring proxy settings for Cloud Connector integration.
 *
 */
public final class ProxyConfigurationUtil {
    private static final Logger LOG = LoggerFactory.getLogger(ProxyConfigurationUtil.class);

    private ProxyConfigurationUtil() {
        // Utility class - prevent instantiation
    }

    /**
     * Configures Cloud Connector proxy settings if cloud connector is enabled,
     * or clears the proxy system properties for a direct internet connection.
     *
     * @param endpoint the SolacePubSubPlusEndpoint containing location ID and other configuration
     */
    public static void initializeProxyConfiguration(SolacePubSubPlusEndpoint endpoint) {
        // Proxy settings are JVM-wide system properties, so this affects every session created
        // afterwards, not just this endpoint's; a null proxy type leaves them untouched.
        if (endpoint.getProxyType() == ProxyType.CLOUD_CONNECTOR_ON_PREM) {
            LOG.info("Initializing Cloud Connector proxy configuration");
            configureCloudConnectorProxy(endpoint);
        } else if (endpoint.getProxyType() == ProxyType.INTERNET) {
            LOG.info("Clearing proxy system properties for direct internet connection");
            clearProxySystemProperties();
        }
    }

    /**
     * Refreshes proxy configuration by regenerating authentication content.
     *
     * @param endpoint the SolacePubSubPlusEndpoint containing location ID and other configuration
     * @return true if configuration was refreshed, false otherwise
     */
    public static boolean refreshProxyConfiguration(SolacePubSubPlusEndpoint endpoint) {
        if (endpoint.getProxyType() != ProxyType.CLOUD_CONNECTOR_ON_PREM) {
            LOG.debug("Proxy refresh not applicable for current proxy type: {}", endpoint.getProxyType());
            return false;
        }

        // Unlike initialization, failures here are logged and reported as false instead of thrown.
        try {
            LOG.info("Refreshing Cloud Connector proxy configuration due to potential token expiration");
            configureCloudConnectorProxy(endpoint);
            LOG.info("Cloud Connector proxy configuration refreshed successfully");
            return true;
        } catch (Exception e) {
            LOG.error("Failed to refresh Cloud Connector proxy configuration", e);
            return false;
        }
    }

    /**
     * Configures Cloud Connector proxy with all necessary system properties and authentication.
     */
    private static void configureCloudConnectorProxy(SolacePubSubPlusEndpoint endpoint) {
        // A new instance on each call, so each configure fetches the current JWT from the Cloud
        // Connector.
        ProxyConfigFactory proxyConfigFactory = new CloudConnectorOnPremProxyConfig();

        // Set basic proxy configuration properties
        System.setProperty("solace.proxy.type", proxyConfigFactory.getProtocolType());
        // These run outside the try below; if getHost or getPort throws, the properties already
        // set stay set.
        System.setProperty("solace.proxy.host", proxyConfigFactory.getHost());
        System.setProperty("solace.proxy.port", String.valueOf(proxyConfigFactory.getPort()));
        // Method code 0x80 (128), the first value of the SOCKS5 private method range.
        System.setProperty("solace.proxy.private.auth.method",
            String.format("0x%02X", 128));
        // The class is given by name as a string, so moving or renaming it requires changing this
        // value.
        System.setProperty("solace.proxy.private.auth.encoder",
            "com.jalverex.connector.sapis.connection.CustomConnectorSocks5ClientEncoder");

        // Generate and set authentication content
        try {
            ByteArrayOutputStream byteArraysStream = new ByteArrayOutputStream();
            String jwtToken = proxyConfigFactory.getJwtToken();
            // The location ID is Base64-encoded before framing, using the platform charset; a
            // blank ID becomes an empty string, written as a zero length byte. E.g. "loc1" becomes
            // "bG9jMQ==", 8 bytes.
            String sccLocationId = StringUtils.isNotBlank(endpoint.getLocationId()) ?
                Base64.getEncoder().encodeToString(endpoint.getLocationId().getBytes()) : "";

            byte[] jwtTokenBytes = jwtToken.getBytes(StandardCharsets.UTF_8);
            byte[] sccLocationIdBytes = sccLocationId.getBytes(StandardCharsets.UTF_8);

            // SOCKS5 challenge format:
            // - First 4 bytes: JWT token length (big-endian)
            // - Next N bytes: JWT token
            // - Next 1 byte: SCC Location ID length
            // - Next M bytes: SCC Location ID
            byteArraysStream.write(ByteBuffer.allocate(4).putInt(jwtTokenBytes.length).array());
            byteArraysStream.write(jwtTokenBytes);

            // The limit applies to the Base64 form: a raw ID of up to 93 bytes fits (93 bytes
            // encode to 124, 94 bytes to 128).
            if (sccLocationIdBytes.length > 127) {
                throw new IllegalArgumentException("Location ID too long: " + sccLocationIdBytes.length + " bytes (max 127)");
            }

            // After the check above the length is at most 127, so this byte reads the same whether
            // treated as signed or unsigned.
            byteArraysStream.write(ByteBuffer.allocate(1).put((byte) sccLocationIdBytes.length).array());
            byteArraysStream.write(sccLocationIdBytes);

            // The whole frame is Base64-encoded again for the property; e.g. a 500-byte JWT with
            // "loc1" gives 4 + 500 + 1 + 8 = 513 bytes, or 684 characters.
            String authContent = Base64.getEncoder().encodeToString(byteArraysStream.toByteArray());
            System.setProperty("solace.proxy.private.auth.content", authContent);

            LOG.info("Cloud Connector proxy authentication configured successfully for host: {}:{}",
                proxyConfigFactory.getHost(), proxyConfigFactory.getPort());
        } catch (Exception e) {
            // A failure here leaves the properties set earlier in place, and auth.content keeps
            // any earlier value.
            LOG.error("Error setting up Cloud Connector proxy authentication", e);
            throw new RuntimeCamelException("Error setting up Cloud Connector proxy authentication", e);
        }
    }

    /**
     * Clears all proxy-related system properties for direct internet connections.
     */
    private static void clearProxySystemProperties() {
        // Removes exactly the six properties the Cloud Connector path sets; a new property must be
        // added in both places.
        System.clearProperty("solace.proxy.type");
        System.clearProperty("solace.proxy.host");
        System.clearProperty("solace.proxy.port");
        System.clearProperty("solace.proxy.private.auth.method");
        System.clearProperty("solace.proxy.private.auth.encoder");
        System.clearProperty("solace.proxy.private.auth.content");
    }

    /**
     * Helper method to check if proxy configuration is enabled.
     *
     * @param endpoint the SolacePubSubPlusEndpoint to check
     * @return true if cloud connector proxy is enabled
     */
    public static boolean isProxyEnabled(SolacePubSubPlusEndpoint endpoint) {
        return endpoint.getProxyType() == ProxyType.CLOUD_CONNECTOR_ON_PREM;
    }
}
