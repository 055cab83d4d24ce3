/*
 * Supplies SOCKS5 proxy settings for a Cloud Connector TCP connection by reading them from the
 * platform's CloudConnectorProperties service. The service is looked up once in the constructor,
 * and each getter queries it again on every call, so host, port and token reflect the service's
 * current values. Lookup and read failures are logged and rethrown as RuntimeCamelException. The
 * username and password are empty, and only JWT authentication is accepted.
 */
package com.jalverex.connector.sapis.connection.proxy;

import com.sap.it.api.ITApiFactory;
import com.sap.it.api.ccs.adapter.CloudConnectorContext;
import com.sap.it.api.ccs.adapter.CloudConnectorProperties;
import com.sap.it.api.ccs.adapter.ConnectionType;
import com.sap.it.api.ccs.adapter.enums.AuthType;
import com.sap.it.api.ccs.adapter.exception.CloudConnectorPropertiesException;
import com.sap.it.api.exception.InvalidContextException;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cloud Connector Proxy Configuration
 * Provides the SOCKS5 proxy host, port and JWT token obtained from the
 * Cloud Connector properties of a TCP connection.
 */
public class CloudConnectorOnPremProxyConfig implements ProxyConfigFactory {
    private static final Logger LOG = LoggerFactory.getLogger(CloudConnectorOnPremProxyConfig.class);

    private final CloudConnectorProperties cloudConnectorProperties;

    public CloudConnectorOnPremProxyConfig() {
        // The TCP connection type selects which Cloud Connector properties the service returns.
        var cloudConnectorContext = new CloudConnectorContext();
        cloudConnectorContext.setConnectionType(ConnectionType.TCP);
        try {
            cloudConnectorProperties = ITApiFactory.getService(CloudConnectorProperties.class, cloudConnectorContext);
            LOG.info("Cloud Connector proxy configuration initialized successfully");
        } catch (InvalidContextException e) {
            LOG.error("Unable to initialize the cloud connector properties", e);
            // Construction fails outright, so no instance exists with an unset properties field.
            throw new RuntimeCamelException("Unable to initialize the cloud connector properties", e);
        }
    }

    @Override
    public String getProtocolType() {
        // A constant; ProxyConfigurationUtil writes it into the solace.proxy.type system property.
        return "socks5";
    }

    @Override
    public String getHost() {
        try {
            String proxyHost = cloudConnectorProperties.getProxyHost();
            LOG.info("Retrieved proxy host from cloud connector: {}", proxyHost);
            return proxyHost;
        } catch (CloudConnectorPropertiesException e) {
            LOG.error("Unable to get the proxy host from cloud connector properties", e);
            throw new RuntimeCamelException("Unable to get the proxy host from cloud connector properties", e);
        }
    }

    @Override
    public Integer getPort() {
        try {
            Integer proxyPort = cloudConnectorProperties.getProxyPort();
            LOG.info("Retrieved proxy port from cloud connector: {}", proxyPort);
            return proxyPort;
        } catch (CloudConnectorPropertiesException e) {
            LOG.error("Unable to get the proxy port from cloud connector properties", e);
            throw new RuntimeCamelException("Unable to get the proxy port from cloud connector properties", e);
        }
    }

    @Override
    public String getUsername() {
        // Username and password are always empty; authentication goes through getJwtToken instead.
        return "";
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public String getJwtToken() {
        // Returns the token only when the auth type is JWTTokenAuthentication and the token is not
        // blank; otherwise a RuntimeCamelException is thrown.
        if (AuthType.JWTTokenAuthentication == cloudConnectorProperties.getAuthType()) {
            try {
                String jwtToken = cloudConnectorProperties.getJWTToken();
                // Blank means null, empty or only whitespace. This exception is not a
                // CloudConnectorPropertiesException, so the catch below does not log it before it
                // leaves.
                if (StringUtils.isBlank(jwtToken)) {
                    throw new RuntimeCamelException("JWT token is blank in cloud connector properties");
                }
                LOG.info("Retrieved JWT token from cloud connector for authentication");
                return jwtToken;
            } catch (CloudConnectorPropertiesException e) {
                LOG.error("Error retrieving JWT token from cloud connector properties", e);
                throw new RuntimeCamelException("Error retrieving JWT token from cloud connector properties", e);
            }
        }
        // Reached for any other auth type, including a null one.
        throw new RuntimeCamelException("Cloud Connector authentication other than JWTTokenAuthentication is not supported");
    }
}
