package com.jalverex.connector.sapis.connection.proxy;

/**
 * Enum representing the different types of proxy that can be configured for
 * network connections.
 * <p>
 * This enum is used to specify how connections to external systems should be
 * proxied in different environments:
 * <ul>
 * <li>INTERNET - Direct internet connection without any proxy</li>
 * <li>CLOUD_CONNECTOR_ON_PREM - On-premises connections using SAP Cloud
 * Connector</li>
 * </ul>
 * </p>
 *
 */
public enum ProxyType {

    /**
     * Direct internet connection without any proxy configuration.
     */
    INTERNET,
    
    /**
     * On-premises connection using SAP Cloud Connector.
     */
    CLOUD_CONNECTOR_ON_PREM;
}
