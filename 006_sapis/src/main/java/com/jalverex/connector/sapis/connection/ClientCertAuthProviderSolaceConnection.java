/*
 * Solace connection using client-certificate authentication, which builds in-memory PKCS12 key and
 * trust stores in its constructor and hands them to JCSMP as properties before connecting. Each
 * store comes either from the platform KeystoreService, looked up by alias, or from a PKCS12 file
 * with its own password. The alias wins when both are set, and a store is left out when neither
 * is. Any lookup or loading failure surfaces as RuntimeCamelException, so the constructor fails
 * instead of yielding a connection without the certificate.
 */
package com.jalverex.connector.sapis.connection;

import com.sap.it.api.ITApiFactory;
import com.sap.it.api.exception.InvalidContextException;
import com.sap.it.api.keystore.KeystoreService;
import com.sap.it.api.keystore.exception.KeystoreException;
import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageProducer;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientCertAuthProviderSolaceConnection extends SolaceConnection {
  private final static Logger LOG =
      LoggerFactory.getLogger(ClientCertAuthProviderSolaceConnection.class);

  /**
   * Generated once per class load as ten random letters and digits from SecureRandom, and shared
   * by every store built from the KeystoreService in this JVM.
   */
  private static final String IN_MEMORY_KEYSTORE_PASSWORD =
      RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom());

  private final JCSMPProperties jcsmpProperties;

  public ClientCertAuthProviderSolaceConnection(SolacePubSubPlusEndpoint endpoint) {
    super(endpoint);
    jcsmpProperties = this.getCommonJCSMPProperties();
    jcsmpProperties.setProperty(JCSMPProperties.AUTHENTICATION_SCHEME, JCSMPProperties.AUTHENTICATION_SCHEME_CLIENT_CERTIFICATE);
    ImmutablePair<KeyStore, String> keyStorePasswordPair = buildKeyStoreFromEndpointConfig();
    // A null pair means no key store source is configured, so the in-memory key store properties
    // are not set at all.
    if (keyStorePasswordPair != null) {
      jcsmpProperties.setProperty(JCSMPProperties.SSL_IN_MEMORY_KEY_STORE, keyStorePasswordPair.getLeft());
      jcsmpProperties.setProperty(JCSMPProperties.SSL_KEY_STORE_PASSWORD, keyStorePasswordPair.getRight());
    }
    ImmutablePair<KeyStore, String> trustStorePasswordPair = buildTrustStoreFromEndpointConfig();
    if (trustStorePasswordPair != null) {
      jcsmpProperties.setProperty(JCSMPProperties.SSL_IN_MEMORY_TRUST_STORE, trustStorePasswordPair.getLeft());
      jcsmpProperties.setProperty(JCSMPProperties.SSL_TRUST_STORE_PASSWORD, trustStorePasswordPair.getRight());
    }
  }

  @Override
  public synchronized void connect() {
    initConnection(jcsmpProperties);
  }

  private ImmutablePair<KeyStore, String> buildAndGetKeyStoreFromSapKeystoreService(String aliasName) {
    try {
      // Looked up on each call rather than cached; the null second argument is passed through as
      // given.
      KeystoreService keyStoreService =
          ITApiFactory.getService(KeystoreService.class, null);

      Key key = keyStoreService.getKey(aliasName);
      if (null == key) {
        // A missing key or chain is reported as a RuntimeCamelException naming the alias; the
        // catch below does not wrap it again because it lists only checked types.
        throw new RuntimeCamelException("KeystoreService is unable to find key with aliasName=" + aliasName);
      }
      Certificate[] certificates = keyStoreService.getCertificateChain(aliasName);
      if (null == certificates) {
        throw new RuntimeCamelException("KeystoreService is unable to find CertificateChain with aliasName=" + aliasName);
      }

      KeyStore ks = KeyStore.getInstance("PKCS12");
      // Loading with a null stream creates an empty store, to which the entry is then added.
      ks.load(null, IN_MEMORY_KEYSTORE_PASSWORD.toCharArray());
      // The private key is protected with the same generated password that is returned, so JCSMP
      // can unlock the entry through the SSL key store password property.
      ks.setKeyEntry(getEndpoint().getKeyStoreAlias(), key, IN_MEMORY_KEYSTORE_PASSWORD.toCharArray(), certificates);
      LOG.debug("Built InMemory Keystore from the SAP Keystore Service");
      return new ImmutablePair<>(ks, IN_MEMORY_KEYSTORE_PASSWORD);
    } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException |
             InvalidContextException | KeystoreException e) {
      throw new RuntimeCamelException(e);
    }
  }

  private ImmutablePair<KeyStore, String> buildAndGetTruststoreFromSapKeystoreService(String aliasName) {
    try {
      KeystoreService keyStoreService =
          ITApiFactory.getService(KeystoreService.class, null);

      Certificate certificate = keyStoreService.getCertificate(aliasName);
      if (null == certificate) {
        // As with the key store, a missing certificate fails construction with the alias in the
        // message.
        throw new RuntimeCamelException("KeystoreService is unable to find Truststore certificate with aliasName=" + aliasName);
      }

      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, IN_MEMORY_KEYSTORE_PASSWORD.toCharArray());
      // The trust certificate is stored under the trust-store alias that was also used for the
      // lookup.
      ks.setCertificateEntry(aliasName, certificate);
      LOG.debug("Built InMemory Truststore from the SAP Keystore Service");
      return new ImmutablePair<>(ks, IN_MEMORY_KEYSTORE_PASSWORD);
    } catch (KeyStoreException | CertificateException | IOException |
             NoSuchAlgorithmException | InvalidContextException | KeystoreException e) {
      throw new RuntimeCamelException(e);
    }
  }

  /**
   * Serves both key and trust stores; the returned password is the one used to load the file, not
   * the generated in-memory password.
   */
  private ImmutablePair<KeyStore, String> buildInMemoryKeystoreFromFile(String filePath, String storePassword) {
    try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(fileInputStream, storePassword.toCharArray());
      LOG.debug("Successfully built InMemory Keystore from the file based Keystore");
      return new ImmutablePair<>(ks, storePassword);
    } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
      throw new RuntimeCamelException(e);
    }
  }

  private ImmutablePair<KeyStore, String> buildKeyStoreFromEndpointConfig() {
    // Alias takes precedence: the file path is consulted only when the key store alias is null,
    // empty or whitespace.
    if (StringUtils.isNotBlank(getEndpoint().getKeyStoreAlias())) {
      return buildAndGetKeyStoreFromSapKeystoreService(getEndpoint().getKeyStoreAlias());
    } else if (StringUtils.isNotBlank(getEndpoint().getSslKeystorePath())) {
      return buildInMemoryKeystoreFromFile(getEndpoint().getSslKeystorePath(), getEndpoint().getSslKeystorePassword());
    }

    return null;
  }

  private ImmutablePair<KeyStore, String> buildTrustStoreFromEndpointConfig() {
    // Same precedence as the key store, using the separate trust store alias, path and password.
    if (StringUtils.isNotBlank(getEndpoint().getTrustStoreAlias())) {
      return buildAndGetTruststoreFromSapKeystoreService(getEndpoint().getTrustStoreAlias());
    } else if (StringUtils.isNotBlank(getEndpoint().getSslTruststorePath())) {
      return buildInMemoryKeystoreFromFile(getEndpoint().getSslTruststorePath(), getEndpoint().getSslTruststorePassword());
    }

    return null;
  }

  @Override
  public JCSMPSession getSession() {
    return jcsmpSession;
  }

  @Override
  public synchronized void close() {
    closeConnection();
  }

  @Override
  public XMLMessageProducer getProducer() {
    return getOrCreateProducer();
  }
}
