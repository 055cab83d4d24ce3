// Stand-in for the SAP Integration Suite secure store's OAuth2 token result.
package com.sap.it.api.securestore;

public class AccessTokenAndUser {
  private final String accessToken;

  public AccessTokenAndUser(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
