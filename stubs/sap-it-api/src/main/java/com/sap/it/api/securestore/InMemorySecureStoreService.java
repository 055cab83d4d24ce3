// Stand-in for the SAP Integration Suite secure store: answers with the tokens put in per credential name
// (no identity provider is asked); an unknown name gives null.
package com.sap.it.api.securestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemorySecureStoreService implements SecureStoreService {
  private final Map<String, AccessTokenAndUser> clientCredentials = new ConcurrentHashMap<>();
  private final Map<String, AccessTokenAndUser> authorizationCodes = new ConcurrentHashMap<>();

  public void putOauth2ClientCredential(String credentialName, String accessToken) {
    clientCredentials.put(credentialName, new AccessTokenAndUser(accessToken, credentialName));
  }

  public void putOauth2AuthorizationCodeCredential(String credentialName, String accessToken, String user) {
    authorizationCodes.put(credentialName, new AccessTokenAndUser(accessToken, user));
  }

  @Override
  public AccessTokenAndUser getAccesTokenForOauth2ClientCredential(String credentialName) {
    return clientCredentials.get(credentialName);
  }

  @Override
  public AccessTokenAndUser getAccesTokenForOauth2AuthorizationCodeCredential(String credentialName) {
    return authorizationCodes.get(credentialName);
  }
}
