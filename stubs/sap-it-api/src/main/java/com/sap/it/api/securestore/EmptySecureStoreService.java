// Stand-in for the SAP Integration Suite secure store with no credential deployed: every name is unknown
// (null). A test that needs tokens registers its own store with ITApiFactory.register.
package com.sap.it.api.securestore;

public class EmptySecureStoreService implements SecureStoreService {

  @Override
  public AccessTokenAndUser getAccesTokenForOauth2ClientCredential(String credentialName) {
    return null;
  }

  @Override
  public AccessTokenAndUser getAccesTokenForOauth2AuthorizationCodeCredential(String credentialName) {
    return null;
  }
}
