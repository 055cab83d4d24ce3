// Stand-in for the SAP Integration Suite secure store: OAuth2 access tokens per deployed credential name
// (method names spelled as the adapter calls them).
package com.sap.it.api.securestore;

import com.sap.it.api.securestore.exception.SecureStoreException;

public interface SecureStoreService {
  AccessTokenAndUser getAccesTokenForOauth2ClientCredential(String credentialName) throws SecureStoreException;

  AccessTokenAndUser getAccesTokenForOauth2AuthorizationCodeCredential(String credentialName)
      throws SecureStoreException;
}
