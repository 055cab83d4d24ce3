// Stand-in for the SAP Integration Suite tenant keystore service (keys, certificates and trust managers by alias).
package com.sap.it.api.keystore;

import com.sap.it.api.keystore.exception.KeystoreException;

import java.security.Key;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

public interface KeystoreService {
  TrustManager[] getTrustManagers() throws KeystoreException;

  Key getKey(String alias) throws KeystoreException;

  Certificate[] getCertificateChain(String alias) throws KeystoreException;

  Certificate getCertificate(String alias) throws KeystoreException;
}
