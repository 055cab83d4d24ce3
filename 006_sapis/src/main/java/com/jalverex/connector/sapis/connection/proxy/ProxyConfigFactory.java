/*
 * Source of proxy protocol, host, port, credentials and JWT token.
 */
package com.jalverex.connector.sapis.connection.proxy;

public interface ProxyConfigFactory {
    String getProtocolType();

    String getHost();

    Integer getPort();

    String getUsername();

    String getPassword();

    String getJwtToken();
}
