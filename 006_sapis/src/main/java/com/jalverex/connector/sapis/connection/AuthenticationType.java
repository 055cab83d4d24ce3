/*
 * Authentication schemes a Solace connection can be configured with.
 */
package com.jalverex.connector.sapis.connection;

public enum AuthenticationType {
  BASIC, CLIENT_CERTIFICATE, OAUTH2
}
