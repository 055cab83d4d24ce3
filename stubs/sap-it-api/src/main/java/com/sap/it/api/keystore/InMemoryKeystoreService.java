// Stand-in for the SAP Integration Suite tenant keystore: a java.security.KeyStore in memory that a test
// or example fills; trust managers are built from the trusted certificates put into it.
package com.sap.it.api.keystore;

import com.sap.it.api.keystore.exception.KeystoreException;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class InMemoryKeystoreService implements KeystoreService {
  private static final char[] ENTRY_PASSWORD = new char[0];
  private final KeyStore keyStore;

  public InMemoryKeystoreService() {
    try {
      keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(null, null);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public InMemoryKeystoreService putKey(String alias, Key key, Certificate[] chain) throws KeystoreException {
    try {
      keyStore.setKeyEntry(alias, key, ENTRY_PASSWORD, chain);
      return this;
    } catch (Exception e) {
      throw new KeystoreException("Unable to store key " + alias, e);
    }
  }

  public InMemoryKeystoreService putCertificate(String alias, Certificate certificate) throws KeystoreException {
    try {
      keyStore.setCertificateEntry(alias, certificate);
      return this;
    } catch (Exception e) {
      throw new KeystoreException("Unable to store certificate " + alias, e);
    }
  }

  @Override
  public TrustManager[] getTrustManagers() throws KeystoreException {
    try {
      KeyStore trusted = KeyStore.getInstance("PKCS12");
      trusted.load(null, null);
      for (String alias : java.util.Collections.list(keyStore.aliases())) {
        if (keyStore.isCertificateEntry(alias)) {
          trusted.setCertificateEntry(alias, keyStore.getCertificate(alias));
        }
      }
      if (trusted.size() == 0) {
        return new TrustManager[0];
      }
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init(trusted);
      return factory.getTrustManagers();
    } catch (Exception e) {
      throw new KeystoreException("Unable to build trust managers", e);
    }
  }

  @Override
  public Key getKey(String alias) throws KeystoreException {
    try {
      return keyStore.getKey(alias, ENTRY_PASSWORD);
    } catch (Exception e) {
      throw new KeystoreException("Unable to read key " + alias, e);
    }
  }

  @Override
  public Certificate[] getCertificateChain(String alias) throws KeystoreException {
    try {
      return keyStore.getCertificateChain(alias);
    } catch (Exception e) {
      throw new KeystoreException("Unable to read certificate chain " + alias, e);
    }
  }

  @Override
  public Certificate getCertificate(String alias) throws KeystoreException {
    try {
      return keyStore.getCertificate(alias);
    } catch (Exception e) {
      throw new KeystoreException("Unable to read certificate " + alias, e);
    }
  }
}
