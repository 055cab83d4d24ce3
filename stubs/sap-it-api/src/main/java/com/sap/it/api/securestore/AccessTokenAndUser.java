// Stand-in for the SAP Integration Suite secure store's OAuth2 token result.
package com.sap.it.api.securestore;

public class AccessTokenAndUser {
  private final String accessToken;
  private final String user;

  public AccessTokenAndUser(String accessToken, String user) {
    this.accessToken = accessToken;
    this.user = user;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getUser() {
    return user;
  }
}
